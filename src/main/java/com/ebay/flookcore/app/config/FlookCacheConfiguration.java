package com.ebay.flookcore.app.config;

import com.network.manager.networking.CacheConfiguration.CacheConfiguration;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.request.ReadAdRequest;
import com.network.manager.networking.request.ReadUserAdRequest;

/**
 * The app's cache rules: the ad detail replies are kept in ApiCache. Both requests skip the
 * cached copy when sent (isSkipCacheIfAvailable), so a detail screen always shows fresh data while
 * the stored reply stays for the other readers of the same ad.
 */
public class FlookCacheConfiguration extends CacheConfiguration {

    @Override
    public boolean isCacheAble(ClassifiedsApi<?> api) {
        return api instanceof ReadAdRequest || api instanceof ReadUserAdRequest;
    }
}
