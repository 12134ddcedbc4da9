/*
 * Serves requests whose reply is a list of user profiles, parsed from XML with
 * XMLParser.parseUserProfileList. The constructor stores only the user id; it sets no method or
 * URL. Credentials go in a header. Replies with status 400, 401, 403 or 404 all set SecurityError
 * and return false, and they differ only in the error string.
 */
package com.network.manager.networking.request;

import com.network.manager.R;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ApiErrorCode;
import com.network.manager.networking.config.NetworkConfig;
import com.network.manager.networking.model.UserProfile;
import com.network.manager.util.handlers.XMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class BaseFollowRequest extends ClassifiedsApi<List<UserProfile>>{

	public String getUserId() {
		// Returns the id given at construction, unchanged.
		return mUserId;
	}

	private String mUserId;

	public BaseFollowRequest(String userId) {
		super();
		this.mUserId = userId;
	}
	
	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
		super.addHttpHeaders(hrb);
		hrb.setHeader("X-ECG-Authorization-User", this.getUserLoginCredentials());
	}
	
	@Override
	public List<UserProfile> processReply() throws ParserConfigurationException, SAXException, IOException {
		// The whole list is parsed before the stream is closed.
		List<UserProfile> temp = XMLParser.parseUserProfileList(getResultStream());
		getResultStream().close();
		return temp;
	}
	
	public boolean onHTTP400(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream){
		errorCode = ApiErrorCode.SecurityError;
		// Only 400 takes its message from the app's string resources; the other handlers store
		// their own handler name as the error string.
		errorString = NetworkConfig.getAppContext().getString(R.string.LoginFailure);
		return false;
	}
	
	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream){
		errorCode = ApiErrorCode.SecurityError;
		errorString = "onHTTP401";
		return false;
	}
	
	public boolean onHTTP403(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream){
		errorCode = ApiErrorCode.SecurityError;
		errorString = "onHTTP403";
		return false;
	}
	
	public boolean onHTTP404(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream){
		errorCode = ApiErrorCode.SecurityError;
		errorString = "onHTTP404";
		return false;
	}
	
	
	
}
