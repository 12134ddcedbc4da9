/*
 * Process-wide entry point that sets up configuration, storage, networking and image caching when
 * the process starts, and then serves as a shared service locator. onCreate runs its steps in a
 * required order: version parsing, API server selection and credential loading, storage and
 * controller creation, then the network manager, lifecycle callbacks and the Picasso singleton.
 * Controllers, storage and the two flow managers sit in static fields, so any class can reach them
 * once onCreate has run. An inner lifecycle handler counts activity start and stop events to
 * decide when the whole app has gone to the background, and then logs the messagebox out and arms
 * a back-to-app alarm.
 */
package com.ebay.flookcore.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.os.Bundle;
import android.view.WindowManager;

import com.apptentive.android.sdk.Apptentive;
import com.ebay.flookcore.app.config.FlookCacheConfiguration;
import com.ebay.flookcore.app.controllers.AchievementController;
import com.ebay.flookcore.app.controllers.CategoriesController;
import com.ebay.flookcore.app.controllers.FlagReasonController;
import com.ebay.flookcore.app.controllers.FollowController;
import com.ebay.flookcore.app.controllers.LocationController;
import com.ebay.flookcore.app.controllers.MessageBoxController;
import com.ebay.flookcore.app.controllers.PostAdController;
import com.ebay.flookcore.app.controllers.UserController;
import com.ebay.flookcore.app.controllers.WatchListController;
import com.ebay.flookcore.app.messagebox.QuickBloxApiConstants;
import com.ebay.flookcore.app.utils.Storage;
import com.ebay.flookcore.core.localnotifications.LocalNotificationsManager;
import com.ebay.flookcore.core.logger.Logger;
import com.ebay.flookcore.ui.activities.BaseActivity;
import com.ebay.flookcore.ui.flow.DialogManager;
import com.ebay.flookcore.ui.flow.ScreenManager;
import com.network.manager.networking.ApiCache.ApiCache;
import com.network.manager.networking.CacheConfiguration.CacheConfiguration;
import com.network.manager.networking.NetworkManager;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.config.NetworkConfig;
import com.squareup.picasso.LruCache;
import com.squareup.picasso.Picasso;

/**
 * Static helpers such as refreshState and the lifecycle handler read the static controller fields,
 * so they assume onCreate has already filled them in.
 */
public class AppHelper extends Application {
    public static final String QA_CONFIG_NAME = "QA";
    private static final String SERVER_KEY_PREFS_NAME = "AppHelper.ServerKey";
    public static String DEFAULT_CONFIG_NAME = "Production";
    private static final String UNKNOWN = "UNKNOWN";
    /**
     * These version fields are filled by determineVersion during onCreate and stay at their
     * defaults (0 or null) until then.
     */
    public static int APP_VERSION_CODE;
    public static String APP_VERSION_NUMBER;
    public static String MAJOR_VERSION;
    public static String MINOR_VERSION;
    public static String REV_NUMBER;
    public static String BUILD_NUMBER;
    public static final ScreenManager screenManager = new ScreenManager();
    public static final DialogManager dialogManager = new DialogManager();
    /**
     * Assigned in onCreate, so getInstance returns null if it is called before the Application has
     * been created.
     */
    protected static AppHelper instance = null;

    private boolean debugFlag = true;
    private boolean deviceFeaturesEnabled = false;
    private boolean showInternalNames = false;

    // App Level controllers
    public static UserController userController;
    public static WatchListController watchListController;
    public static CategoriesController categoriesController;
    public static PostAdController postAdController;
    public static LocationController locationController;
    public static FlagReasonController flagReasonController;
    public static AchievementController achievementController;
    public static FollowController followController;
    public static LocalNotificationsManager localNotificationsManager;
    public static MessageBoxController messageboxController;

    // App Level datastore
    public static Storage storage;

    /**
     * Set to the shared NetworkManager at the end of network setup and exposed through
     * getGeneralNetworkManager.
     */
    private NetworkManager generalNetworkManager;

