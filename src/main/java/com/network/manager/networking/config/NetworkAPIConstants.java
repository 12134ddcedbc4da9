/*
 * Collects the program's shared constants in one non-instantiable-by-subclassing final class with
 * no methods: integer type codes, string keys and labels, URI scheme prefixes, query fragments,
 * numeric limits and a locale enum. Callers read the fields directly; there is no state to set up
 * and no call order. Each static final field of primitive or String type set from a constant
 * expression is a compile-time constant, so Java copies its value into every class that reads it,
 * and those classes must be recompiled to see a changed value. The few fields that are not final,
 * or are typed Object, are not copied this way and are read at run time.
 */
package com.network.manager.networking.config;

/***
 * This file consists of Network APIConstants
 */
public final class NetworkAPIConstants {

        /**
         * The twelve DATABASE_ constants take the values 0 through 11, each exactly once, so none
         * of them compares equal to another. The plain TYPE codes sit on even values (0, 2, 4, 8)
         * and each matching TYPE_ID is one higher (1, 3, 5, 9). The remaining codes 6, 7, 10 and
         * 11 fill the gaps, so a new code that should stay distinct needs a value above 11.
         */
        public static final int DATABASE_LOCATIONS_TYPE = 0;
        public static final int DATABASE_CATEGORY_TYPE = 2;
        public static final int DATABASE_CURRENT_LOCATIONS_TYPE = 4;
        public static final int DATABASE_LOCATIONS_TYPE_ID = 1;
        public static final int DATABASE_CATEGORY_TYPE_ID = 3;
        public static final int DATABASE_CURRENT_LOCATIONS_TYPE_ID = 5;
        public static final int DATABASE_ETAG_TYPE_ID = 6;
        public static final int DATABASE_ATTRIBUTE_CAT_LIST_TYPE_ID = 10;
        public static final int DATABASE_ATTRIBUTE_TYPE_ID = 7;
        public static final int DATABASE_SEARCH_METADATA = 11;
        public static final int DATABASE_WATCHLIST_TYPE = 8;
        public static final int DATABASE_WATCHLIST_TYPE_ID = 9;

        public static final String DEFAULT_LANGUAGE = "Language";

        public static final String DASH = "-";

        public static final String EMPTY_STRING = "";

        public static final String BLANK = "";

        public static final String POSTERS_ADS = "PostersAds";



        public static final String AD_DETAILS = "AdDetails";

        public static final String ATTRIBUTE_DATA = "AttributeData";

        public static final String NAME_PHONE_REQUIRED = "namePhoneRequired";



        public static final String POST_AD_LOCATION_ID = "PostAdLocationId";

        public static final String AD_PREFS = "AdPrefs";

        public static final String PLEASE_CONTACT = "PLEASE_CONTACT";

        public static final String ETAG = "ETag";

        public static final String ETAG_CACHED_DATE = "EtagCachedDate";

        public static final String HOMEPAGE_TUTORIAL_SEEN = "HomePageTutorialSeen";



        public static final String POST_AD_PREFIX = "PostAdPrefix";

        public static final String USER_DIGEST = "UserDigest";

        /**
         * A plain integer with no unit given in this class; code that compares a size against it
         * must use the same unit as the caller's measurement.
         */
        public static final int PHOTO_SIZE_LIMIT = 4000000;

        public static final String LOGGED_IN_NAME = "LoggedInAsUser";
        public static final String LOGGED_IN_PASSWORD = "LoggedInPassword";

        public static final String LOGIN_DATA = "LoginData";


        public static final String IS_USER_AD = "IsUserAd";

        public static final String ID = "ID";

        public static final String REMEMBER_ME = "rememberMe";

        public static final String AMOUNT = "amount";

        public static final String IS_SERVER_SEARCH = "IS_SERVER_SEARCH";

        public static final String IS_WATCHLIST_SEARCH = "IS_WATCHLIST_SEARCH";

        public static final String POST_AD_LOCATION = "PostAdLocation";

        public static final String USER_LOCATION_ID = "USER_LOC_ID";

        public static final String PASSWORD = "Password";

        public static final String USER_TOKEN = "userToken";

        public static final String POST_AD_SUBMIT_EVENT_SUCCESS_ACTIVE = "PostAdSuccessActive";

        public static final String POST_AD_SUBMIT_EVENT_SUCCESS_NEED_ACTIVATE = "PostAdSuccessNeedActivate";

        public static final String POST_AD_SUBMIT_EVENT_SUCCESS_NEED_PAID_ACTIVATION = "PostAdSuccessNeedPaidActivation";

