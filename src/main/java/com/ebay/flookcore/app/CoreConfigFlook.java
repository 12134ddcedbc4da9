/*
 * Holds global feature switches in a single abstract instance: a concrete subclass supplies
 * getLocale and may override the public flag fields, and it must be installed through setInstance
 * before AppHelper.onCreate. AppHelper reads MESSAGEBOX_ENABLED to decide whether to build the
 * messagebox controller.
 */
package com.ebay.flookcore.app;

public abstract class CoreConfigFlook {

    private static CoreConfigFlook instance = null;

    public static CoreConfigFlook getInstance() {
        return instance;
    }

    /**
     * Nothing prevents replacing the instance later, but AppHelper reads the flag only once,
     * during onCreate.
     */
    public static void setInstance(CoreConfigFlook instance) {
        CoreConfigFlook.instance = instance;
    }

    public abstract String getLocale();
    public String DATETIME_FORMAT;
    public boolean SHOW_AD_FEATURES = false;
    public boolean SHOW_AD_FEATURES_IN_MYADS = false;
    public boolean SHOW_AD_RANK_IN_MYADS = false;
    public boolean SHOW_AD_VISITS_IN_MYADS = false;
    public boolean SHOW_AD_RANK_ON_DETAILS = false;
    public boolean SHOW_AD_VISITS_ON_DETAILS = false;
    //DFP
    public boolean SHOW_DFP_SRP_ADS = false;
    public boolean SHOW_DFP_GALLERY_ADS = false;
    public boolean SHOW_DFP_ZSRP_ADS = false;
    public boolean SHOW_DFP_WATCHLIST_ADS = false;

    public boolean ALLOW_EDIT_AD_CATEGORY_CHANGE = true;
    public boolean ALLOW_SAVED_CREDIT_CARD = false;
    public boolean ALLOW_USER_AD_STATUS_CHANGE = false;
    public boolean ALLOW_USER_AD_STATUS_DEACTIVATE = true;
    public String  ADSENSE_CLIENT_ID = "";
    // Settings for Messagebox
    public boolean MESSAGEBOX_ENABLED = true;
}
