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
 * Get an ad's view count.
 * 
 */
public class GetAdCountRequest extends ClassifiedsApi<String>
{
	/**
	 * Get the number of times an advertisement was viewed.
	 * @param adId - the advertisement id
	 */
	
	public GetAdCountRequest(String adId)
	{
		super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		// The path is appended to the base url from init with no leading slash, and the ad id goes
		// in as given, without URL encoding.
		url += "counters/ads/vip/"+adId;
	}
	
	/**
	 * Get the Ad's view count.
	 * @param ad - the advertisement to check
	 */
	
	public GetAdCountRequest(Ad ad)
	{
		this(ad.getId());
	}
	
	@Override
	public String processReply() throws ParserConfigurationException, SAXException, IOException 
	{
		Counter count = XMLParser.parseCounter(getResultStream());
		getResultStream().close();
		// The count is returned as the string the server sent, unparsed.
		return count.getValue();
	}
	
}
