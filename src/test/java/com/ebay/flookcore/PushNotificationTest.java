/*
 * Checks that signing in subscribes the device for push, and that each push becomes a notification
 * whose tap intent opens the right screen. The push helper clears notifications, broadcasts the
 * push as the host would, waits for the receiver to start the message service, and runs that
 * service by hand. It then returns the notification posted under the service's fixed id.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.ebay.flookcore.core.googlecloudmessages.GcmIntentService;
import com.ebay.flookcore.ui.activities.DeepLinkActivity;
import com.ebay.flookcore.ui.activities.SecondLevelActivity;
import com.ebay.flookcore.ui.fragments.myflook.MyFlookTabsFragment;
import com.quickblox.core.LocalBackend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** A signed-in device subscribes for push; pushes show notifications that open their screens. */
public class PushNotificationTest extends AppRun {

    /** Delivers a push as the host would: a broadcast to the app's receiver, then its service runs. */
    static Notification push(Intent push) {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every push is posted under the same id, so clearing first means the wait below can only
        // see this push's notification.
        notifications.cancelAll();
        // The action and package are set on the caller's intent itself, so the given intent is
        // changed.
        app.sendOrderedBroadcast(push.setAction("com.google.android.c2dm.intent.RECEIVE")
                .setPackage(app.getPackageName()), null);
        // A one-slot array lets the lambda hand back the service intent it found.
        Intent[] started = new Intent[1];
        waitUntil(() -> {
            Intent next = shadowOf(app).getNextStartedService();
            // Each poll consumes one started-service intent; any other service's intent is dropped
            // and polling goes on.
            started[0] = next != null && next.getComponent().getClassName().equals(GcmIntentService.class.getName()) ? next : null;
            return started[0] != null;
        });
        // Robolectric only records the start, so the service is built here and its start command
        // is called with the captured intent.
        Robolectric.buildService(GcmIntentService.class).create().get().onStartCommand(started[0], 0, 1);
        waitUntil(() -> shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID) != null);
        return shadowOf(notifications).getNotification(GcmIntentService.NOTIFICATION_ID);
    }

    @Test
    public void pushesShowNotificationsThatOpenTheirScreens() {
        signIn("alice@example.com", "alice123");
        waitUntil(() -> !LocalBackend.SUBSCRIPTIONS.isEmpty());

        // A plain message push should open the chats tabs inside the second-level activity.
        Notification message = push(new Intent().putExtra("message", "Is the table still for sale?"));
        Intent chats = shadowOf(message.contentIntent).getSavedIntent();
        assertEquals(SecondLevelActivity.class.getName(), chats.getComponent().getClassName());
        assertEquals(MyFlookTabsFragment.class, chats.getSerializableExtra("fragment"));

        // A friend-joined event should deep-link to that friend's profile, with the id as the URI
        // path: 1002 gives /1002.
        Notification joined = push(new Intent().putExtra("event", "FACEBOOK_FRIEND_JOINED")
                .putExtra("body", "Bob joined").putExtra("facebookFriendUserId", "1002"));
        Intent profile = shadowOf(joined.contentIntent).getSavedIntent();
        assertEquals(DeepLinkActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("/1002", profile.getData().getPath());
        // The subscription made at sign-in survives both pushes.
        assertFalse(LocalBackend.SUBSCRIPTIONS.isEmpty());
    }
}
