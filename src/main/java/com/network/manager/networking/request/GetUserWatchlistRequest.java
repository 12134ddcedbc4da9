package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AdList;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

/**
 * The Class GetUserWatchlistRequest.
 */
public class GetUserWatchlistRequest extends ClassifiedsApi<AdList> {
  
  /**
   * Instantiates a new get user watchlist request.
   *
   * @param getCount the get count
   */
  public GetUserWatchlistRequest(boolean getCount) {
    // homePageData defaults to false.
    this(getCount, false);
  }
  
  /**
   * Instantiates a new get user watchlist request.
   *
   * @param getCount the get count
   * @param homePageData the home page data
   */
  public GetUserWatchlistRequest(boolean getCount, boolean homePageData) {
    init("GET", ClassifiedsApiConstants.getInstance().apiVersion);

    String user;
    // The path uses the user id when user authentication is supported, and the username otherwise.
    if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI)
      user = NetworkConfig.getInstance().getLoggedInUserId();
    else
      user = NetworkConfig.getInstance().getLoggedInUsername();

    url += "users/" + user + "/watchlist";

    // In count mode the request asks for page 0 with up to 1000 entries. When limiting is
    // supported, it asks for the id field only.
    if (getCount) {
      httpURLParameters.put("page", "0"); // starting index
      httpURLParameters.put("size", "1000"); // number of items that will be returned

      if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) {
        // return only ad id's
        addField("id");

        // The home-page summary fields are added only together with the ids, so only when data
        // limiting is supported.
        if (homePageData) {
          addField("pictures");
          addField("price");
          addField("view-ad-count");
          addField("like-ad-count");
        }
      }
    }
  }

  /**
   * Instantiates a new get user watchlist request.
   *
   * @param page the page
   */
  public GetUserWatchlistRequest(String page) {
    // size defaults to "1000".
    this(page, "1000");
  }
  
  /**
   * Instantiates a new get user watchlist request.
   *
   * @param page the page
   * @param count the count
   */
  public GetUserWatchlistRequest(String page, String count) {
    // this(false) sets only the url. Page, size and fields are added below, so the count-mode
    // id-only field is never mixed in.
    this(false);
    httpURLParameters.put("page", page);
    httpURLParameters.put("size", count);
    // Without data limiting, "_expanded" requests full ads instead of a field list.
    if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) {
      addField("title");
      addField("phone");
      addField("price");
      addField("ad-address.city");
      addField("ad-address.state");
      addField("pictures");
      addField("category");
      addField("locations");
      addField("start-date-time");
      addField("end-date-time");
      addField("features-active");
      addField("view-ad-count");
      addField("like-ad-count");
      addField("user-id");
    }
    else
      httpURLParameters.put("_expanded", "true");
  }

  @Override
  public void addHttpHeaders(HttpRequestBase request) throws Exception // virtual
  {
    super.addHttpHeaders(request);

    request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
  }

  @Override
  public AdList processReply() throws ParserConfigurationException, SAXException, IOException {
    AdList result = XMLParser.parseAdListResponse(getResultStream(), false);

    getResultStream().close();

    return result;
  }

  @Override
  public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream is)// virtual
  {

    // A 401 is recorded as a session-timeout error.
    setSessionTimeoutError();

    return false;
  }

  public boolean onHTTP404(AbstractHttpClient client, HttpResponse response, InputStream is) {
    // A 404 is cleared to NoError, so the caller sees no error code for it.
    setErrorCode(ApiErrorCode.NoError);

    return false;
  }
}
