/*
 * Confirms an ad by PUT to ads/confirmation/<adId>. It authenticates with a digest built from the
 * supplied username and password rather than the stored login. The body carries the user id and
 * the confirmation password, and a 204 or 304 reply saves credentials from the response.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;

import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HTTP;

public class ConfirmUserAdRequest extends ClassifiedsApi<Void> {

	private String userId;
	private String username;
	private String password;
	

	public ConfirmUserAdRequest(String username, String password,
			String userId, String adId) {
		super();
		init("PUT", ClassifiedsApiConstants.getInstance().apiVersion);
		// The ad id is used only in the URL and is not stored.
		url += "ads/confirmation/" + adId;
		
		this.username = username;
		this.password = password;
		this.userId = userId;
	}
	
	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
		super.addHttpHeaders(hrb);
		// The digest is computed from the constructor arguments each time the headers are added.
		hrb.setHeader("X-ECG-Authorization-User", NetworkConfig.getDigestString(username, password));
	}
	
	@Override
	public HttpEntity getMessageContent() throws Exception {
		
		StringBuilder strBuilder = commonXMLAttributes("ad:confirmation", "0");
		appendTag(strBuilder, "ad:userId", userId, false);
		appendTag(strBuilder, "ad:confirmation-password", password, false);
		// This closing tag must match the root name passed to commonXMLAttributes above.
		strBuilder.append("</ad:confirmation>");
		return new StringEntity(strBuilder.toString(), HTTP.UTF_8);
	}
	

	public boolean onHTTP204(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}

	public boolean onHTTP304(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}
	
	
}
