/*
 * Schedules reminder notifications for a ReminderType, either showing one at once or arming an
 * exact alarm that delivers it through AlarmReceiver. scheduleNotification first checks that the
 * type is enabled, and cancels any pending or shown reminder if it is not. It then builds the
 * action list and asks computeTriggerTime for a time, where null means show now. Notifications use
 * AlarmReceiver's id for the type, so cancelPending removes both the shown notification and the
 * armed alarm.
 */
package app.chart;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.res.Resources;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.evvazo.pearl.R;
import com.evvazo.pearl.alarms.AlarmReceiver;
import com.evvazo.pearl.ui.activities.MainActivity;

import app.model.AlarmTime;
import app.model.AppSettings;
import app.model.Moment;
import app.model.NumberFormatKt;
import app.notify.NotificationHelper;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

public final class NotificationAgent implements NotificationScheduler {
    public static final Companion companion = new Companion(null);
    /**
     * Used for settings, resources and every notification call.
     */
    private final Context context;

    public NotificationAgent(Context context) {
        this.context = context;
    }

    /**
     * Returns null, meaning show now, when the type has no configured alarm time or when the
     * computed time has already passed. Otherwise it returns a Calendar on the target day at the
     * alarm's hour and minute.
     */
    private final Calendar computeTriggerTime(ReminderType type, Moment time) {
        AlarmTime alarmTime = type.getEvent().resolveSchedule(this.context);
        if (alarmTime == null) {
            Log.i("NotificationAgent", "Scheduling notification: " + type + " at NOW");
            return null;
        }
        Calendar currentDate = Calendar.getInstance();
        Calendar triggerTime = Calendar.getInstance();
        // With test notifications enabled in settings, the trigger is ten seconds from now, and the
        // day and alarm time are ignored.
        if (shouldNotifyNow()) {
            triggerTime.add(Calendar.SECOND, 10);
        } else {
            // With no day given, the trigger stays on today and only the hour and minute change.
            if (time != null) {
                DateTime dateTime = time.toDateTime();
                triggerTime.set(Calendar.YEAR, dateTime.getYear());
                // Calendar.MONTH counts from 0, so one is subtracted.
                triggerTime.set(Calendar.MONTH, dateTime.getMonthOfYear() - 1);
                triggerTime.set(Calendar.DAY_OF_MONTH, dateTime.getDayOfMonth());
            }
            triggerTime.set(Calendar.HOUR_OF_DAY, alarmTime.getHour());
            triggerTime.set(Calendar.MINUTE, alarmTime.getMinute());
            triggerTime.set(Calendar.SECOND, 0);
            triggerTime.set(Calendar.MILLISECOND, 0);
        }
        // A day-less reminder whose time has already passed today moves to tomorrow: an 08:00
        // alarm at 09:30 gives tomorrow at 08:00.
        if (time == null && triggerTime.compareTo(currentDate) < 0) {
            triggerTime.add(Calendar.DAY_OF_MONTH, 1);
        }
        // This catches a given day that is already past, such as yesterday at 08:00, which is then
        // shown at once instead of dropped.
        if (triggerTime.compareTo(currentDate) < 0) {
            Log.i("NotificationAgent", "Scheduling notification: " + type + " at NOW");
            return null;
        }
        // The month gets one added back so the log shows calendar months.
        String format = String.format("Scheduling notification: %s at %s-%s-%s:%s:%s:%s", Arrays.copyOf(new Object[]{type, NumberFormatKt.padInt(triggerTime.get(Calendar.YEAR), 4), NumberFormatKt.padInt(triggerTime.get(Calendar.MONTH) + 1, 2), NumberFormatKt.padInt(triggerTime.get(Calendar.DAY_OF_MONTH), 2), NumberFormatKt.padInt(triggerTime.get(Calendar.HOUR_OF_DAY), 2), NumberFormatKt.padInt(triggerTime.get(Calendar.MINUTE), 2), NumberFormatKt.padInt(triggerTime.get(Calendar.SECOND), 2)}, 7));
        Log.i("NotificationAgent", format);
        return triggerTime;
    }

