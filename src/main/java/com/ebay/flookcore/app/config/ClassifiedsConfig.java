package com.ebay.flookcore.app.config;

import com.ebay.flookcore.app.CoreConfigFlook;

import java.util.Locale;

/**
 * The app's configuration: CoreConfigFlook's defaults, in the device's locale.
 */
public class ClassifiedsConfig extends CoreConfigFlook {

    public ClassifiedsConfig() {
        // Ad dates are shown in the form the API sends them.
        DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    }

    @Override
    public String getLocale() {
        return Locale.getDefault().toString();
    }
}