    /**
     * Passed to NetworkManager.createSharedInstance as the concurrency limit for the shared
     * manager.
     */
    private static final int MAX_GENERAL_CONCURRENT_OP_COUNT = 5;
    private static FlookCacheConfiguration mCacheConfiguration;

    public static AppHelper getInstance() {
        return instance;
    }

    /**
     * Re-fetches each controller singleton using the current storage and clears the API response
     * cache, so storage must already be set. Callers use it both at startup and to rebuild state
     * afterwards.
     */
    public static void refreshState() {
        userController = UserController.getInstance(storage);
        watchListController = WatchListController.getInstance(storage);
        categoriesController = CategoriesController.getInstance(storage);
        postAdController = PostAdController.getInstance(storage);
        locationController = LocationController.getInstance(storage);
        flagReasonController = FlagReasonController.getInstance(storage);
        achievementController = AchievementController.getInstance(storage);
        followController = FollowController.getInstance(storage);
        localNotificationsManager = LocalNotificationsManager.getInstance();
        ApiCache.getInstance().clearCache();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned first so that getInstance works for any code reached from the steps below.
        instance = this;
        determineVersion();
        // NetworkConfig needs a context before setClassifiedsApiInstance looks up server
        // configurations through it.
        NetworkConfig.setAppContext(instance);
        setClassifiedsApiInstance(true);
        // Runs after the API constants are installed, because the messagebox credentials are read
        // from ClassifiedsApiConstants.getInstance().
        restorePersistentData();

        mCacheConfiguration = new FlookCacheConfiguration();
        CacheConfiguration.setInstance(mCacheConfiguration);
        // Only after the cache configuration is installed is the shared manager created with a
        // limit of five concurrent operations.
        NetworkManager.createSharedInstance(this, MAX_GENERAL_CONCURRENT_OP_COUNT);
        this.generalNetworkManager = NetworkManager.getSharedInstance();

        registerActivityLifecycleCallbacks(new MyLifecycleHandler());

        Picasso.Builder builder = new Picasso.Builder(this);
        // Keeps a handle on the memory cache that is handed to the Picasso singleton, so
        // clearPicassoCache can empty it later. It is null until onCreate has run.
        picassoCache = new LruCache(this);
        builder.memoryCache(picassoCache);
        Picasso.setSingletonInstance(builder.build());
    }

    private static LruCache picassoCache;

    public void clearPicassoCache() {
        picassoCache.clear();
    }

    /**
     * Creates storage and the controllers, and builds the messagebox controller only when the core
     * config enables it. Because it dereferences CoreConfigFlook.getInstance(), that instance must
     * be set before onCreate reaches this point.
     */
    private void restorePersistentData() {
        //Work with FlookStorage
        storage = new Storage(AppHelper.this);
        AppHelper.this.refreshState();

        if (CoreConfigFlook.getInstance().MESSAGEBOX_ENABLED) {
            // The final constructor argument is true only when the default config name equals the
            // production environment value.
            QuickBloxApiConstants credential =
                    new QuickBloxApiConstants(ClassifiedsApiConstants.getInstance().quickBloxAppId,
                            ClassifiedsApiConstants.getInstance().quickBloxAuthKey,
                            ClassifiedsApiConstants.getInstance().quickBloxAuthSecret,
                            ClassifiedsApiConstants.getInstance().gcmSender,
                            FlookCoreConstants.getDefaultConfigName(AppHelper.this).equals(FlookCoreConstants.ENVIRONMENT.PRODUCTION.getValue()));


            // Outside production, the API endpoint, chat endpoint and S3 bucket setters are
            // skipped, so the credential keeps whatever defaults its constructor set.
            if (FlookCoreConstants.getDefaultConfigName(AppHelper.this).equals(FlookCoreConstants.ENVIRONMENT.PRODUCTION.getValue())) {
                // If production environment enabled use production host
                credential.setApiEndpoint(ClassifiedsApiConstants.getInstance().quickBloxHost);
                credential.setChatEndpoint(ClassifiedsApiConstants.getInstance().quickbloxChatEndpoint);
                credential.setS3Bucket(ClassifiedsApiConstants.getInstance().s3Buquet);
            }

            messageboxController = new MessageBoxController(credential);
        }
    }

