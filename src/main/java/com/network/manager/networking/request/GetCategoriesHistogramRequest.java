/*
 * Asks the ads search for a category histogram instead of ads. The query names a category and a
 * location, requests page 0 with size 0, expands the category histogram and limits it to ACTIVE
 * ads. processReply parses the reply as an ad list and returns only its histogram table.
 */
package com.network.manager.networking.request;

import com.network.manager.data.workers.LocationDBWorker;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.AdList;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.Hashtable;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Get the category histogram of active ads for a location and category.
 * 
 */
public class GetCategoriesHistogramRequest extends ClassifiedsApi<Hashtable<String, String>>
{

	public String locationId;
	public String categoryId;

	/**
	 * @param locationId - the location id to search in
	 * @param categoryId - the category id to search in
	 */

	public GetCategoriesHistogramRequest(String locationId, String categoryId)
	{
		super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		this.locationId = locationId;
		this.categoryId = categoryId;
		url += "ads";

		// Expansion happens only when CHECK_LOCATION_ID is on; otherwise the single id is sent.
		if(NetworkConfig.getInstance().CHECK_LOCATION_ID)
		{
			LocationDBWorker locationDBWorker = new LocationDBWorker();
			// This reassigns the parameter, not the field, so the public locationId keeps the id
			// as passed while the query carries the expanded child location list.
			locationId = locationDBWorker.generateChildLocationIdList(locationId);
			locationDBWorker.close();
		}

		httpURLParameters.put("categoryId", categoryId);
		httpURLParameters.put("locationId", locationId);
		httpURLParameters.put("page", "0");
		httpURLParameters.put("size", "0");
		httpURLParameters.put("histogramsExpand", "category");
		httpURLParameters.put("ad-status", "ACTIVE");

	}

	@Override
	public Hashtable<String, String> processReply() throws ParserConfigurationException, SAXException, IOException 
	{
		AdList adList = XMLParser.parseAdListResponse(getResultStream(), true);
		getResultStream().close();
		return adList.getHistogram();
	}




}
