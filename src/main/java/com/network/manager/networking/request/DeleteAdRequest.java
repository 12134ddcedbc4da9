/*
 * Builds an authenticated DELETE of one of the logged-in user's ads, with the delete reason and
 * the optional comment as URL parameters. The ad is kept so the caller can tell which one was
 * removed. The reply body is discarded, a 204 passes the response to saveUserCredentials, and a
 * 401 becomes a session-timeout error.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;
import com.network.manager.networking.model.DeleteReason;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * Deletes one of the logged-in user's ads, telling the server why: the reason's id name and the
 * user's comment (already URL-encoded by the caller) go in the query string.
 */
public class DeleteAdRequest extends ClassifiedsApi<Void> {

	private final Ad ad;

	public DeleteAdRequest(Ad ad, DeleteReason reason) {
		this.ad = ad;
		initSecure("DELETE", ClassifiedsApiConstants.getInstance().apiVersion);
		url += "users/" + NetworkConfig.getInstance().getLoggedInUserId() + "/ads/" + ad.getId();
		httpURLParameters.put("reason", reason.getIdNameReason());
		// A null or empty comment leaves the comment parameter out entirely, while reason is put
		// unconditionally.
		if (reason.getComment() != null && reason.getComment().length() > 0) {
			httpURLParameters.put("comment", reason.getComment());
		}
	}

	public Ad getAd() {
		return ad;
	}

	@Override
	public void addHttpHeaders(HttpRequestBase httpRequest) throws Exception {
		super.addHttpHeaders(httpRequest);
		httpRequest.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
	}

	@Override
	public Void processReply() throws Exception {
		getResultStream().close();
		return null;
	}

	public boolean onHTTP204(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		// On success the result is whatever saveUserCredentials reports for this response.
		return saveUserCredentials(data);
	}

	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		// A 401 is reported as an expired session, and false is returned.
		setSessionTimeoutError();
		return false;
	}
}
