package com.ebay.flookcore.app;

import android.content.Context;

/**
 * App-wide constants: server environments, Facebook read permissions and build display flags.
 */
public final class FlookCoreConstants {

    /** Names of the server configurations (keys of NetworkConfig.getAvailableServerConfigurations). */
    public enum ENVIRONMENT {
        PRODUCTION("Production"), QA(AppHelper.QA_CONFIG_NAME);

        private final String value;

        ENVIRONMENT(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** Read permissions asked at Facebook login; the me-request needs "email". */
    public static final String[] FACEBOOK_PERMISSIONS = {"email"};

    /** Shows the version and the server configuration name on the welcome screen. */
    public static final boolean SHOW_APP_VERSION = false;

    private FlookCoreConstants() {
    }

    /**
     * Name of the server configuration in use: the key AppHelper stores, or
     * AppHelper.DEFAULT_CONFIG_NAME when the application is not an AppHelper.
     */
    public static String getDefaultConfigName(Context context) {
        Context app = context.getApplicationContext();
        if (app instanceof AppHelper) {
            return ((AppHelper) app).getServerKey();
        }
        return AppHelper.DEFAULT_CONFIG_NAME;
    }
}