    private final boolean shouldNotifyNow() {
        // Reads the setting on every call, so toggling test mode affects the next schedule without
        // rebuilding the agent.
        return AppSettings.Companion.getInstance(this.context).isUserNotificationTestEnabled();
    }

    @Override
    public void scheduleNotification(ReminderType type, Moment day, String message, Iterable<? extends NotificationCompat.Action> actions) {
        // A disabled type clears its alarm and any shown notification, and schedules nothing.
        if (!type.isEnabled(this.context)) {
            cancel(type);
            return;
        }
        Iterable<NotificationCompat.Action> allActions = companion.buildActions(this.context, type, actions);
        Calendar triggerTime = computeTriggerTime(type, day);
        // Shown at once, under the same id as AlarmReceiver shows it, so one cancel removes either.
        if (triggerTime == null) {
            NotificationHelper.Companion companion2 = NotificationHelper.companion;
            Context context = this.context;
            String message2 = message;
            Notification notification = companion2.buildNotification(context, type, message2, allActions);
            companion2.showNotification(this.context, AlarmReceiver.companion.getTypeId(type), notification);
            return;
        }
        NotificationHelper.Companion companion3 = NotificationHelper.companion;
        Context context2 = this.context;
        String message3 = message;
        // The broadcast goes to AlarmReceiver at triggerTime, carrying the type and message, and
        // scheduleExactAlarm arms it.
        PendingIntent pendingIntent = companion3.createBroadcastPendingIntent(context2, type, message3, AlarmReceiver.class);
        companion3.scheduleExactAlarm(this.context, triggerTime, pendingIntent);
    }

    public void cancel(ReminderType type) {
        companion.cancelPending(this.context, type);
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        /**
         * Only HasMenstruationStarted gets extra buttons, in a new list: No first, then Yes, then
         * any caller actions. Every other type returns the caller's actions unchanged, null
         * included.
         */
        public final Iterable<NotificationCompat.Action> buildActions(Context context, ReminderType type, Iterable<? extends NotificationCompat.Action> actions) {
            Iterable<? extends NotificationCompat.Action> iterable = actions;
            switch (type) {
                case HasMenstruationStarted:
                    NotificationHelper.Companion companion = NotificationHelper.companion;
                    // The two different request codes keep the No and Yes intents from being
                    // treated by the system as one PendingIntent.
                    PendingIntent createNoPendingIntent = companion.getActivityPendingIntent(context, type, MainActivity.class, 20302);
                    PendingIntent createYesPendingIntent = companion.getActivityPendingIntent(context, type, MainActivity.class, 20301);
                    Resources resources = context.getResources();
                    NotificationCompat.Action action2 = new NotificationCompat.Action(R.drawable.ic_clear_white_24dp, resources.getString(R.string.app_notification_action_no), createNoPendingIntent);
                    NotificationCompat.Action action1 = new NotificationCompat.Action(R.drawable.ic_done_white_24dp, resources.getString(R.string.app_notification_action_yes), createYesPendingIntent);
                    List list = new ArrayList();
                    list.add(action2);
                    list.add(action1);
                    if (actions != null) {
                        CollectionsKt.addAll(list, actions);
                    }
                    iterable = CollectionsKt.toList(list);
                    break;
                default:
                    break;
            }
            return (Iterable<NotificationCompat.Action>) iterable;
        }

        /**
         * Cancels both halves: the notification already on screen, under the type's id, and the
         * alarm not yet fired.
         */
        public final void cancelPending(Context context, ReminderType type) {
            Log.i("NotificationAgent", "Removing pending notification request for: " + type);
            NotificationHelper.Companion helper = NotificationHelper.companion;
            helper.cancelNotification(context, AlarmReceiver.companion.getTypeId(type));
            helper.disarmReminder(context, type, AlarmReceiver.class);
        }
    }
}
