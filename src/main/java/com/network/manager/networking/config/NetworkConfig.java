/*
 * Holds a replaceable singleton plus a static application Context used to persist data. API
 * credentials come from the installed ClassifiedsApiConstants list: loadApiCredentials reads the
 * saved index from preferences and selects that credential, saveApiCredentials stores the index
 * the server accepted, and getNewApiCredentials copies a credential's user name and password into
 * this object. The public fields are plain settings with defaults that the app or a subclass
 * changes directly.
 */
package com.network.manager.networking.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.network.manager.networking.NetworkUtils;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.UserAuthentication;
import com.network.manager.networking.model.purchases.SupportedFeature;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.apache.http.auth.UsernamePasswordCredentials;

/**
 * App-wide network settings: the server configurations, the API credentials in use, the logged-in
 * user and the flags and limits the networking layer reads. A default instance exists from the
 * start; an app may install a subclass with setInstance.
 */
public class NetworkConfig {

	private static final String PREFS_NAME = "LoginData";
	private static final String API_CREDENTIAL_INDEX = "ApiCredentialIndex";

	private static NetworkConfig instance = new NetworkConfig();
	/**
	 * Null until setAppContext; without it the credential index is neither stored nor read, and
	 * loadApiCredentials uses the index held in memory.
	 */
	private static Context appContext;

	/**
	 * Kept in insertion order, so servers come back in the order they were added.
	 */
	private final Map<String, Object> availableServerConfigurations = new LinkedHashMap<String, Object>();
	private String apiUsername;
	private String apiPassword;
	/**
	 * Index into ClassifiedsApiConstants.apiCredentials; 0 until loaded or saved.
	 */
	private int apiCredentialIndex;
	private UserAuthentication userAuthentication;

	public boolean debugFlag = false;
	public boolean SUPPORTS_RATE_LIMIT_REQUEST = false;
	public boolean USE_NEW_AD_STATS_API = true;
	public boolean USE_SHORT_FORM_READ_ALERTS_PATH = false;
	public boolean CHECK_LOCATION_ID = false;
	public boolean CREATE_ROOT_CATEGORY = false;
	public boolean SUPPORTS_FREE_CATEGORY = false;
	public boolean CREATE_ROOT_LOCATION = true;
	public boolean IGNORE_FEATURE_ACTIVE_DISPLAY = false;
	public boolean ATTRIBUTE_TYPE_ENUM_HACK = false;
	public boolean ADDRESS_FOR_POST_MANDATORY = false;
	public boolean SINGLE_LOCATION_DOWNLOAD = true;
	public boolean REQUIRE_LOCATION_CHOICE = false;
	public boolean USE_API_CATEGORY_ORDER = true;
	public boolean USE_API_LOCATION_ORDER = true;
	public boolean STRIP_PHOTO_RELS = false;

	public int ADS_PER_PAGE = 20;
	public int DATABASE_VERSION = 1;
	public int CACHE_DATABASE_VERSION = 1;
	public int POST_AD_MAXIMUM_PICTURES = 10;
	public int POST_AD_MAXIMUM_VIDEOS = 1;
	public int MAX_LOCATION_PATH_LEN = 40;
	public int MAXIMUM_AD_RANK = 1000;
	public int MAXIMUM_AD_PAGE_NUMBER = 100;

	/** A string: it is passed to SQLite as a LIMIT. */
	public String RECENT_SEARCH_COUNT = "10";
	public String CATEGORY_SUGGESTION_PATH = "suggestions/categories";
	public String PAYFLOW_URL = "https://payflowlink.paypal.com";
	public String THUMBNAIL = "thumbnail";
	public String NORMAL = "normal";
	public String EXTRA_LARGE = "large";
	public String EXTRA_EXTRA_LARGE = "extraLarge";
	public String AD_ZOOM_PICTURE_REL = "large";
	public String AD_LIST_PICTURE_REL = "normal";
	public String AD_DETAILS_PICTURE_REL = "large";
	public String AD_LIST_VIDEO_REL = "1";
	public String AD_DETAILS_VIDEO_REL = "1";
	public String LOCATIONS_PARENT_ROOT = "9007";
	public String CATEGORY_PARENT_ROOT = "0";
	public String DEFAULT_LOCATION_ID = "9007";
	public String API_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public String POST_API_DATETIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
	public String DATE_FORMAT = "dd/MM/yyyy";

	/** locale -> (table -> etag) of the data shipped with the app. */
	public Map<String, HashMap<String, String>> ETAG_DETAILS = new HashMap<String, HashMap<String, String>>();
	public Map<String, String> REGION_OVERRIDE = new HashMap<String, String>();
	public List<String> categoryBlacklist = new ArrayList<String>();
	public List<String> locationBlacklist = new ArrayList<String>();

