package com.ebay.flookcore.core.googlecloudmessages;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.app.models.UserNotificationRegistry;
import com.ebay.flookcore.ui.activities.DeepLinkActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.myflook.MyFlookTabsFragment;
import com.network.manager.networking.model.NotificationCategory;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake lock for this service while
 * the service does its work. When
 * the service is finished, it calls {@code completeWakefulIntent()} to release the wake lock.
 *
 * GcmIntentService receives notification from 2 different sources: Quickblox and CAPI
 * Quickblox notifications are send directly to the device as a "message" bundle attribute
 * CAPI notifications are send to the device as a composition of multiple attributes,
 * e.g. "body", "facebookFriendUserId" and "event" (FACEBOOK_FRIEND_JOINED)
 */
public class GcmIntentService extends IntentService {
    /**
     * Both handlers post under this one id, so a new notification replaces the one showing rather
     * than stacking.
     */
    public static final int NOTIFICATION_ID = 1;
    String TAG = getClass().getSimpleName();
    private NotificationManager mNotificationManager;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();

        // Any non-null "event" extra sends the message to the CAPI path. Anything else is treated
        // as a Quickblox chat message read from "message".
        if (!extras.isEmpty()) {
            if (extras.getString("event") != null) {
                handleCAPINotification(extras);
            } else {//is from quickblox
                String message = extras.getString("message");
                handleNewMessageNotificationFromQuickBlox(message);
            }
        }

        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }

    private void handleCAPINotification(Bundle extras) {
        String event = extras.getString("event");

        if (event != null && !event.isEmpty()) {
             // Only FACEBOOK_FRIEND_JOINED is handled; other events produce no notification.
             switch (event){
                 case "FACEBOOK_FRIEND_JOINED":
                     handleFacebookFriendJoinedNotification(extras);
                     break;
             }
        }


    }

    private void handleFacebookFriendJoinedNotification(Bundle extras) {
        String notificationMessage = extras.getString("body");
        String facebookFriendsFlookUserId = extras.getString("facebookFriendUserId");

        // Construct the deep link pending intent
        Intent showProfileIntent = new Intent(this, DeepLinkActivity.class);
        showProfileIntent.setData(Uri.parse("flook://user/"+facebookFriendsFlookUserId));

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, showProfileIntent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setStyle(new NotificationCompat.BigTextStyle().bigText(notificationMessage)).setAutoCancel(true)
                        .setContentTitle(getResources().getString(R.string.app_name)).setContentText(notificationMessage).setColor(getResources().getColor(R.color.purple));

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }

    private void handleNewMessageNotificationFromQuickBlox(String msg) {
        // Check if the push notification of new message should or not be shown
        UserNotificationRegistry registry = AppHelper.userController.loadNotificationRegistryState(NotificationCategory.NotificationFeature.NEW_MESSAGE);

        // With no stored registry the notification is shown. It is suppressed only when a registry
        // exists without PUSH mode.
        if (registry != null) {
            boolean isRegistredNewMessagesPush = registry.hasNotification(NotificationCategory.NotificationMode.PUSH);
            if (!isRegistredNewMessagesPush) {
                return;
            }
        }

        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);


        // Create intent that when clicked will redirect to the Messages page
        Intent openMessagesFragmentIntent = new Intent(this,SecondLevelActivity.class);
        // SecondLevelActivity is told which fragment to host, and goto_messages is passed to that
        // fragment in its params.
        openMessagesFragmentIntent.putExtra("fragment", MyFlookTabsFragment.class);

        Bundle bundle = new Bundle();
        bundle.putBoolean("goto_messages",true);
        openMessagesFragmentIntent.putExtra("fragment_params",bundle);
        // CLEAR_TOP reuses an existing SecondLevelActivity in the task and closes the activities
        // above it, instead of stacking another.
        openMessagesFragmentIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        PendingIntent contentIntent = PendingIntent.getActivity(this, 0, openMessagesFragmentIntent, 0);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.drawable.ic_flook_notification)
                        .setStyle(new NotificationCompat.BigTextStyle()
                                .bigText(msg))
                        .setAutoCancel(true)
                        .setContentTitle(getResources().getString(R.string.app_name))
                        .setContentText(msg)
                        .setColor(getResources().getColor(R.color.purple));

        mBuilder.setContentIntent(contentIntent);
        mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
    }
}