        public static final String POST_AD_SUBMIT_EVENT_SUCCESS_EDITED = "EditAdSuccess";

        public static final String PICTURE = "picture";
        public static final String PICTURES = "pictures";


        /**
         * Scheme prefix for an SMS URI, built by plain concatenation, e.g. SMS_PROTOCOL +
         * "5551234" gives "smsto:5551234"; TEL_PROTOCOL below works the same way for "tel:".
         */
        public static final String SMS_PROTOCOL = "smsto:";

        public static final String AD_LOCATION = "location";
        public static final String LONGITUDE = "longitude";
        public static final String LATITUDE = "latitude";

        /**
         * Mean Earth radius in kilometres; the miles value below is the same radius in miles. A
         * great-circle distance is the central angle times the radius, so the choice between the
         * two constants alone sets the unit of the result. For example, an angle of 0.01 radians
         * gives 63.71 km or 39.59 miles.
         */
        public static final double EARTH_RADIUS_IN_KM = 6371.0;
        public static final double EARTH_RADIUS_IN_MILES = 3959.0;
        /**
         * Holds the same double literal as Math.PI, so either can be used with identical results.
         */
        public static final double M_PI = 3.141592653589793;


        public static final String STREET_NAME = "StreetName";

        public static final String TEL_PROTOCOL = "tel:";

        public static final String USERNAME = "Username";

        public static final String POST_PREFIX = "Post";
        public static final String MYADS_PREFIX = "MyAds";
        public static final String USER_PROFILE = "userProfile";
        public static final String WATCH_LIST = "watchlist";
        public static final String REPLY_TEMPLATE = "ReplyTemplate";
        public static final String USER_FEEDS = "userFeeds";


        public static final String ZIP_CODE = "zip-code";
        public static final String EMAIL = "Email";
        public static final String PHONE = "phone";


        public static final String MAXPRICE = "maxPrice";
        public static final String URL = "URL";
        public static final String MINPRICE = "minPrice";
        public static final String ADS_CATEGORY = "ads-category";

        public static final String ADS_CATEGORY_HISTOGRAMS = "ads-category-histogram";

        public static final String PRICE_TYPE = "price-type";
        public static final String SELF = "self";
        public static final String AD_LINK_KEY = "self-public-website";
        public static final String CONTACT_POSTER_AD_OPTION = "VB";
        public static final String CATEGORY_ID_SCREEN_INFO = "CategoryId";
        public static final String CATEGORY_SCREEN_INFO = "Category";

        public static final String SELECTED_CATEGORY_NAME = "SELECTED_CATEGORY_NAME";
        /**
         * Both ID fragments begin with "?", so each can only start a query string: CATEGORY_ID +
         * "12" gives "?categoryId=12". Adding a second parameter after one of them needs an "&"
         * joiner, not another of these fragments.
         */
        public static final String LOCATION_ID = "?locationId=";
        public static final String CATEGORY_ID = "?categoryId=";
        public static final String STANDARD_LABEL_KEY = "STANDARD_LABEL_KEY";

        public static final String PRICE_AMOUNT = "PriceAmount";
        public static final String PRICE_TOKEN = "Price";
        public static final String DESCRIPTION = "description";

        /**
         * ID_ATTRIBUTES and AD_ATTRIBUTES hold the same text "attributes", and ID_ATTRIBUTE and
         * AD_ATTRIBUTE both hold "attribute", so equals treats each pair as interchangeable.
         */
        public static final String ID_ATTRIBUTES = "attributes";
        public static final String ID_ATTRIBUTE = "attribute";
        public static final String AD_ATTRIBUTES = "attributes";
        public static final String AD_ATTRIBUTE = "attribute";
        public static final String AD = "ad";
        public static final String AD_LIST = "adlist";
        public static final String USERAD_LIST = "userads";

        public static final String PAGING = "paging";
        public static final String CITY = "city";
        public static final String FULL_ADDRESS = "full-address";
        /**
         * Unlike LOCATION_ID and CATEGORY_ID, this fragment has no leading "?", so the caller must
         * supply the "?" or "&" separator in front of it.
         */
        public static final String AD_ID = "adId=";
        public static final String AD_TYPE = "ad-type";
        public static final String ID_NAME = "id-name";
        public static final String VALUE = "value";
        public static final String TITLE = "title";
        public static final String CATEGORY = "category";
        public static final String POSITION = "position";
        public static final String LOCALIZED_NAME = "localized-name";
        public static final String CURRENCY_CODE = "currency-iso-code";
        public static final String CURRENCY_SYMBOL = "currency-symbol";
        /**
         * Same text as FREE on the line that declares it, so either constant matches a value read
         * as "FREE"; the comparison is case-sensitive with equals.
         */
        public static final String PRICE_TYPE_FREE = "FREE";
        public static final String TOP_LOCATION = "top-location";
        public static final String START_DATE_TIME = "start-date-time";
        public static final String MODIFIED_DATE_TIME = "modification-date-time";
        public static final String USER_ID_XML = "user-id";

