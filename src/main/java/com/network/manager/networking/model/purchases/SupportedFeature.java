package com.network.manager.networking.model.purchases;

/**
 * A feature the app can promote: its API name and whether an ad shows it as active even when the
 * server marks it as not displayed.
 */
public class SupportedFeature {
    public String apiName;
    public boolean ignoreDisplay;
}
