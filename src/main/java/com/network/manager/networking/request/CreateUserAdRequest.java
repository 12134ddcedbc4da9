/*
 * Posts a new ad for the logged-in user to users/<userId>/ads, with PostAdRequest handling the ad
 * data. Credentials go in a header. A 201 reply saves credentials, a 401 reply marks a session
 * timeout, and the error text of a 400 reply decides between a paid-ad warning and a security
 * error.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.PostAdData;
import com.network.manager.networking.model.PostAdRequest;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class CreateUserAdRequest extends PostAdRequest {

	public CreateUserAdRequest(PostAdData adData) {
		super(adData);
		// init runs after super(adData), and the url it sets is then extended with the logged-in
		// user's id.
		init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
		url += "users/" + NetworkConfig.getInstance().getLoggedInUserId() + "/ads";
	}
	
	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
		super.addHttpHeaders(hrb);
		hrb.setHeader("X-ECG-Authorization-User", this.getUserLoginCredentials());
	}
	
	@Override
	public boolean onHTTP201(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}
	
	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		setSessionTimeoutError();
		return false;
	}
	
	/**
	 * The error body is read from the resultStream argument, and parser exceptions propagate to
	 * the caller.
	 */
	public boolean onHTTP400(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) throws IOException, SAXException, ParserConfigurationException {
		errorString = XMLParser.parsePostAdErrorResponse(resultStream);
		// The match is a case-sensitive substring test: text containing "pay for this ad" maps to
		// PaidAdWarning, and any other message, such as a validation error, maps to SecurityError.
		if(errorString.contains("pay for this ad")){
			errorCode = ApiErrorCode.PaidAdWarning;
		}
		else{
			errorCode = ApiErrorCode.SecurityError;
		}
			
		return false;
	}
}