        /**
         * The largest finite double, often used as a starting value when searching for a minimum;
         * any real distance or price compares below it.
         */
        public static final double DBL_MAX = Double.MAX_VALUE;

        public static final String REQUIRE_IMAGES = "RequireImages";
        public static final String AD_COUNT = "adcount";
        public static final String FREE = "FREE";
        public static final String SERVER_TYPE = "serverType";
        public static final String DEFAULT_CONFIG_NAME = "Production";
        public static final String PREFS_NAME = "EbayPrefs";
        public static final String CANADA = "Canada";
        public static final String UNITED_STATES = "United States";

        public static final String ARGS = "args";

        public static final String PERIOD = ".";

        public static final String CURRENT_AD = "currentAd";


        public static final String NO_ADLIST_FRAGMENT = "no_list_fragment";

        public static final int LOC_CHANGE_AREA = 101;

        public static final int LOC_CHANGE_SUB_AREA = 102;

        public static final String CONTACT_SELLER_CURRENCY_CODE = "contact-seller-currency-code";

        public static final String CONTACT_SELLER_CURRENCY_SYMBOL = "contact-seller-currency-symbol";

        public static final String FIXED_PRICE_CURRENCY_CODE = "fixed-currency-code";

        public static final String FIXED_PRICE_CURRENCY_SYMBOL = "fixed-currency-symbol";
        // categoryID  for the free ads
        public static final String CATEGORY_FREEBIE = "55555";
        public static final String BOOL_STR = "boolStr";

        public static final String FB_USERNAME = "fbusername";

        public static final String PARENT_FRAGMENT_TAG = "ParentFragmentTag";
        //EULA Agreed
        public static final String EULA_AGREED_CODE = "EULA.code";
        public static final String PERU = "Peru";
        public static final String USER_LOGIN_STAMP = "loginTimeStamp";

        /**
         * Evaluates to 16,384 (16 × 1024).
         */
        public static final int BITMAP_TEMP_STORAGE_SMALL = 16 * 1024;

        /**
         * Matches the text Boolean.toString produces for true, and Boolean.parseBoolean reads it
         * as true; FALSE holds the matching "false".
         */
        public static final String TRUE = "true";

        public static final String INDEX_POSITION = "POSITION";
        public static final String MAIN_INDEX_POSITION = "MAIN_POSITION";
        public static final String STARTUP_FILE = "startupFile";
        /**
         * Lower-case "null" is the text that string concatenation produces for a null reference.
         * STRING_NULL holds upper-case "NULL", and equals is case-sensitive, so the two never
         * compare equal.
         */
        public static final String NULL = "null";
        /**
         * The SUPPORT_ labels end in ": " so a value can be appended directly, e.g. SUPPORT_AREA +
         * "Toronto" gives "Area: Toronto".
         */
        public static final String SUPPORT_AREA = "Area: ";

        public static final String SUPPORT_POST_CATEGORY = "Post Category: ";

        public static final String SUPPORT_SEARCH_CATEGORY = "Search Category: ";

        public static final String SUPPORT_DEVICE = "Device: Android";
        public static final String SUPPORT_APP_VERSION = "App: ";
        public static final String SUPPORT_DEVICE_OS = "OS: ";

        public static final String UUID = "UUID";
        /**
         * Not final, unlike most fields here, so its value is read at run time rather than copied
         * into callers, and any assignment elsewhere is seen by every later reader.
         */
        public static String NEW_LINE = "\n";
        /**
         * Separator for joining names into a path, e.g. "Ontario" + HOLD_SUPPORT_AREA_ARROW +
         * "Toronto" gives "Ontario > Toronto"; like NEW_LINE it is not final.
         */
        public static String HOLD_SUPPORT_AREA_ARROW = " > ";
        public static final String DISPLAY_YES = "Yes";

