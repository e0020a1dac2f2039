/*
 * Follows the period-start reminder from model update to notification and through a reboot. setUp
 * resets the model state, stores the reminder time and keeps the alarm shadow. The test registers
 * the prediction notifier and adds periods so that a model update arms an alarm aimed at
 * AlarmReceiver. It then delivers that alarm by hand and checks the notification and its actions.
 * Finally it cancels the alarm, simulates a new process and a boot broadcast, and expects the
 * alarm to be armed again.
 */
package com.evvazo.pearl.alarms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import androidx.preference.PreferenceManager;

import app.chart.ModelProvider;
import app.chart.ModelProviderTest;
import app.chart.PredictionNotifier;
import app.model.AlarmTime;
import app.notify.NotificationHelper;
import com.evvazo.pearl.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class AlarmReceiverTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        ModelProviderTest.freshProcess();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("time_menstruation", AlarmTime.companion.encode(8, 0, true)).commit();
        // The shadow lets the test list scheduled alarms without firing them.
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm periodReminder() {
        // Returns the first alarm whose saved intent targets AlarmReceiver with the period-start
        // type, or null when there is none; the null case is what shows the cancel took effect.
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent().getClassName().equals(AlarmReceiver.class.getName())
                    && NotificationHelper.companion.getNotificationType(intent) == app.chart.ReminderType.HasMenstruationStarted) {
                return alarm;
            }
        }
        return null;
    }

    @Test
    public void aModelUpdateArmsTheReminderWhoseAlarmShowsItAndBootArmsItAgain() throws Exception {
        // MainActivity registers the notifier as a model listener.
        ModelProvider.registry.addListener(PredictionNotifier.Companion.getInstance(context));
        ModelProviderTest.addPeriods(ModelProvider.registry.getOrCreate(context));
        // The alarm is looked up only after settle, the point at which the listener is expected to
        // have armed it.
        ModelProviderTest.settle();

        ShadowAlarmManager.ScheduledAlarm alarm = periodReminder();
        // The reminder has to trigger in the future.
        assertTrue(alarm != null && alarm.getTriggerAtMs() > System.currentTimeMillis());
        // The saved intent is delivered directly, just as the alarm would deliver it.
        new AlarmReceiver().onReceive(context, shadowOf(alarm.operation).getSavedIntent());

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first posted notification is taken as the reminder, since nothing else has posted
        // one.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals(context.getString(app.chart.ReminderType.HasMenstruationStarted.getTitleResId()),
                shown.extras.getString(Notification.EXTRA_TITLE));
        // The reminder carries two actions, and each opens MainActivity with the same reminder
        // type.
        assertEquals(2, shown.actions.length);
        for (Notification.Action action : shown.actions) {
            Intent opens = shadowOf(action.actionIntent).getSavedIntent();
            assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
            assertEquals(app.chart.ReminderType.HasMenstruationStarted, NotificationHelper.companion.getNotificationType(opens));
        }

        // After a restart the boot broadcast re-arms the reminder once the stored entries are rebuilt.
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);
        assertFalse(periodReminder() != null);
        ModelProviderTest.freshProcess();
        // The boot broadcast is sent straight to the receiver after freshProcess, so the re-armed
        // alarm has to come from stored entries.
        new AlarmReceiver().onReceive(context, new Intent(Intent.ACTION_BOOT_COMPLETED));
        ModelProviderTest.settle();
        assertTrue(periodReminder() != null);
    }
}
