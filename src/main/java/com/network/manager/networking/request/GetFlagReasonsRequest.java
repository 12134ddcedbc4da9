/*
 * Requests the list of reasons for flagging an ad with a GET to flags/ads/reasons, and parses the
 * XML reply into FlagReason objects. The result stream is closed once parsing is done.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.purchases.FlagReason;
import com.network.manager.util.handlers.XMLParser;

import java.util.List;

public class GetFlagReasonsRequest extends ClassifiedsApi<List<FlagReason>>{
	
	public GetFlagReasonsRequest(){
		super();
		
		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); //$NON-NLS-1$
		url += "flags/ads/reasons"; //$NON-NLS-1$
	}

	@Override
	public List<FlagReason> processReply() throws Exception {
		// Parse the result stream
		List<FlagReason> result = XMLParser.parseFlagReasons(getResultStream());
		getResultStream().close();

		return result;
	}
}
