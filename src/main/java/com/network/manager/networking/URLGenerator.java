/*
 * Builds a URL string from a base, an optional action segment and name/value query parameters kept
 * in a Hashtable. getURL adds a slash after the base only when it lacks one, then the action, then
 * the encoded parameters after '?'; setBaseURL must be called before getURL when the no-argument
 * constructor is used.
 */
package com.network.manager.networking;

import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

public class URLGenerator {
	private String baseURL;
	private String action;
	private Hashtable<String,String> queryDict;
	
	public URLGenerator() {
	}
	
	public URLGenerator(String base) {
		this.baseURL = base;
		this.queryDict = new Hashtable<String, String>();
	}
	
	public void setBaseURL(String value) {
		this.baseURL = value;
	}
	
	public void setAction(String action) {
		this.action = action;
	}

	/**
	 * Hashtable throws NullPointerException for a null name or value, and a repeated name replaces
	 * the earlier value.
	 */
	public void addQueryString(String name, String value) {
		if (queryDict == null) {
			queryDict = new Hashtable<String, String>();
		}
		
		queryDict.put(name, value);
	}
	
	public void removeQueryString(String name) {
		if (queryDict != null) {
			queryDict.remove(name);
		}
	}
	
	public String getURL() {
		StringBuilder url = new StringBuilder();
		
		url.append(baseURL);		
		if (!baseURL.endsWith("/")) {
			url.append("/");
		}
		
		if (action != null) {
			url.append(action);
		}
		
		if (queryDict != null) {
			ArrayList<String> items = new ArrayList<String>();
			// Hashtable iteration order is unspecified, so parameter order can differ from
			// insertion order; names and values are percent-encoded, so a value "a b" becomes
			// a%20b.
			for (Map.Entry<String,String> entry : queryDict.entrySet()) {
				items.add(String.format("%s=%s", Uri.encode(entry.getKey()), Uri.encode(entry.getValue())));
			}
			
			String qs = "?" + TextUtils.join("&", items);			
			url.append(qs);
		}
		
		return url.toString();
	}
	
	@Override
	public String toString() {
		return getURL();
	}
}
