/*
 * Checks how NotificationAgent schedules reminders against Robolectric's alarm and notification
 * managers. Each test stores an encoded alarm time under a reminder's preference key, asks the
 * agent to schedule, and then inspects either the alarm scheduled for the AlarmReceiver or the
 * notification shown at once. Settings are reset before each test, so values read from preferences
 * come from the test itself.
 */
package app.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import app.model.AlarmTime;
import app.model.AppSettings;
import app.model.Moment;
import app.notify.NotificationHelper;
import com.evvazo.pearl.alarms.AlarmReceiver;

import java.util.Calendar;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class NotificationAgentTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Built from the application context once per test instance.
     */
    private final NotificationAgent agent = new NotificationAgent(context);
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void freshSettings() throws Exception {
        java.lang.reflect.Field instance = AppSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Stores the hour with minute 0 and the armed flag as one encoded int. commit writes it before
     * the agent reads it.
     */
    private void setAlarm(String key, int hour, boolean armed) {
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt(key, AlarmTime.companion.encode(hour, 0, armed)).commit();
    }

    @Test
    public void aReminderDueOnAPastDayIsShownAtOnceUnderTheIdItIsCancelledBy() {
        setAlarm("time_menstruation", 8, true);
        // The reminder is due two days in the past, so no alarm is scheduled and the notification
        // is shown straight away.
        agent.scheduleNotification(ReminderType.HasMenstruationStarted, Moment.companion.nowPlus(-2 * 86400.0), null, null);

        assertTrue(alarms.getScheduledAlarms().isEmpty());
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        // MainActivity cancels with the id read back from the Yes/No action's intent.
        Intent yes = shadowOf(shown.actions[1].actionIntent).getSavedIntent();
        // The intent of the second action carries request code 20301.
        assertEquals(20301, NotificationHelper.companion.getRequestCode(yes));
        // The notification id is read back from the action's intent, as the app does.
        int id = AlarmReceiver.companion.getIntentId(yes);
        assertNotNull(shadowOf(notifications).getNotification(id));

        NotificationHelper.companion.cancelNotification(context, id);
        // Cancelling with that id removes the only notification that was shown.
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }

    @Test
    public void aReminderIsArmedAtItsAlarmTimeOnTheGivenDayAndDisarmedWhenSwitchedOff() {
        setAlarm("time_testing", 7, true);
        // The reminder is due three days from now, and the alarm goes off at 07:00 on that day.
        Moment inThreeDays = Moment.companion.nowPlus(3 * 86400.0);
        agent.scheduleNotification(ReminderType.DoMeasurement, inThreeDays, "LH", null);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(7, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(inThreeDays.toDateTime().getDayOfMonth(), at.get(Calendar.DAY_OF_MONTH));
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        assertEquals(AlarmReceiver.class.getName(), fired.getComponent().getClassName());
        // The reminder content "LH" is carried to the receiver in the intent extras.
        assertEquals("LH", NotificationHelper.companion.getContent(fired.getExtras()));

        setAlarm("time_testing", 7, false);
        // Scheduling again after the alarm is switched off removes the earlier alarm.
        agent.scheduleNotification(ReminderType.DoMeasurement, inThreeDays, "LH", null);
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void testNotificationsFireTenSecondsFromNow() {
        setAlarm("time_fertility", 6, true);
        // With notification testing on, the due date is ignored.
        AppSettings.Companion.getInstance(context).setUserNotificationTestEnabled(true);
        long before = System.currentTimeMillis();
        agent.scheduleNotification(ReminderType.HighFertilityDay, Moment.companion.nowPlus(5 * 86400.0), null, null);

        long delay = alarms.getNextScheduledAlarm().getTriggerAtMs() - before;
        // The alarm is set about ten seconds after the call; a second either side allows for the
        // time the call takes.
        assertTrue("delay " + delay, delay >= 9000 && delay <= 11000);
    }
}
