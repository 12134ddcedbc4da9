/*
 * Requests the list of ad deletion reasons. The constructor appends ads/delete-reasons to url
 * after init, and processReply hands the result stream to XMLParser, closes it and returns the
 * parsed DeleteReason list.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.DeleteReason;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * Get a list of reasons available for deletion.
 * 
 */
public class GetAdDeleteReasonsRequest extends ClassifiedsApi<List<DeleteReason>>
{
	public GetAdDeleteReasonsRequest()
	{
		super.init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		// This is appended with +=, so the path builds on whatever url init left.
		url += "ads/delete-reasons";
	}
	
	@Override
	public List<DeleteReason> processReply() throws ParserConfigurationException, SAXException, IOException 
	{
		List<DeleteReason> deleteReasons = XMLParser.parseDeleteAdReasons(getResultStream());
		getResultStream().close();
		return deleteReasons;
	}
}
