package com.network.manager.networking.CacheConfiguration;

import com.network.manager.networking.ClassifiedsApi;

/**
 * Decides which requests may be answered from ApiCache. The base configuration caches nothing;
 * an app installs its own with setInstance.
 */
public class CacheConfiguration {

	private static CacheConfiguration instance = new CacheConfiguration();

	public static CacheConfiguration getInstance() {
		return instance;
	}

	public static void setInstance(CacheConfiguration configuration) {
		instance = configuration;
	}

	public boolean isCacheAble(ClassifiedsApi<?> api) {
		return false;
	}
}