        public static final String DISPLAY_NO = "No";
        /**
         * The factors read as 20 days × 24 hours × 60 minutes × 60 seconds × 1000 ms. They
         * multiply in int arithmetic before widening to long, giving 1,728,000,000, which is below
         * Integer.MAX_VALUE (2,147,483,647). A factor that pushed the product past that limit
         * would wrap around in int before the widening.
         */
        public static final long FEEDBACK_LOOP_PERIOD = 20 * 24 * 60 * 60 * 1000;
        public static final String AD_STATUS = "ad-status";
        public static final String DEACTIVATE_AD = "deactivateAd";
        public static final String IS_LOGGED_IN = "IsLoggedIn";
        public static final String IS_LOGGED_IN_FACEBOOK_ACCOUNT = "IsLoggedInFacebook_Account";

        public static final String REQUEST_TYPE = "REQUEST_TYPE";

        public static final int BITMAP_WIDTH = 200;

        public static final int BITMAP_HEIGHT = 200;

        public static final int SCALING_FACTOR = 16;

        /**
         * Evaluates to 60,000, which is one minute when read as milliseconds like
         * FEEDBACK_LOOP_PERIOD.
         */
        public static final long CREATE_ORDER_RELOAD_AD_PERIOD = 60 * 1000;

        /**
         * Same text "ad-status" as AD_STATUS, so the two keys are interchangeable when compared
         * with equals.
         */
        public static final String STATUS = "ad-status";
        public static final String GPS_ALLOW_AGREED = "GPS";

        /**
         * Evaluates to 819,200 (800 × 1024).
         */
        public static final int MAX_BITMAP_BYTE_LENGTH = 800 * 1024;
        /**
         * Equals Integer.MAX_VALUE, 2,147,483,647. Adding even 1 to it in int arithmetic wraps to
         * a negative number, so callers should compare against it rather than add to it.
         */
        public static final int MAX_PRICE_RANGE = Integer.MAX_VALUE;

        public static final String GERMANY = "Germany";
        public static final String ARGENTINA = "Argentina";
        public static final String AUSTRALIA = "Australia";
        public static final String BRAZIL = "Brazil";
        public static final String CHILE = "Chile";
        public static final String COLUMBIA = "Columbia";
        public static final String COSTA_RICA = "Costa Rica";
        public static final String ECUADOR = "Ecuador";
        public static final String SPAIN = "Spain";
        public static final String ITALY = "Italy";
        public static final String MEXICO = "Mexico";
        public static final String POLAND = "Poland";
        public static final String SOUTH_AFRICA = "South Africa";
        public static final String URUGUAY = "Uruguay";
        public static final String USER_ID = "userId";
        public static final String STRING_NULL = "NULL";

        /**
         * The three EULA values 0, 1 and 2 are distinct from each other. EULA shares the value 0
         * with DATABASE_LOCATIONS_TYPE, so the two groups can only be kept apart by context, not
         * by value.
         */
        public static final int EULA = 0;
        public static final int EULA_ACCEPTED = 1;
        public static final int EULA_DECLINED = 2;
        public static final String SPACE = " ";
        public static final String DATA = "data";
        /**
         * Title length must lie between MINIMUM_TITLE_LENGTH (6) and this maximum (70). The
         * description has only a lower bound (13) here.
         */
        public static final int MAXIMUM_TITLE_LENGTH = 70;
        public static final int MINIMUM_TITLE_LENGTH = 6;
        public static final int MINIMUM_DESCRIPTION_LENGTH = 13;

        public static final String SWAP_TRADE = "SWAP_TRADE";

        public static final String NUM_FOUND = "numFound";
        public static final String POST_AD_ID = "PostAdId";
        public static final String USER_AD_LOCATION = "UserAdLocation";

        public static final String POST_AD_TYPE = "PostAdType";
        /**
         * Same text "OFFERED" as AD_TYPE_OFFERED, so both match the same stored or received value.
         */
        public static final String POST_AD_TYPE_OFFERED = "OFFERED";
        public static final String POST_AD_TYPE_WANTED = "WANTED";
        public static final String POST_AD_CATEGORY = "PostAdCategory";

        public static final String POST_AD_FLOW = "POST_AD_FLOW";

        public static final String PREFS_COUNTRY = "SelectedAppCountry";

        public static final String SERVER_KEY_PREFS_NAME = "AppHelper.ServerKey";

        public static final String SERVER_NEW_TYPE = "serverNewType";

        public static final String USER_LOCATION_STATE = "USER_LOC_STATE";

        public static final String SEARCH_LAST_ATTRIBUTES = "SearchLastAttributes";

        public static final String SEARCH_LAST_CATEGORY = "SearchLastCategory";

        public static final String IMPRINT = "imprint";

        public static final String LINK = "link";

        public static final String SEARCH = "Search";

        public static final String SEARCH_TITLE = "searchTitle";

        public static final String SEEN_RE_BRANDING_INTERSTITIAL_SCREEN = "InterstitialScreenSeen";

