/*
 * Sends a PUT that replaces an existing ad of the logged-in user, reusing the ad XML that the
 * PostAdRequest parent builds from the given PostAdData. The constructor sets the method and
 * address, addHttpHeaders adds the user credential header, getMessageContent wraps the parent's
 * XML as a UTF-8 body, and a 401 reply is recorded as a session timeout.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.PostAdData;
import com.network.manager.networking.model.PostAdRequest;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;

/**
 * <p /> API name: Update User Ad <br />
 */
public class UpdateUserAdRequest extends PostAdRequest
{
	public UpdateUserAdRequest(PostAdData postAdData, String adId)
	{
		super(postAdData);
		init("PUT", ClassifiedsApiConstants.getInstance().apiVersion);

		// The path uses the username rather than the user id; username u1 and ad 42 append
		// users/u1/ads/42.
		url += "users/" + NetworkConfig.getInstance().getLoggedInUsername() + "/ads/" + adId;
		this.adId = adId;
	}	
	
	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception
	{
		super.addHttpHeaders(request);
		request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
	}
	
	@Override
	public HttpEntity getMessageContent() throws Exception
	{
		return new StringEntity(generateXMLContent(), "UTF-8");
	}
	
	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		setSessionTimeoutError();
		return false;
	}	
}
