/*
 * Adds ads to the logged-in user's watchlist in one of two ways: a single ad by PUT to its
 * watchlist entry, or several ads by POST with a comma-joined "ids" parameter. Both forms put the
 * username from NetworkConfig in the URL and attach credentials in addHttpHeaders. The reply body
 * is discarded. A 204 or 304 reply saves the credentials from the response, and a 401 reply marks
 * a session timeout.
 */
package com.network.manager.networking.request;

import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.impl.client.AbstractHttpClient;
import org.xml.sax.SAXException;

public class AddUserWatchlistAdRequest extends ClassifiedsApi<Void> {

	private String adId;
	private ArrayList<String> adIds;

	public AddUserWatchlistAdRequest(String adId) {
		super();
		this.adId = adId;

		init("PUT", ClassifiedsApiConstants.getInstance().apiVersion);
		// The path uses the username, not the user id.
		url += "users/" + NetworkConfig.getInstance().getLoggedInUsername()
				+ "/watchlist/" + adId;
		// When the API can limit returned data, only the "id" field is requested.
		if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) {
			addField("id");
		}
	}

	public AddUserWatchlistAdRequest(ArrayList<String> adIds) {
		super();
		this.adIds = adIds;

		// The loop joins the ids, skipping the separator after the last one: ["3","9","12"] gives
		// "3,9,12", and an empty list gives an empty string.
		StringBuilder strBuilder = new StringBuilder();
		for (int a = 0; a < adIds.size(); a++) {
			strBuilder.append(adIds.get(a));
			if (a + 1 != adIds.size()) {
				strBuilder.append(",");
			}
		}

		init("POST", ClassifiedsApiConstants.getInstance().apiVersion);
		url += "users/" + NetworkConfig.getInstance().getLoggedInUsername()
				+ "/watchlist";
		httpURLParameters.put("ids", strBuilder.toString());

		if (ClassifiedsApiConstants.getInstance().supportsReturnDataLimiting) {
			addField("id");
		}
		else {
			// Without data limiting, the bulk form asks for expanded results instead; the
			// single-ad form has no such fallback.
			httpURLParameters.put("_expanded", "true");
		}
	}

	public AddUserWatchlistAdRequest(int adId) {
		// The number is converted to its decimal text, so 42 becomes "42".
		this(Integer.toString(adId));
	}

	public String getAdId() {
		// adId is null when the request was built from a list, and adIds is null when it was built
		// from a single id.
		return adId;
	}

	public ArrayList<String> getAdIds() {
		return adIds;
	}

	@Override
	public void addHttpHeaders(HttpRequestBase hrb) throws Exception {
		super.addHttpHeaders(hrb);
		hrb.setHeader("X-ECG-Authorization-User", this.getUserLoginCredentials());
	}

	@Override
	public Void processReply() throws ParserConfigurationException,
			SAXException, IOException {
		this.getResultStream().close();
		return null;
	}
	
	public boolean onHTTP204(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		// Whether 204 and 304 count as success is decided by saveUserCredentials.
		return saveUserCredentials(data);
	}

	public boolean onHTTP304(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		return saveUserCredentials(data);
	}
	
	@Override
	public boolean onHTTP401(AbstractHttpClient httpClient, HttpResponse data, InputStream resultStream) {
		setSessionTimeoutError();
		return false;
	}

}