        public static final String SHOW_FREEBIES = "showFreebies";
        public static final String GA_KEY = "gaKey";
        public static final String ABOUT_TERMS_OF_USE_URL = "ABOUT_TERMS_OF_USE_URL";

        public static final String CURRENT_PAGE = "currentPage";

        public static final String DONT_CONFIRM_LOGOUT = "DontConfirmLogout";

        public static final String RUN_SEARCH_URL = "RUN_SEARCH_URL";

        public static final String STEP_FIVE_ATTRIBUTE_ADDRESS = "StepFiveAttributeAddress";

        public static final String STEP_FIVE_ATTRIBUTE_EMAIL = "StepFiveAttributeEmail";

        public static final String STEP_FIVE_ATTRIBUTE_PHONE = "StepFiveAttributePhone";

        public static final String STEP_FIVE_ATTRIBUTE_STREET = "StepFiveAttributeStreet";

        public static final String STEP_FIVE_ATTRIBUTE_ZIPCODE = "StepFiveAttributeZipCode";

        public static final String STEP_FOUR_ATTRIBUTE_PHOTO_ID = "StepFourAttributePhotoId";

        public static final String STEP_FOUR_ATTRIBUTE_PHOTO_SERIAL = "StepFourAttributePhotoSerial";

        public static final String STEP_FOUR_ATTRIBUTE_PHOTO_SIZE = "StepFourAttributePhotoSize";

        public static final String STEP_FOUR_ATTRIBUTE_PHOTO_URI = "StepFourAttributePhotoUri";

        public static final String STEP_FOUR_ATTRIBUTE_DESCRIPTION = "StepFourAttributeDescription";

        public static final String STEP_FOUR_ATTRIBUTE_TITLE = "StepFourAttributeTitle";

        public static final String STEP_FOUR_ATTRIBUTE_VIDEO_SERIAL = "StepFourAttributeVideoSerial";

        public static final String STEP_THREE_ATTRIBUTE_NAME = "StepThreeAttributeName";

        public static final String STEP_THREE_ATTRIBUTE_SIZE = "StepThreeAttributeSize";

        public static final String STEP_THREE_ATTRIBUTE_TITLE = "StepThreeAttributeTitle";

        public static final String STEP_THREE_ATTRIBUTE_TYPE = "StepThreeAttributeType";

        public static final String STEP_THREE_ATTRIBUTE_VALUE = "StepThreeAttributeValue";

        public static final String AD_TYPE_OFFERED = "OFFERED";

        public static final String SHARE_FROM_KEY = "SHARE_FROM_KEY";

        public static final String DRAWER_SEEN = "DrawerSeen";

        public static final String FALSE = "false";

        public static final String MAX = "MAX";

        public static final String MIN = "MIN";

        public static final String FROM_SPLASH = "FROM_SPLASH";

        public static final String SPECIFIED_AMOUNT = "SPECIFIED_AMOUNT";

        public static final String FROM_AD_LIST = "From Ad List";

        /**
         * Computed as a long, 1,000.
         */
        public static final long SPLASHTIME = 1 * 1000; // 1 second

        public static final int AD_ERROR_DESC_IDENTIFIER = 1003;

        public static final int AD_ID_IDENTIFIER = 1002;
        /**
         * Not final, so it is not a compile-time constant and cannot be used as a case label; its
         * current value is read at each use.
         */
        public static int RESTART_LOCALE_CHANGE = 99;

        public static final int MAP_CONST = 1000000;

        /**
         * Declared as Object although it holds the text "street", so the compiler does not treat
         * it as a String constant. It can't be concatenated into a constant expression or passed
         * where a String is required without a cast or toString. equals against a String with the
         * same text still returns true.
         */
        public static final Object STREET = "street";

        /**
         * Has 21 constants, with LocaleUnknown at ordinal 0 and LocaleMX at ordinal 20, the only
         * one out of alphabetical order. Inserting a constant anywhere but the end shifts the
         * ordinals of all constants after it, which changes any stored or compared ordinal.
         */
        public enum AppLocale {
            LocaleUnknown,
            LocaleAR,
            LocaleAU,
            LocaleBR,
            LocaleCA,
            LocaleCL,
            LocaleCO,
            LocaleCR,
            LocaleDE,
            LocaleEC,
            LocaleES,
            LocaleIT,
            LocalePE,
            LocalePL,
            LocaleSG,
            LocaleTW,
            LocaleUK,
            LocaleUS,
            LocaleUY,
            LocaleZA,
            LocaleMX
        }


}
