/*
 * Pauses or reactivates one ad of the logged-in user with a PUT whose address carries the new
 * state, so no body is sent. On 204 or 304 the reply headers go to saveUserCredentials. The reply
 * body is closed without being read, and a 401 reply is recorded as a session timeout.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.Ad;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

/**
 * <p /> API name: Update User Ad Status <br />
 * Switches an ad between the active and paused states.
 */
public class UpdateUserAdStatusRequest extends ClassifiedsApi<Void>
{
	private Ad		ad;
	private boolean	active;

	public UpdateUserAdStatusRequest(Ad ad, boolean active)
	{
		init("PUT", ClassifiedsApiConstants.getInstance().apiVersion);

		this.ad = ad;
		this.active = active;

		String userId = null;
		// Which user key goes into the path depends on the API flag: the user id when user
		// authentication is supported, otherwise the username.
		if (ClassifiedsApiConstants.getInstance().supportsUserAuthenticationAPI)
		{
			userId = NetworkConfig.getInstance().getLoggedInUserId();
		}
		else
		{
			userId = NetworkConfig.getInstance().getLoggedInUsername();
		}
		
		// For active=false and ad id 7 the path ends in users/<user>/ads/paused/7.
		String status = active ? "active" : "paused";
		url += "users/" + userId + "/ads/" + status + "/" + ad.getId();	
	}

	public Ad getAd()
	{
		return ad;
	}

	public boolean isActive()
	{
		return active;
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception
	{
		super.addHttpHeaders(request);
		request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
	}

	@Override
	public Void processReply() throws ParserConfigurationException, SAXException, IOException
	{
		// The reply carries no data the caller needs, so the stream is only closed and the result
		// is null.
		getResultStream().close();
		
		return null;
	}

	/**
	 * Both 204 and 304 count as success; the boolean from saveUserCredentials is returned as the
	 * handler's result.
	 */
	public boolean onHTTP204(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		return saveUserCredentials(httpResponse);
	}

	public boolean onHTTP304(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		return saveUserCredentials(httpResponse);
	}

	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse httpResponse, InputStream resultStream)
	{
		setSessionTimeoutError();
		return false;
	}
}
