/*
 * Builds, schedules, shows and cancels reminder notifications through static helpers on the
 * companion. A reminder is usually armed by passing createBroadcastPendingIntent to
 * scheduleExactAlarm. When it fires, the broadcast extras can be read back with
 * getNotificationType and getContent, turned into a Notification by buildNotification, and posted
 * with showNotification. All methods share the extra keys "notification_type",
 * "notification_unique_id", "notification_content" and "requestCode", so writers and readers must
 * agree on them. On Android 8 and later, createNotificationChannels must run before posting,
 * because both builders name channels that only it creates.
 */
package app.notify

import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationCompat.Action
import androidx.core.app.NotificationManagerCompat
import androidx.core.app.TaskStackBuilder
import app.chart.ReminderType
import com.evvazo.pearl.R
import java.util.Calendar

class NotificationHelper {

    companion object {
        /** Java callers name the companion in lower case. */
        @JvmField val companion = this

        fun createIntent(
            context: Context,
            nextClass: Class<*>,
            requestCode: Int,
            uniqueId: Int? = null
        ): Intent {
            // The activity is started with NEW_TASK and RESET_TASK_IF_NEEDED. When uniqueId is
            // null the extra is left out, so getUniqueId later reads 0 for this intent.
            val intent = Intent(context, nextClass)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED
            intent.putExtra("requestCode", requestCode)
            if (uniqueId != null)
                intent.putExtra("notification_unique_id", uniqueId)
            return intent
        }

        fun createTaskPendingIntent(
            context: Context,
            nextClass: Class<*>,
            requestCode: Int,
            intent: Intent
        ): PendingIntent? {
            // addParentStack adds the parent activities declared for nextClass, so pressing back
            // from the opened screen goes to its parent instead of leaving the app. The returned
            // PendingIntent is keyed by requestCode, so two calls with the same code share one
            // PendingIntent and the later call updates its extras.
            val stackBuilder = TaskStackBuilder.create(context)
            stackBuilder?.addParentStack(nextClass)
            stackBuilder?.addNextIntent(intent)
            return stackBuilder?.getPendingIntent(requestCode, getFlags())
        }

        fun createBroadcastPendingIntent(
            context: Context,
            type: ReminderType,
            content: String?,
            broadcastClass: Class<*>
        ): PendingIntent {
            val intent = Intent(context, broadcastClass)
            intent.putExtra("notification_type", type.key)
            intent.putExtra("notification_unique_id", type.code)
            if (content != null) {
                intent.putExtra("notification_content", content)
            }
            // The request code type.code gives each reminder type its own PendingIntent.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing one instead of creating a
            // duplicate.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                type.code,
                intent,
                getFlags()
            )
            return pendingIntent
        }