	/**
	 * getPromoteFeatureData hands out this list itself, so callers fill and change it in place.
	 */
	private ArrayList<SupportedFeature> promoteFeatureData = new ArrayList<SupportedFeature>();

	public NetworkConfig() {
	}

	public static NetworkConfig getInstance() {
		return instance;
	}

	public static void setInstance(NetworkConfig config) {
		instance = config;
	}

	public static Context getAppContext() {
		return appContext;
	}

	public static void setAppContext(Context context) {
		appContext = context;
	}

	/** Server name -> ClassifiedsApiConstants; the app puts its configurations here. */
	public Map<String, Object> getAvailableServerConfigurations() {
		// The map itself is returned, so callers add their configurations to it directly.
		return availableServerConfigurations;
	}

	/** Value of the X-ECG-Authorization-User header for the given login, hashed as the server expects. */
	public static String getDigestString(String username, String password) {
		String hashed;
		// Only the password is hashed, by the method of the server constants installed at call
		// time; None leaves it as it is. Example: user a, password p and None give email="a",
		// password="p".
		switch (ClassifiedsApiConstants.getInstance().hashedAuthMethod) {
			case SHA1Base64: hashed = NetworkUtils.hashSHA1Base64(password); break;
			case MD5Base64: hashed = NetworkUtils.hashMD5Base64(password); break;
			case MD5Hex: hashed = NetworkUtils.hashMD5Hex(password); break;
			case AES: hashed = NetworkUtils.hashAES(password, ClassifiedsApiConstants.getInstance().aesKey); break;
			default: hashed = password; break;
		}
		return "email=\"" + username + "\", password=\"" + hashed + "\"";
	}

	public String getApiUsername() {
		return apiUsername;
	}

	public String getApiPassword() {
		return apiPassword;
	}

	public int getApiCredentialIndex() {
		return apiCredentialIndex;
	}

	/**
	 * Makes the credential at index the current one. Throws IndexOutOfBoundsException when the
	 * server configuration has no credential at that index.
	 */
	public void getNewApiCredentials(int index) {
		// Out-of-range index is the only failure here. apiCredentialIndex is not changed, so a
		// caller that switches credentials also calls saveApiCredentials to make the choice last.
		UsernamePasswordCredentials credentials = ClassifiedsApiConstants.getInstance().apiCredentials.get(index);
		apiUsername = credentials.getUserName();
		apiPassword = credentials.getPassword();
	}

	/** Remembers index as the last credential the server accepted. */
	public void saveApiCredentials(int index) {
		apiCredentialIndex = index;
		if (appContext != null) {
			// Mode 0 is Context.MODE_PRIVATE; commit writes to storage before returning, on the
			// calling thread.
			appContext.getSharedPreferences(PREFS_NAME, 0).edit().putInt(API_CREDENTIAL_INDEX, index).commit();
		}
	}

	/** Selects the last accepted credential, or the first one when that is gone. */
	public void loadApiCredentials() {
		if (appContext != null) {
			SharedPreferences prefs = appContext.getSharedPreferences(PREFS_NAME, 0);
			// 0 when no index was ever saved.
			apiCredentialIndex = prefs.getInt(API_CREDENTIAL_INDEX, 0);
		}
		try {
			getNewApiCredentials(apiCredentialIndex);
		} catch (IndexOutOfBoundsException e) {
			apiCredentialIndex = 0;
			apiUsername = null;
			apiPassword = null;
			try {
				getNewApiCredentials(0);
			} catch (IndexOutOfBoundsException none) {
			}
		}
	}

	public String getLocale() {
		// In Locale.toString form, such as en_GB.
		return Locale.getDefault().toString();
	}

	public NetworkAPIConstants.AppLocale getAppLocale() {
		String country = Locale.getDefault().getCountry();
		// The enum names use UK where Locale uses GB, so GB is mapped first; FR gives LocaleFR
		// only if that constant is declared.
		if ("GB".equals(country))
			country = "UK";
		try {
			// valueOf throws IllegalArgumentException for a name the enum does not declare; that
			// is caught below and turned into LocaleUnknown.
			return NetworkAPIConstants.AppLocale.valueOf("Locale" + country);
		} catch (IllegalArgumentException e) {
			return NetworkAPIConstants.AppLocale.LocaleUnknown;
		}
	}

	public void setAuthenticatedUser(UserAuthentication user) {
		userAuthentication = user;
	}

	public UserAuthentication getUserAuthentication() {
		return userAuthentication;
	}

	public String getLoggedInUserId() {
		// Null while no user is set.
		return userAuthentication != null ? userAuthentication.userId : null;
	}

	public String getLoggedInUsername() {
		return userAuthentication != null ? userAuthentication.userNameLogin : null;
	}

	public ArrayList<SupportedFeature> getPromoteFeatureData() {
		return promoteFeatureData;
	}
}
