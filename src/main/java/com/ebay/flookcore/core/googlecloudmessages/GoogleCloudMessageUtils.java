/*
 * Static helpers that obtain a GCM registration ID, cache it in private shared preferences tagged
 * with the app's versionCode, and hand it to the message box controller. registerForPush reads the
 * cached ID through getRegistrationId and starts a background registration only when that comes
 * back empty, either because nothing is stored or because the stored ID belongs to another
 * versionCode. The static gcm instance is shared between the caller and the registration thread.
 * Successful AddNotificationRequest responses pass through the shared notificationCallback into
 * enableNotificationsLocally, which mirrors the returned notifications into the user controller.
 */
package com.ebay.flookcore.core.googlecloudmessages;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;
import android.util.Log;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.network.manager.networking.ClassifiedsApi;
import com.network.manager.networking.NetworkCallback;
import com.network.manager.networking.api.ClassifiedsApiConstants;
import com.network.manager.networking.model.AppNotification;
import com.network.manager.networking.model.NotificationCategory;
import com.network.manager.networking.request.AddNotificationRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GoogleCloudMessageUtils {

    static final String EXTRA_MESSAGE = "message";
    /**
     * Keys in the GCMPreferences file; the ID and the versionCode it was saved under are written
     * together.
     */
    static final String PROPERTY_APP_VERSION = "appVersion";
    static final String GCM_REGISTRATION_ID = "gcm_registration_id";
    /**
     * Request code handed to the Play Services error dialog so its result can be matched.
     */
    static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Set on the caller's thread by registerForPush, and created again in the background thread
     * only if it is still null.
     */
    static GoogleCloudMessaging gcm;
    private static String TAG = GoogleCloudMessageUtils.class.getSimpleName();
    /**
     * One static callback serves every AddNotificationRequest; on error, only the error string is
     * logged at debug level.
     */
    private static NetworkCallback notificationCallback = new NetworkCallback() {

        @Override
        public void onSuccess(ClassifiedsApi<?> api) {
            if (api instanceof AddNotificationRequest) {
                // If the Add Notification user request succeeds, which will add a new Notification data to the User list of notifications,
                // The Notification mode and feature will be stored locally too
                enableNotificationsLocally((AddNotificationRequest) api);
            }
        }

        @Override
        public void onError(ClassifiedsApi<?> api) {
            if (api instanceof AddNotificationRequest) {
                Log.d(TAG, "CAPI AddNotificationRequest error: " + api.getErrorString());
            }
        }
    };

    /**
     * Not instantiable; all members are static.
     */
    private GoogleCloudMessageUtils() {
    }

    /**
     * Returns true only for SUCCESS; a user-recoverable error shows the resolution dialog on the
     * given activity but still returns false.
     */
    private static boolean checkPlayServices(Activity context) {
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, context, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Logger.info(TAG, "This device is not supported.");
            }
            return false;
        }
        return true;
    }

    public static void registerForPush(Context context) {
        String senderId = ClassifiedsApiConstants.getInstance().gcmSender;
        gcm = GoogleCloudMessaging.getInstance(context);

        String regId = getRegistrationId(context);

        // A valid cached ID is neither refreshed nor resent here.
        if (regId.isEmpty()) {
            registerInBackground(context, senderId);
        }


    }

    public static String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences(context);
        String registrationId = prefs.getString(GCM_REGISTRATION_ID, "");
        if (registrationId.isEmpty()) {
            Logger.info(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Logger.info(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    private static SharedPreferences getGCMPreferences(Context context) {
        return context.getSharedPreferences("GCMPreferences", Context.MODE_PRIVATE);
    }

    /**
     * Reads this package's own versionCode; a missing package is rethrown as an unchecked
     * exception.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    /**
     * gcm.register blocks on the network, so it runs on a new thread. The ID is cached before
     * registerOnQBForPush is called; on an IOException nothing is cached, so a later
     * registerForPush tries again.
     */
    private static void registerInBackground(final Context context, final String senderList) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(context);
                    }
                    String gcmRegistrationId = gcm.register(senderList);
                    storeRegistrationId(context, gcmRegistrationId);

                    AppHelper.messageboxController.registerOnQBForPush(gcmRegistrationId);

                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }


    private static void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences(context);
        int appVersion = getAppVersion(context);
        Logger.info(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(GCM_REGISTRATION_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, so the ID and version are on disk before the thread moves
        // on to the message box step.
        editor.commit();
    }

    // Send a request to Capi to indicate we will be using the Facebook Friend Joined notification. The protocol of communicating with CAPI is: 1) Enable the notification; 2) Provide the GCM Id
    // This will persist our GCM Id on Capi.
    private static void registerForPushOnCAPI(String gcmRegistrationId) {

        // Enable the Facebook Friend Joined Notification
        List<AddNotificationRequest.NotificationData> newNotificationsList = new ArrayList<>();
        newNotificationsList.add(new AddNotificationRequest.NotificationData() {{
            id = null;
            enabled = true;
            notificationFeature = NotificationCategory.NotificationFeature.FACEBOOK_FRIEND_JOINED;
            notificationMode = NotificationCategory.NotificationMode.PUSH;
        }});

        String macAddress = Settings.System.getString(AppHelper.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);

        AddNotificationRequest request = new AddNotificationRequest(newNotificationsList, macAddress, gcmRegistrationId);
        request.sendMessage(notificationCallback);

    }

    private static void enableNotificationsLocally(AddNotificationRequest api) {
        // Raw cast: the result is treated as a list of AppNotification, and each returned mode and
        // feature is marked enabled; an empty result changes nothing.
        ArrayList<AppNotification> notificationsList = (ArrayList) api.getResult();

        for (AppNotification notification : notificationsList) {
            AppHelper.userController.updateNotificationsLocally(
                    notification.getNotificationMode(),
                    notification.getNotificationFeature(),
                    true);
        }
    }
}
