/*
 * Keeps application UI state, such as saved category and location ids and a recent search URL,
 * plus several feature and debug flags in one preferences file opened through the application
 * context from NetworkConfig. Each public save or get method passes a fixed key name to one of
 * four private helpers. Those helpers reopen the file on every call, and the save helpers commit
 * right away. String getters default to null, and boolean getters default to false, except the log
 * flag.
 */
package com.network.manager.util;

import android.content.SharedPreferences;

import com.network.manager.networking.config.NetworkConfig;

public class StateUtils {
	/**
	 * These constant values are the keys actually stored in the file, so renaming a value makes
	 * earlier saved state unreadable.
	 */
	private static final String browseCategoryId = "browseCategoryId";
	private static final String searchCategoryId = "searchCategoryId";
	private static final String searchLocationId = "searchLocationId";
	private static final String postAdCategoryId = "postAdCategoryId";
	private static final String postAdLocationId = "postAdLocationId";
	
	private static final String searchLocationIdInitialized = "searchLocationIdInitialized";
	
	private static final String shareFeature = "shareFeature";
	private static final String dfpPlaceholder = "dfpPlaceholder";
	/**
	 * The stored key text differs from the field name; existing saved values are found only under
	 * this exact text.
	 */
	private static final String adSenseDfpDebug = "adMobDfpDebug";
	private static final String googlePlayCheck = "googlePlayCheck";
	private static final String logApiCheck = "logApiCheck";
	private static final String drawerFeature = "drawerFeature";
	private static final String recentSearchUrl = "recentSearchUrl";
	
	public static void saveBrowseCategoryId(String id) {
		saveState(browseCategoryId, id);
	}
	
	public static String getSavedBrowseCategoryId() {
		return getState(browseCategoryId, null);
	}
	
	public static void saveSearchCategoryId(String id) {
		saveState(searchCategoryId, id);
	}
	
	public static String getSavedSearchCategoryId() {
		return getState(searchCategoryId, null);
	}
	
	public static void saveSearchLocationId(String id) {
		saveState(searchLocationId, id);
	}
	
	public static String getSavedSearchLocationId() {
		return getState(searchLocationId, null);
	}

	public static void setSearchLocationIdInitialized() {
		// Only ever stores true; nothing in this class sets the flag back to false.
		saveState(searchLocationIdInitialized, true);
	}
	
	public static boolean getSearchLocationIdInitialized() {
		return getBoolState(searchLocationIdInitialized, false);
	}
	
	public static void savePostAdCategoryId(String id) {
		saveState(postAdCategoryId, id);
	}

	public static String getSavedPostAdCategoryId() {
		return getState(postAdCategoryId, null);
	}
	
	public static void savePostAdLocationId(String id) {
		saveState(postAdLocationId, id);
	}
	
	public static String getSavedPostAdLocationId() {
		return getState(postAdLocationId, null);
	}
	
	public static void saveShareFeature(boolean useFlag) {
		saveState(shareFeature, useFlag);
	}
	
	public static boolean getSavedShareFeature() {
		return getBoolState(shareFeature, false);
	}

	public static void saveUseDfpPlaceholders(boolean useFlag) {
		saveState(dfpPlaceholder, useFlag);
	}

	public static boolean getUseDfpPlaceholders() {
		return getBoolState(dfpPlaceholder, false);
	}

	public static void saveAdSenseDfpDebugFlag(boolean useFlag) {
		saveState(adSenseDfpDebug, useFlag);
	}

	public static boolean getAdSenseDfpDebugFlag() {
		return getBoolState(adSenseDfpDebug, false);
	}

	public static void saveGooglePlayCheckFlag(boolean useFlag) {
		saveState(googlePlayCheck, useFlag);
	}

	public static boolean getGooglePlayCheckFlag() {
		return getBoolState(googlePlayCheck, false);
	}

	public static void saveLogApiFlag(boolean useFlag) {
		saveState(logApiCheck, useFlag);
	}
	public static boolean getLogApiFlag() {
		// When no value has been saved, the result follows the current debugFlag of the
		// NetworkConfig instance instead of a fixed default.
		return getBoolState(logApiCheck, NetworkConfig.getInstance().debugFlag);
	}

	public static void saveRecentSearchUrl(String url) {
		saveState(recentSearchUrl, url);		
	}

	public static String getRecentSearchUrl() {
		return getState(recentSearchUrl, null);
	}

	private static void saveState(String name, String cookies) {
		// Mode 0 is Context.MODE_PRIVATE, so the file is visible only to this application.
		SharedPreferences settings = NetworkConfig.getAppContext().getSharedPreferences("EbayPrefs", 0);
		SharedPreferences.Editor ed = settings.edit();
		// A null id removes the key rather than storing it, so the matching getter falls back to
		// its null default.
		if (cookies == null) {
			ed.remove(name);
		} else {
			ed.putString(name, cookies);
		}
		// commit writes synchronously and blocks the calling thread until the file is written.
		ed.commit();
	}
	
	private static void saveState(String name, boolean useFlag) {
		SharedPreferences settings = NetworkConfig.getAppContext().getSharedPreferences("EbayPrefs", 0);
		SharedPreferences.Editor ed = settings.edit();
		ed.putBoolean(name, useFlag);
		ed.commit();
	}
	
	private static String getState(String name, String defValue) {
		SharedPreferences settings = NetworkConfig.getAppContext().getSharedPreferences("EbayPrefs", 0);
		// The platform throws ClassCastException if the key already holds a non-string value.
		return settings.getString(name, defValue);
	}
	
	private static boolean getBoolState(String name, boolean defaultValue) {
		SharedPreferences settings = NetworkConfig.getAppContext().getSharedPreferences("EbayPrefs", 0);
		// A key saved through the String overload would make this read throw ClassCastException
		// rather than return the default.
		return settings.getBoolean(name, defaultValue);
	}
	
}
