/*
 * Drives one flow through Robolectric's alarm and notification shadows. After sign-in no alarm is
 * pending, and leaving the app schedules one. Firing that alarm's PendingIntent posts the
 * invite-back notification, whose content intent targets the app's launcher component. Returning
 * to the app leaves no alarm pending. The same alarm-manager shadow is queried at each stage, so
 * its state carries the checks.
 */
package com.ebay.flookcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ebay.flookcore.core.localnotifications.LocalNotificationsManager;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

/** Leaving the app signed in sets the invite-back alarm; it brings the user back; returning cancels it. */
public class LocalNotificationsTest extends AppRun {

    @Test
    public void inviteBackAlarmWhileAwayBringsTheUserBack() throws PendingIntent.CanceledException {
        Context app = RuntimeEnvironment.getApplication();
        // The shadow lists alarms set through the real AlarmManager, so the test can fire one
        // without waiting for its trigger time.
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        signIn("alice@example.com", "alice123");
        assertNull(alarms.getNextScheduledAlarm());

        leaveApp();
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        assertNotNull(alarm);
        // Sending the operation fires the alarm at once. The notification can appear later, so the
        // next line polls for it by its id.
        alarm.operation.send();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        waitUntil(() -> shadowOf(notifications).getNotification(LocalNotificationsManager.INVITE_BACK_TO_APP_ID) != null);
        Notification invite = shadowOf(notifications).getNotification(LocalNotificationsManager.INVITE_BACK_TO_APP_ID);
        Intent opens = shadowOf(invite.contentIntent).getSavedIntent();
        // The notification's saved intent must name the same component the package manager gives
        // as the app's launch intent.
        assertEquals(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent(), opens.getComponent());

        returnToApp();
        assertNull(alarms.getNextScheduledAlarm());
    }
}
