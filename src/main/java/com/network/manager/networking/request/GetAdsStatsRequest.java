/*
 * Fetches stats for a given set of the logged-in user's ads. The constructor keeps the AdList,
 * joins its ids into a comma-separated list and builds the users/{username}/stats url from them.
 * The user authorization header is added on top of the base headers, and processReply gives
 * XMLParser both the result stream and the kept AdList. A 401 is turned into a session timeout
 * error.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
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
 * Get the ad stats for a set of ads a user has.
 * 
 */
public class GetAdsStatsRequest extends ClassifiedsApi<AdList> 
{
	
	/**
	 * Kept so that processReply can pass the original ads to the parser and getAds can return
	 * them.
	 */
	private AdList adList;
	
	public AdList getAds()
	{
		return adList;
	}
	
	public GetAdsStatsRequest(AdList adList)
	{
		this.adList = adList;
	    StringBuilder adIds = new StringBuilder();
	    
	    // Ids 11, 12 and 13 give "11,12,13": the comma is skipped after the last id, and an empty
	    // list leaves adIds empty.
	    for (int i = 0; i < adList.getAdList().size(); i++)
	    {  
	    	adIds.append(adList.getAdList().get(i).getId());
	    	if(i+1 != adList.getAdList().size())
	    	{
	    		adIds.append(",");
	    	}
	    }
	    
		// init runs before url is extended, so the stats path is appended to whatever init set.
		super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		url += "users/"+NetworkConfig.getInstance().getLoggedInUsername()+"/stats?adIds="+adIds.toString();
	}
	
	/**Adds the user authorization header.*/
	@Override
	public void addHttpHeaders(HttpRequestBase request)
    throws Exception
	{
  		super.addHttpHeaders(request);
  		request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
	}
	
	@Override
	public AdList processReply() throws ParserConfigurationException, SAXException, IOException 
	{
		AdList response = XMLParser.parseAdStatsResponse(getResultStream(), adList);
		getResultStream().close();
		return response;
	}
	
	@Override
	public boolean onHTTP401(AbstractHttpClient client, HttpResponse response, InputStream responseBody)
	{
		this.setSessionTimeoutError();
		return false;
	}


}
