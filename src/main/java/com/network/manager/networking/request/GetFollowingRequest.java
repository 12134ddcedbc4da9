/*
 * GET request for the users a given user follows, built on BaseFollowRequest, with the path
 * users/{id}/following.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.api.ClassifiedsApiConstants;

public class GetFollowingRequest extends BaseFollowRequest {
	public GetFollowingRequest(String userId) {
		super(userId);
		
		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); //$NON-NLS-1$
		url += "users/"+userId+"/following"; //$NON-NLS-1$
	}
}