        /**
         * FLAG_UPDATE_CURRENT is always set, so a matching PendingIntent keeps its identity and
         * takes the new extras. FLAG_IMMUTABLE exists from API 23 and stops other apps from
         * filling in the intent. Android 12 and later reject a PendingIntent that declares neither
         * mutability flag.
         */
        private fun getFlags(): Int {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                return PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            } else {
                return PendingIntent.FLAG_UPDATE_CURRENT
            }
        }

        private fun getDefaultSoundUri(): Uri {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
        }

        /**
         * Removes the shown notification posted under this id with no tag, so id must be the one
         * given to showNotification.
         */
        fun cancelNotification(context: Context, id: Int) {
            Log.i("NotificationHelper", "Removing pending notification request for: $id")
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(id)
        }

        /**
         * AlarmManager cancels every alarm whose intent is equal in action, data, component and
         * request code to pi. If none matches, nothing happens.
         */
        fun cancelAlarm(context: Context, pi: PendingIntent) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.cancel(pi)
        }

        /**
         * Cancelling works by rebuilding a PendingIntent that matches the scheduled one: same
         * broadcastClass and same request code, type.code. Extras are ignored when matching,
         * so passing null content still cancels an alarm that carried content.
         */
        fun disarmReminder(context: Context, type: ReminderType, broadcastClass: Class<*>) {
            Log.d("NotificationHelper", "Disarming reminder: " + type.toString())
            val pi = createBroadcastPendingIntent(context, type, null, broadcastClass)
            cancelAlarm(context, pi)
        }

        fun getActivityPendingIntent(
            context: Context,
            type: ReminderType,
            activityClass: Class<*>,
            requestCode: Int
        ): PendingIntent {
            // With CLEAR_TOP and SINGLE_TOP, an existing instance of activityClass is brought
            // forward and gets the intent through onNewIntent instead of a new instance starting.
            // Activities above it in the task are closed.
            val intent = Intent(context, activityClass)
            intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP
            intent.putExtra("requestCode", requestCode)
            intent.putExtra("notification_type", type.key)
            intent.putExtra("notification_unique_id", type.code)
            return PendingIntent.getActivity(context, requestCode, intent, getFlags())
        }

        /**
         * Returns null when the bundle is null or has no string under the key.
         */
        fun getContent(bundle: Bundle?): String? {
            return bundle?.getString("notification_content")
        }

        fun getTitle(bundle: Bundle?): String? {
            return bundle?.getString("notification_title")
        }

        fun getNotificationType(intent: Intent): ReminderType? {
            // Null for an intent without a known reminder code, e.g. the launcher intent.
            // getUniqueId and getRequestCode instead default to 0.
            val unique = intent.getIntExtra("notification_unique_id", -1)
            return ReminderType.Companion.findByCode(unique)
        }

        /**
         * Unlike getNotificationType, a missing extra gives 0 here, and so does an intent from
         * createIntent without uniqueId.
         */
        fun getUniqueId(intent: Intent): Int {
            return intent.getIntExtra("notification_unique_id", 0)
        }

        fun getRequestCode(intent: Intent): Int {
            return intent.getIntExtra("requestCode", 0)
        }

        fun scheduleExactAlarm(
            context: Context,
            triggerAt: Calendar,
            pi: PendingIntent
        ): PendingIntent {
            // RTC_WAKEUP reads triggerAt as wall-clock time and wakes the device. A calendar set
            // to 08:00 local time fires at that instant even if the phone is asleep.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            // From API 23 setExactAndAllowWhileIdle lets the alarm fire during Doze, which plain
            // setExact would delay. The same pi is returned so the caller can keep it for
            // cancelAlarm.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    triggerAt.getTimeInMillis(),
                    pi
                )
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAt.getTimeInMillis(), pi)
            }
            return pi
        }

        private fun addActions(
            builder: NotificationCompat.Builder,
            actions: Iterable<Action>?
        ) {
            // Nothing is added for a null or empty list. count() walks the whole Iterable once
            // before the loop walks it again.
            if (actions != null && actions.count() > 0) {
                val extender = NotificationCompat.WearableExtender()
                for (action in actions) {
                    builder.addAction(action)
                    // Each action goes on the phone notification and a copy goes to the
                    // WearableExtender, so watches show the same buttons in the same order.
                    val wearable = Action.Builder(action).build()
                    extender.addAction(wearable)
                }
                builder.extend(extender)
            }
        }

        fun buildNotification(
            context: Context,
            type: ReminderType,
            content: String?,
            actions: Iterable<Action>?
        ): Notification {
            val resources = context.getResources()
            val title = resources.getString(type.titleResId)
            // A blank content such as "  " counts as missing, so the type's default body string is
            // shown instead.
            val text = if (content == null || content.isBlank()) {
                resources.getString(type.bodyResId)
            } else {
                content
            }
            val sound = getDefaultSoundUri()
            // "cycle_channel" must match the id created in createNotificationChannels. On Android
            // 8 and later a notification for a channel that does not exist is not shown.
            val builder = NotificationCompat.Builder(context, "cycle_channel")
                .setColor(Color.WHITE)
                .setContentTitle(title)
                .setContentText(text)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(
                        text
                    )
                )
                .setAutoCancel(true)
                .setOngoing(true) // unswipeable
                .setSound(sound)
                .setSmallIcon(R.drawable.ic_notification_flower)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT);
            // The type key and code are stored in the notification extras, so code that later gets
            // this Notification can tell which reminder it belongs to without the original intent.
            builder.extras.putString("notification_type", type.key)
            builder.extras.putInt("notification_unique_id", type.code)
            addActions(builder, actions)
            return builder.build()
        }

        fun buildHighPriorityNotification(
            context: Context,
            activityClass: Class<*>,
            requestCode: Int,
            type: ReminderType,
            title: String,
            content: String,
            actions: Iterable<Action>?
        ): Notification {
            val sound = getDefaultSoundUri()
            // createIntent is called without uniqueId, and the unique id is then set by hand to
            // type.code. requestCode is the key of the task PendingIntent, so notifications that
            // share a requestCode share one tap intent carrying the latest extras.
            val intent: Intent = createIntent(context, activityClass, requestCode)
            intent.putExtra("notification_type", type.key)
            intent.putExtra("notification_unique_id", type.code)
            val pendingIntent: PendingIntent? =
                createTaskPendingIntent(context, activityClass, requestCode, intent)
            val builder = NotificationCompat.Builder(context, "default_channel")
                .setContentTitle(title)
                .setContentText(content)
                .setStyle(
                    NotificationCompat.BigTextStyle().bigText(
                        content
                    )
                )
                .setSubText(title)
                .setAutoCancel(true)
                .setSound(sound)
                .setSmallIcon(R.drawable.ic_notification_flower)
                .setContentIntent(pendingIntent) // handles tapping
                .setVisibility(NotificationCompat.VISIBILITY_SECRET)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
            addActions(builder, actions)
            return builder.build()
        }

        /**
         * Posting again with the same id replaces the notification in place rather than adding a
         * second one.
         */
        fun showNotification(context: Context, id: Int, notification: Notification) {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.notify(id, notification)
        }

        fun createNotificationChannels(context: Context) {
            // Creating a channel with an existing id only updates its name and description. Sound,
            // lights, vibration and importance stay as the user or the first creation left them,
            // so changes to these settings reach only fresh installs or new ids.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // >= android8
                // Create channels
                // IMPORTANCE_HIGH Makes a sound and appears as a heads-up 'toast' notification on the screen.
                val attributes = AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                    .setContentType(AudioAttributes.CONTENT_TYPE_UNKNOWN)
                    .build()
                val resources = context.getResources()
                // ch2 backs buildHighPriorityNotification through "default_channel", and ch backs
                // buildNotification through "cycle_channel". The two differ only in strings and
                // light colour.
                val ch2 = NotificationChannel(
                    "default_channel",
                    resources.getString(R.string.app_notification_default_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
                ch2.description =
                    resources.getString(R.string.app_notification_default_channel_description)
                ch2.setSound(getDefaultSoundUri(), attributes)
                ch2.enableLights(true)
                ch2.lightColor = Color.RED
                ch2.enableVibration(true)
                ch2.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                val ch = NotificationChannel(
                    "cycle_channel",
                    resources.getString(R.string.app_notification_cycle_channel_name),
                    NotificationManager.IMPORTANCE_HIGH
                )
                ch.description =
                    resources.getString(R.string.app_notification_cycle_channel_description)
                ch.setSound(getDefaultSoundUri(), attributes)
                ch.enableLights(true)
                ch.lightColor = Color.BLUE
                ch.enableVibration(true)
                ch.setLockscreenVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                val notificationManager =
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
                notificationManager.createNotificationChannel(ch2)
                notificationManager.createNotificationChannel(ch)
            }
        }
    }

}
