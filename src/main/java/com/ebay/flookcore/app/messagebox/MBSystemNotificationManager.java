/*
 * Static helpers for the message box's system notifications: they cancel posted notifications,
 * derive the numeric notification id for a user and dialog pair, and download notification images.
 * The id derivation pads the user id to six digits and appends a small hash of the dialog id. Any
 * code that posts a notification must use the same derivation, or dismissNotificationsId will
 * cancel the wrong id.
 */
package com.ebay.flookcore.app.messagebox;

import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.core.logger.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MBSystemNotificationManager {

    private static final String TAG = MBSystemNotificationManager.class.getSimpleName();
    private static final String DEEP_LINKING_PATH = "android-app://com.ebay.flookcore/messagebox";
    private static final Object asyncLock = new Object();

    /**
     * Holds only static members, so no instances are made.
     */
    private MBSystemNotificationManager(){
    }


    public static void handleGCMMessage(Context context, Bundle message) {
        Logger.error(TAG, message.toString());
        message.getString("dialog_id");
        message.getString("from");

    }

    public static String purgeNotificationMessage(int maxLenght, String senderName) {
        return "";
    }

    /**
     * Cancels every notification this app has posted, through the system NotificationManager.
     */
    public static void dismissAllNotifications() {
        NotificationManager notificationManager = (NotificationManager)
                AppHelper.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }

    /**
     * Cancels one notification, rebuilding its id from the user id and dialog id with
     * getDialogIdToInt.
     */
    public static void dismissNotificationsId(int id, String childIdHash) {
        int realId = getDialogIdToInt(id, childIdHash);
        NotificationManager notificationManager = (NotificationManager)
                AppHelper.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancel(realId);
    }


    /**
     * Pads the user id with trailing zeros to six digits, then appends the dialog hash (0 to 998,
     * not zero-padded) and parses the result. For example, id 42 and dialog "a" give "420000" plus
     * "847", which is 420000847. If the digits exceed the int range, or dialogId is null, the
     * exception is logged and 0 is returned.
     */
    public static int getDialogIdToInt(int id, String dialogId) {
        int integerId = 0;
        try {
            String userId = Integer.toString(id);
            if (userId.length() < 6) {
                for (int i = userId.length(); i < 6; i++) {
                    userId = userId + "0";
                }
            }
            integerId = Integer.parseInt(userId + getDialogIdHash(dialogId));
        } catch (Exception e) {
            Logger.error(TAG,"" + e.getMessage());
        }
        return integerId;
    }


    /**
     * The remainder of a long by 999 lies between -998 and 998, so the absolute value is always 0
     * to 998.
     */
    private static int getDialogIdHash(String dialogId) {
        return (int) Math.abs(doHash(dialogId) % 999);
    }

    /**
     * Computes the djb2 string hash in a long. It starts at 5381 and, for each character,
     * multiplies by 33 (a shift by 5 plus the value itself) and adds the character. Overflow wraps
     * silently. For "a": 5381*33+97 = 177670, and 177670 % 999 = 847.
     */
    private static long doHash(String dialogId) {
        long hash = 5381;
        for (int i = 0; i < dialogId.length(); i++) {
            hash = ((hash << 5) + hash) + dialogId.charAt(i); /* hash * 33 + c */
        }
        return hash;
    }

    /**
     * Performs blocking network I/O, so it must run off the Android main thread. It returns null
     * on any IOException, including a malformed URL, or when the stream cannot be decoded. The
     * finally block closes the stream before disconnecting.
     */
    public static Bitmap getBitmapFromURL(String strURL) {
        Bitmap myBitmap = null;
        HttpURLConnection connection = null;
        InputStream input = null;
        try {
            URL url = new URL(strURL);
            connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            input = connection.getInputStream();
            myBitmap = BitmapFactory.decodeStream(input);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (connection != null) {
                connection.disconnect();
            }
        }
        return myBitmap;
    }

    private static void recoverAdData(Context ctx, Bundle msg) {

        msg.getString("dialog_id");

    }

    /**
     * Returns defaultVal when parsing fails; for example, "abc" or null give defaultVal, and the
     * error is logged.
     */
    private static int stringToInt(String val, int defaultVal){
        int newInt = defaultVal;
        try {
            newInt = Integer.parseInt(val);
        } catch (Exception e) {
            Logger.error(TAG, "Failed to convert badge: ", e);
        }
        return newInt;
    }

}
