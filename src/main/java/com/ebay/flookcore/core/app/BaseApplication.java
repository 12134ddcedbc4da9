/*
 * Application class whose startup is entirely AppHelper's onCreate.
 */
package com.ebay.flookcore.core.app;

import com.ebay.flookcore.app.AppHelper;

public class BaseApplication extends AppHelper {
    @Override
    public void onCreate() {
        super.onCreate();
    }

}
