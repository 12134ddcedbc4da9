/*
 * Runs the local notifications manager on a bare application subclass and inspects its alarms
 * through Robolectric's shadow AlarmManager. The post reminder is set twice and the invite back to
 * the app once, and then each is cancelled in turn. Scheduled alarms are told apart by the action
 * of the intent saved in each alarm's PendingIntent.
 */
package com.ebay.flookcore.core.localnotifications;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.ebay.flookcore.app.AppHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

/**
 * The post reminder and the invite back to the app are alarms set and cancelled one apart
 * from the other.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = LocalNotificationsManagerTest.HostApp.class)
public class LocalNotificationsManagerTest {

    /** The app class with only its instance set, without the start of the whole app. */
    public static class HostApp extends AppHelper {
        @Override
        public void onCreate() {
            // Only the instance field is set; AppHelper's own onCreate is not called.
            instance = this;
        }
    }

    private ShadowAlarmManager alarms;

    @Before
    public void setUp() {
        Context app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    /**
     * Reads the alarm at the given index of the shadow's current list and returns its saved
     * intent's action.
     */
    private String scheduledAction(int index) {
        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        return shadowOf(scheduled.get(index).operation).getSavedIntent().getAction();
    }

    @Test
    public void alarmsAreSetMovedAndCancelledSeparately() {
        LocalNotificationsManager manager = LocalNotificationsManager.getInstance();
        // Taken before the alarm is set, so the trigger time can be measured from it.
        long before = System.currentTimeMillis();

        manager.setScheduleReminderAlarm();
        // Setting the reminder a second time replaces it rather than adding one, so two alarms
        // remain after the invite is set.
        manager.setScheduleReminderAlarm();
        manager.setInviteBackToAppAlarm();

        assertEquals(2, alarms.getScheduledAlarms().size());
        assertEquals(LocalNotificationsManager.ACTION_POST_REMINDER, scheduledAction(0));
        long reminderAt = alarms.getScheduledAlarms().get(0).getTriggerAtMs();
        // The reminder is due one day after the call; the 5000 ms tolerance covers the time
        // between reading before and setting the alarm.
        assertEquals(AlarmManager.INTERVAL_DAY, reminderAt - before, 5000);

        // Cancelling the reminder leaves only the invite alarm, which then sits at index 0.
        manager.cancelPostReminder();
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(LocalNotificationsManager.ACTION_INVITE_BACK_TO_APP, scheduledAction(0));

        manager.cancelAlarmBackToApp();
        assertEquals(0, alarms.getScheduledAlarms().size());
    }
}
