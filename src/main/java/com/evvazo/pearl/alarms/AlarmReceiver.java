/*
 * Handles two kinds of broadcast. After device boot, it registers the prediction notifier with the
 * model registry and reschedules reminders from the current fertility model. Any other intent is
 * read as a reminder: its type picks a high-priority notification that opens MainActivity, with
 * the title and body taken from the extras or from the type's string resources. Notification ids
 * add a fixed offset of 10202 to the type code, so each reminder type always uses the same id.
 * Intents that are neither are only logged.
 */
package com.evvazo.pearl.alarms;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import app.chart.ModelProvider;
import app.chart.NotificationAgent;
import app.chart.PredictionNotifier;
import app.chart.ReminderType;
import app.measure.CyclePredictor;
import app.notify.NotificationHelper;
import kotlin.text.StringsKt;

import com.evvazo.pearl.ui.activities.MainActivity;

public final class AlarmReceiver extends BroadcastReceiver {
    public static final Companion companion = new Companion();

    @Override // android.content.BroadcastReceiver
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            // The action is compared ignoring case, and a boot broadcast returns before any
            // reminder handling.
            if (intent.getAction() != null && StringsKt.equals(intent.getAction(), "android.intent.action.BOOT_COMPLETED", true)) {
                Log.d("AlarmReceiver", "Boot completed, restoring alarms");
                companion.refreshAlarms(context);
                return;
            }
            NotificationHelper.Companion helper = NotificationHelper.companion;
            ReminderType notificationType = helper.getNotificationType(intent);
            // A null type means the intent carries no recognized reminder; it is logged with its
            // unique id and dropped.
            if (notificationType != null) {
                Log.d("AlarmReceiver", "Reminder received, showing notification for: " + notificationType);
                companion.notifyReminder(context, notificationType, intent.getExtras(), null);
                return;
            }
            Log.d("AlarmReceiver", "Unrecognized reminder received (" + helper.getUniqueId(intent) + ")");
        }
    }

    public static final class Companion {

        private Companion() {
        }

        /**
         * Adds the same 10202 offset to the helper's unique id for the intent; an id of 5 gives
         * 10207.
         */
        public final int getIntentId(Intent intent) {
            return NotificationHelper.companion.getUniqueId(intent) + 10202;
        }

        /**
         * The actions argument goes unchanged to NotificationAgent, which builds the final action
         * list for the type; onReceive passes null.
         */
        private final void notifyReminder(Context context, ReminderType type, Bundle bundle, Iterable<? extends NotificationCompat.Action> actions) {
            showNotification(context, MainActivity.class, type, buildTitle(context, type, bundle), buildBody(context, type, bundle), actions);
        }

        public final void refreshAlarms(Context context) {
            Log.d("AlarmReceiver", "Refreshing alarms and reminders");
            PredictionNotifier predictionNotifier = PredictionNotifier.Companion.getInstance(context);
            // At boot the model is still being built: the notifier hears the finished build.
            ModelProvider.registry.addListener(predictionNotifier);
            CyclePredictor predictorCv = ModelProvider.registry.getOrCreate(context).getFertilityModel();
            // Without a predictor yet, the build's onFertilityUpdated reschedules.
            if (predictorCv != null) {
                predictionNotifier.reloadNotifications(predictorCv);
            }
        }

        /**
         * The same id is used both to build and to show the notification. A type with code 3 gets
         * id 10205, so a later reminder of that type reuses that id.
         */
        public final int getTypeId(ReminderType type) {
            return type.getCode() + 10202;
        }

        private final void showNotification(Context context, Class<?> activityClass, ReminderType type, String title, String body, Iterable<? extends NotificationCompat.Action> actions) {
            Iterable<NotificationCompat.Action> builtActions = NotificationAgent.companion.buildActions(context, type, actions);
            NotificationHelper.Companion helper = NotificationHelper.companion;
            Notification notification = helper.buildHighPriorityNotification(context, activityClass, getTypeId(type), type, title, body, builtActions);
            helper.showNotification(context, getTypeId(type), notification);
        }

        /**
         * A title carried in the extras takes precedence; otherwise the type's title string
         * resource is used.
         */
        private final String buildTitle(Context context, ReminderType type, Bundle bundle) {
            String title = NotificationHelper.companion.getTitle(bundle);
            if (title == null) {
                title = context.getString(type.getTitleResId());
            }
            return title;
        }

        /**
         * Same precedence as the title: body text from the extras first, then the type's body
         * resource.
         */
        private final String buildBody(Context context, ReminderType type, Bundle bundle) {
            String content = NotificationHelper.companion.getContent(bundle);
            if (content == null) {
                content = context.getString(type.getBodyResId());
            }
            return content;
        }
    }
}
