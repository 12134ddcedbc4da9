/*
 * Issues a DELETE for one ad on the logged-in user's watchlist and keeps the ad id so the caller
 * can identify the removed item. It uses init rather than initSecure, and builds the path from the
 * username rather than the user id. The body is discarded. 204 and 304 both pass the response to
 * saveUserCredentials, while 401 sets a session-timeout error and returns false.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Removes an ad from the logged-in user's watchlist (the counterpart of AddUserWatchlistAdRequest).
 */
public class DeleteUserWatchlistAdRequest extends ClassifiedsApi<Void> {

	private final String adId;

	public DeleteUserWatchlistAdRequest(String adId) {
		super();
		this.adId = adId;
		init("DELETE", ClassifiedsApiConstants.getInstance().apiVersion);
		url += "users/" + NetworkConfig.getInstance().getLoggedInUsername() + "/watchlist/" + adId;
	}

	public String getAdId() {
		return adId;
	}

	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
		super.addHttpHeaders(hrb);
		hrb.setHeader("X-ECG-Authorization-User", this.getUserLoginCredentials());
	}

	@Override
	public Void processReply() throws Exception {
		this.getResultStream().close();
		return null;
	}

	public boolean onHTTP204(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}

	/**
	 * A 304 counts as success just like 204, so both store credentials from the response.
	 */
	public boolean onHTTP304(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}

	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		setSessionTimeoutError();
		return false;
	}
}
