/*
 * POSTs an XML ad-flag for ad adId holding the reason and the comment, and discards the reply
 * body. Flagging also works signed out, because the user credential header is added only when
 * NetworkConfig holds a user authentication. Replies 201 and 204 pass the response to
 * saveUserCredentials, and the ad id is kept for the caller.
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

/**
 * Reports an ad for one of the reasons of GetFlagReasonsRequest, with an optional comment.
 */
public class FlagAdRequest extends ClassifiedsApi<Void> {

	private final String adId;
	private final String reason;
	private final String comment;

	public FlagAdRequest(String adId, String reason, String comment) {
		super();
		this.adId = adId;
		this.reason = reason;
		this.comment = comment;
		init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
		url += "flags/ads/" + adId;
	}

	@Override
	public void addHttpHeaders(HttpRequestBase request) throws Exception {
		super.addHttpHeaders(request);
		request.setHeader("Content-Type", "application/xml");
		// Without a stored authentication the flag goes out with only the base headers and the XML
		// content type, carrying no user credential.
		if (NetworkConfig.getInstance().getUserAuthentication() != null) {
			request.setHeader("X-ECG-Authorization-User", getUserLoginCredentials());
		}
	}

	@Override
	public HttpEntity getMessageContent() throws Exception {
		StringBuilder sb = commonXMLAttributes("ad:ad-flag", null);
		// The reason is written before the comment, between the root opened by commonXMLAttributes
		// and the closing tag appended below.
		appendTag(sb, "ad:reason", reason, true);
		appendTag(sb, "ad:comment", comment, true);
		// This closing tag must match the ad:ad-flag root named in commonXMLAttributes, or the
		// body is not well-formed XML.
		sb.append("</ad:ad-flag>");
		return new StringEntity(sb.toString(), "UTF-8");
	}

	@Override
	public Void processReply() throws Exception {
		getResultStream().close();
		return null;
	}

	public boolean onHTTP201(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}

	public boolean onHTTP204(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}

	public String getAdId() {
		return adId;
	}
}
