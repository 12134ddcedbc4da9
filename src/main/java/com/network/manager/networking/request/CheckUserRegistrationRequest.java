/*
 * Asks whether an id is registered with a GET to users/registered/ followed by the id, relying on
 * the base class for headers and replies.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;

public class CheckUserRegistrationRequest extends ClassifiedsApi<Void> {
	
	public CheckUserRegistrationRequest(String id) {
		super();
		
		init("GET", ClassifiedsApiConstants.getInstance().apiVersion);
		url += "users/registered/" + id;
	}

}
