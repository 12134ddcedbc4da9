/*
 * GET request for the users following a given user, built on BaseFollowRequest, with the path
 * users/{id}/followers.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.api.ClassifiedsApiConstants;

public class GetFollowersRequest extends BaseFollowRequest {
	public GetFollowersRequest(String userId) {
		super(userId);
		
		init("GET", ClassifiedsApiConstants.getInstance().apiVersion); //$NON-NLS-1$
		url += "users/"+userId+"/followers"; //$NON-NLS-1$
	}
}
