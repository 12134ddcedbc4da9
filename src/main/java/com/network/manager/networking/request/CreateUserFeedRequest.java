/*
 * Sends the signed-in user's feed to the server as an XML POST and reads the created feed back
 * from JSON. The constructor fixes the URL from the logged-in user id, and addHttpHeaders adds the
 * user credential and the content types. getMessageContent builds the body from the root element
 * of commonXMLAttributes plus the lists and closing tag from getMessageContentString. processReply
 * parses the reply through readFeed, which FollowUserRequest also uses. Replies 201 and 204 are
 * handled like 200.
 */
package com.network.manager.networking.request;

import com.google.gson.Gson;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.CreateUserFeedRootResponse;
import com.network.manager.networking.model.Feed;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Creates the logged-in user's feed from the chosen categories and the followed users; the reply
 * is the created feed in JSON (none when the server sends no body).
 */
public class CreateUserFeedRequest extends ClassifiedsApi<Feed> {

	private final ArrayList<String> categoryIds;
	private final String followingIds;

	public CreateUserFeedRequest(ArrayList<String> categoryIds, String followingIds) {
		this.categoryIds = categoryIds;
		this.followingIds = followingIds;
		initSecure("POST", ClassifiedsApiConstants.getInstance().apiVersion);
		// The user id is read once, at construction, so the request keeps targeting that user even
		// if the login changes before it runs.
		url += "users/" + NetworkConfig.getInstance().getLoggedInUserId() + "/feeds.json";
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception {
		super.addHttpHeaders(request);
		request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
		request.setHeader("Content-Type", "application/xml");
		request.setHeader("Accept", "application/json");
	}

	/** The feed's lists and the closing root tag, after the root written by getMessageContent. */
	protected String getMessageContentString() {
		StringBuilder categories = new StringBuilder();
		// Category ids are joined with commas and no spaces, so [3, 17] gives 3,17; a null or
		// empty list yields an empty categories element.
		if (categoryIds != null) {
			for (String id : categoryIds) {
				if (categories.length() > 0)
					categories.append(',');
				categories.append(id);
			}
		}
		// followingIds is inserted as given, so the caller supplies it already comma-separated,
		// and null becomes an empty users element; the closing feed tag matches the root opened in
		// getMessageContent.
		return "<user:categories>" + categories + "</user:categories>"
				+ "<user:users>" + (followingIds == null ? "" : followingIds) + "</user:users>"
				+ "</user:feed>";
	}

	@Override
	public HttpEntity getMessageContent() throws Exception {
		StringBuilder content = commonXMLAttributes("user:feed", null);
		content.append(getMessageContentString());
		return new StringEntity(content.toString(), "UTF-8");
	}

	@Override
	public Feed processReply() throws Exception {
		return readFeed(getResultStream());
	}

	/** The feed of a feed reply, {"{...user/v1}feed":{"value":Feed}}; also the reply of a follow. */
	static Feed readFeed(InputStream stream) throws Exception {
		BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
		CreateUserFeedRootResponse response = new Gson().fromJson(reader, CreateUserFeedRootResponse.class);
		stream.close();
		// A body that parses to null, or one without the root node, gives null instead of
		// throwing.
		return (response != null && response.getRootNode() != null) ? response.getRootNode().getValue() : null;
	}

	/**
	 * A 201 Created is treated exactly like 200, so its body is parsed as the feed too.
	 */
	public boolean onHTTP201(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
		return onHTTP200(client, response, responseStream);
	}

	public boolean onHTTP204(AbstractHttpClient client, HttpResponse response, InputStream responseStream) {
		return onHTTP200(client, response, responseStream);
	}
}
