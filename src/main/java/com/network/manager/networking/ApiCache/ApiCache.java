package com.network.manager.networking.ApiCache;

import com.network.manager.networking.ClassifiedsApi;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * In-memory store of the processed replies of cacheable requests, keyed by request class, URL and
 * query parameters. Any request that is not a GET may change what the server returns, so its
 * completion empties the store.
 */
public class ApiCache {

	private static final ApiCache instance = new ApiCache();

	private final Map<String, Object> replies = new HashMap<String, Object>();

	public static ApiCache getInstance() {
		return instance;
	}

	private static String key(ClassifiedsApi<?> api) {
		return api.getClass().getName() + " " + api.url + " " + new TreeMap<String, String>(api.httpURLParameters);
	}

	public synchronized Object get(ClassifiedsApi<?> api) {
		return replies.get(key(api));
	}

	public synchronized void put(ClassifiedsApi<?> api, Object reply) {
		if (reply != null && !api.hasError())
			replies.put(key(api), reply);
	}

	public synchronized void onExecuted(ClassifiedsApi<?> api) {
		if (api.httpMethod != null && !api.httpMethod.equalsIgnoreCase("GET"))
			replies.clear();
	}

	public synchronized void clearCache() {
		replies.clear();
	}
}
