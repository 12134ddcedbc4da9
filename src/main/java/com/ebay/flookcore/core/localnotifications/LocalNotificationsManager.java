/*
 * Schedules two one-shot alarms, each a broadcast to AlarmReceiver told apart only by its intent
 * action. The receiver turns the firing action into a notification whose id matches the one
 * cancelAlarm removes. The singleton holds no state: each call fetches the alarm and notification
 * services through AppHelper.getInstance().
 */
package com.ebay.flookcore.core.localnotifications;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.ebay.flookcore.R;
import com.ebay.flookcore.app.AppHelper;
import com.ebay.flookcore.ui.activities.PostAdActivity;

/**
 * Local reminders, set as alarms and shown as notifications when they go off: the post reminder
 * (an autosaved ad not posted yet) and the invite back to the app (a logged-in user who left it).
 * Setting an alarm again moves it; cancelling it also removes its notification if shown.
 */
public class LocalNotificationsManager {

    public static final String ACTION_POST_REMINDER = "com.ebay.flookcore.action.POST_REMINDER";
    public static final String ACTION_INVITE_BACK_TO_APP = "com.ebay.flookcore.action.INVITE_BACK_TO_APP";
    /** Notification ids, apart from the push notifications' id 1. */
    public static final int POST_REMINDER_ID = 2;
    public static final int INVITE_BACK_TO_APP_ID = 3;
    /**
     * Counted from the moment of setting, so each call restarts the full day; set at time T, the
     * alarm fires near T + 86,400,000 ms.
     */
    private static final long POST_REMINDER_DELAY = AlarmManager.INTERVAL_DAY;
    /**
     * Seven days, 604,800,000 ms after the call that sets it.
     */
    private static final long INVITE_BACK_TO_APP_DELAY = 7 * AlarmManager.INTERVAL_DAY;

    private static LocalNotificationsManager instance;

    private LocalNotificationsManager() {
    }

    public static synchronized LocalNotificationsManager getInstance() {
        if (instance == null) {
            instance = new LocalNotificationsManager();
        }
        return instance;
    }

    public void setScheduleReminderAlarm() {
        setAlarm(ACTION_POST_REMINDER, POST_REMINDER_DELAY);
    }

    public void cancelPostReminder() {
        cancelAlarm(ACTION_POST_REMINDER, POST_REMINDER_ID);
    }

    public void setInviteBackToAppAlarm() {
        setAlarm(ACTION_INVITE_BACK_TO_APP, INVITE_BACK_TO_APP_DELAY);
    }

    public void cancelAlarmBackToApp() {
        cancelAlarm(ACTION_INVITE_BACK_TO_APP, INVITE_BACK_TO_APP_ID);
    }

    /**
     * Both alarms use request code 0 and the same component, so the action alone keeps them apart.
     * Equal actions yield an equal PendingIntent, which lets a new set replace the pending alarm
     * and lets cancel find it.
     */
    private static PendingIntent alarmIntent(Context context, String action) {
        Intent intent = new Intent(context, AlarmReceiver.class).setAction(action);
        return PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    private void setAlarm(String action, long delay) {
        Context context = AppHelper.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP uses wall-clock time and wakes the device; set is inexact from API 19, so
        // delivery may come later than the delay.
        alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + delay, alarmIntent(context, action));
    }

    private void cancelAlarm(String action, int notificationId) {
        Context context = AppHelper.getInstance();
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The notification is removed as well, so a reminder that no longer applies disappears
        // even after it has fired.
        alarmManager.cancel(alarmIntent(context, action));
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(notificationId);
    }

    /**
     * Shows the notification of the alarm that went off: the post reminder opens the post ad
     * screen, the invite opens the app at its start.
     */
    public static class AlarmReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            boolean postReminder = ACTION_POST_REMINDER.equals(intent.getAction());
            // No notification is shown for any other action.
            if (!postReminder && !ACTION_INVITE_BACK_TO_APP.equals(intent.getAction())) {
                return;
            }
            Intent open = postReminder ? new Intent(context, PostAdActivity.class)
                    : context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // getLaunchIntentForPackage returns null when the package has no launcher activity;
            // then nothing is shown.
            if (open == null) {
                return;
            }
            open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String text = context.getString(postReminder ? R.string.local_notification_post_reminder
                    : R.string.local_notification_invite_back_to_app);
            // Auto-cancel removes the notification when it is tapped. The id passed to notify is
            // the one cancelAlarm clears, and a repeated firing replaces the shown notification
            // instead of adding another.
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_flook_notification)
                    .setContentTitle(context.getString(R.string.app_name))
                    .setContentText(text)
                    .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                    .setAutoCancel(true)
                    .setContentIntent(PendingIntent.getActivity(context, 0, open,
                            PendingIntent.FLAG_UPDATE_CURRENT));
            ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                    .notify(postReminder ? POST_REMINDER_ID : INVITE_BACK_TO_APP_ID, builder.build());
        }
    }
}
