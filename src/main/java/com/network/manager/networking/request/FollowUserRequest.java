/*
 * Sends an authenticated PUT that adds one user to a feed of the signed-in user. The JSON reply is
 * parsed into the updated Feed by CreateUserFeedRequest.readFeed, so a reply without the root node
 * yields null. A 201 is handled like 200, and the followed user id is kept for the caller.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Feed;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * PUTs userFollow into the signed-in user's feed (the counterpart of UnFollowUserRequest); the
 * reply is the updated feed in JSON.
 */
public class FollowUserRequest extends ClassifiedsApi<Feed> {

	private final String userFollow;

	public FollowUserRequest(String userFollow, String feedId) {
		this.userFollow = userFollow;
		initSecure("PUT", ClassifiedsApiConstants.getInstance().apiVersion);
		// The id comes from getUserAuthentication().userId, so an authentication must be stored
		// before construction; the .json suffix matches the JSON Accept header.
		this.url += "users/" + NetworkConfig.getInstance().getUserAuthentication().userId + "/feeds/" + feedId + "/following/" + userFollow + ".json";
	}

	@Override
	public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
		super.addHttpHeaders(httpRequest);
		httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
		httpRequest.setHeader("Accept", "application/json");
	}

	@Override
	public Feed processReply() throws Exception {
		return CreateUserFeedRequest.readFeed(getResultStream());
	}

	public boolean onHTTP201(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
		return onHTTP200(client, response, responseStream);
	}

	public String getUserFollow() {
		return userFollow;
	}
}