    /**
     * The order matters here: the chosen server constants become the global instance first, then
     * they read their crypto file, and only then, if asked, does NetworkConfig load the API
     * credentials.
     */
    public void setClassifiedsApiInstance(boolean loadCredentials) {
        ClassifiedsApiConstants apiConstants = getServer();
        ClassifiedsApiConstants.setInstance(apiConstants);
        apiConstants.readCryptoFile(this);
        if (loadCredentials) {
            NetworkConfig.getInstance().loadApiCredentials();
        }

    }

    /**
     * Uses reflection to build a fresh object of the current NetworkConfig's runtime class through
     * its no-argument constructor, swaps it in as the singleton and reattaches the context. If
     * this fails, it only logs, and the old instance stays in place.
     */
    public void resetAppConfig() {
        try {
            Class<?> clazz = NetworkConfig.getInstance().getClass();
            NetworkConfig instance = (NetworkConfig) clazz.newInstance();
            NetworkConfig.setInstance(instance);
            NetworkConfig.setAppContext(this);
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "unable to set new AppConfig initialized to server type '" + getServerKey() + "'");
        }
    }

    public NetworkManager getGeneralNetworkManager() {
        return generalNetworkManager;
    }

    /**
     * Reads the "build_id" manifest meta-data. A String is returned as is, an Integer is turned
     * into text (42 becomes "42"), and anything else, missing meta-data or an exception gives
     * "UNKNOWN".
     */
    private String getAppBuildNumber() {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null && ai.metaData != null) {
                Object value = ai.metaData.get("build_id");
                if (value instanceof String) {
                    return (String) value;
                } else if (value instanceof Integer) {
                    return Integer.toString((Integer) value);
                } else {
                    return UNKNOWN;
                }
            } else {
                return UNKNOWN;
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "App build number parsing failed.", e);
            return UNKNOWN;
        }
    }

    private void determineVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            String versionNumber = info.versionName;
            String[] tokens = versionNumber.split("\\.");
            AppHelper.APP_VERSION_NUMBER = info.versionName;
            AppHelper.APP_VERSION_CODE = info.versionCode;
            AppHelper.MAJOR_VERSION = tokens[0];
            AppHelper.MINOR_VERSION = tokens[1];
            if (tokens.length > 2) {
                AppHelper.REV_NUMBER = tokens[2];
            } else {
                AppHelper.REV_NUMBER = "1";
            }

            if (tokens.length > 3) {
                AppHelper.BUILD_NUMBER = tokens[3];
            } else {

                AppHelper.BUILD_NUMBER = getAppBuildNumber();
            }
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "Version parsing failed.", e);
        }
    }

    /**
     * Returns "UNKNOWN" when the package lookup throws NameNotFoundException.
     */
    public String getAppVersion() {
        String ver = UNKNOWN;
        try {
            PackageInfo info;

            info = getPackageManager().getPackageInfo(getPackageName(), 0);
            ver = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {

        }

        return ver;
    }

    public String getOsVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public String getDevice() {
        return android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL;
    }

    /**
     * Sets the flag from the FLAG_DEBUGGABLE bit of the installed package. getDebugFlag returns
     * the field's initial value, true, until this method has run successfully.
     */
    public void setDebugFlag() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            debugFlag = ((info.applicationInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            Logger.info(getClass().getSimpleName(), "Debug: " + (debugFlag ? "on" : "off"));
        } catch (Exception e) {
            Logger.error(getClass().getSimpleName(), "unable to get debug setting...defaults to false");
        }
    }

    public boolean getDebugFlag() {
        return debugFlag;
    }

    public boolean getDeviceFeaturesEnabled() {
        return this.deviceFeaturesEnabled;
    }

    public boolean getShowInternalNames() {
        return this.showInternalNames;
    }

    /**
     * Both the getter and the setter use the "LoginData" private preferences file. The getter
     * falls back to DEFAULT_CONFIG_NAME when no key has been stored.
     */
    public String getServerKey() {
        SharedPreferences settings = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        return settings.getString(SERVER_KEY_PREFS_NAME, DEFAULT_CONFIG_NAME);
    }


    public void setServerKey(String key) {
        SharedPreferences settings = getSharedPreferences("LoginData", Context.MODE_PRIVATE);
        SharedPreferences.Editor e = settings.edit();
        e.putString(SERVER_KEY_PREFS_NAME, key);
        // commit writes synchronously, so a following getServerKey call sees the new key.
        e.commit();
    }

    /**
     * Every call overwrites the stored server key with DEFAULT_CONFIG_NAME and then returns the
     * NetworkConfig entry under that name. So whatever setServerKey stored earlier is replaced
     * here.
     */
    public ClassifiedsApiConstants getServer() {
        setServerKey(DEFAULT_CONFIG_NAME);

        return (ClassifiedsApiConstants) NetworkConfig.getInstance()
                .getAvailableServerConfigurations().get(DEFAULT_CONFIG_NAME);
    }

    public Point getScreenSize() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        return new Point(wm.getDefaultDisplay().getWidth(), wm.getDefaultDisplay().getHeight());
    }

    /**
     * These counters only ever increase. isAppInBackground compares stop against started.
     */
    private int started;
    private int resumed;
    private int paused;
    private int stop;

    class MyLifecycleHandler implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityStarted(Activity activity) {
            ++started;
        }

        @Override
        public void onActivityResumed(Activity activity) {
            // an activity was resumed
            ++resumed;
            if (messageboxController != null) {
                messageboxController.login();
            }
            // userController is dereferenced without a null check, which relies on refreshState
            // having run in onCreate before any activity resumes.
            if (userController.isLoggedIn()) {
                localNotificationsManager.cancelAlarmBackToApp();
            }

        }

        @Override
        public void onActivityPaused(Activity activity) {
            // an activity was paused
            ++paused;
            // Waits 200 ms and then logs whether resumed equals paused. For example, if activity A
            // pauses (resumed=1, paused=1) and activity B resumes within that window (resumed=2),
            // the log shows false. If nothing resumes, it shows true.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        Thread.sleep(200);
                        Logger.warn("test", "application is being backgrounded: " + (resumed == paused));
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
            t.start();

        }

        @Override
        public void onActivityStopped(Activity activity) {
            // an activity was stopped
            ++stop;
            // Messagebox logout and the invite alarm happen only when the stop count has caught up
            // with the start count.
            if (isAppInBackground()) {
                if (messageboxController != null) {
                    messageboxController.logout(false);
                }
                if (userController.isLoggedIn()) {
                    localNotificationsManager.setInviteBackToAppAlarm();
                }
            }
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }

    /**
     * Example: A started (started=1), B started (started=2), A stopped (stop=1) gives false. When
     * B is stopped, stop=2 and the result is true.
     */
    public boolean isAppInBackground() {
        // Uses >= instead of == on the two cumulative counts.
        return stop >= started;
    }

    /**
     * Not updated by the lifecycle handler, so it holds only what callers last passed to
     * setCurrentRunningActivity.
     */
    private BaseActivity currentRunningActivity;

    public BaseActivity getCurrentRunningActivity() {
        return currentRunningActivity;
    }

    public void setCurrentRunningActivity(BaseActivity currentRunningActivity) {
        this.currentRunningActivity = currentRunningActivity;
    }

    /**
     * The event is sent only when a current activity has been set and is not finishing. Otherwise
     * it is dropped without any logging.
     */
    public void apptentiveEngage(String eventLabel) {
        BaseActivity currentRunningActivity = getCurrentRunningActivity();

        if (currentRunningActivity != null && !currentRunningActivity.isFinishing()) {
            Apptentive.engage(currentRunningActivity, eventLabel);
        }

    }
}
