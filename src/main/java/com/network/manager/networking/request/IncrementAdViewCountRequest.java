package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.Counter;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * The Class IncrementAdViewCountRequest.
 */
public class IncrementAdViewCountRequest extends ClassifiedsApi<String> {
  /** The ad id. */
  private String adId;

  /**
   * Instantiates a new increment ad view count request.
   *
   * @param adId the ad id
   */
  public IncrementAdViewCountRequest(String adId) {
    // A PUT to the counter path of one ad. The reply is parsed as a Counter.
    init("PUT", ClassifiedsApiConstants.getInstance().apiVersion);

    this.adId = adId;

    url += "counters/ads/vip/" + adId;
  }

  /**
   * Instantiates a new increment ad view count request.
   *
   * @param ad the ad
   */
  public IncrementAdViewCountRequest(Ad ad) {
   // The ad must not be null; only its id is used.
   this(ad.getId());
  }

  /**
   * Gets the ad id.
   *
   * @return the ad id
   */
  public String getAdId() {
    return adId;
  }

  @Override
  public String processReply() throws ParserConfigurationException, SAXException, IOException {
    Counter counter = XMLParser.parseCounter(getResultStream());
    getResultStream().close();

    // Returns the counter value from the reply as a string.
    return counter.getValue();
  }
}
