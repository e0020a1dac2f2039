/*
 * Checks how the notification helper ties reminder types to intents. It reads the type back from
 * an intent extra, returning null when there is none, and it builds its pending intents as
 * immutable. Activity, broadcast and notification content intents are each checked through the
 * Robolectric shadows, which also expose the saved intent so the type code can be read back.
 */
package app.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import app.chart.ReminderType;
import com.evvazo.pearl.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationHelperTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final NotificationHelper.Companion helper = NotificationHelper.companion;

    @Test
    public void anIntentWithoutAReminderHasNoType() {
        // The launcher intent reaches MainActivity.handleNotificationIntent, which null-checks the type.
        assertNull(helper.getNotificationType(new Intent(Intent.ACTION_MAIN)));
        // The type travels as its code under the notification_unique_id extra, and
        // getNotificationType maps that code back to the enum.
        Intent reminder = new Intent().putExtra("notification_unique_id", ReminderType.DoMeasurement.getCode());
        assertEquals(ReminderType.DoMeasurement, helper.getNotificationType(reminder));
    }

    @Test
    public void pendingIntentsAreImmutableAndCarryTheTypeCode() {
        // Without an immutability flag PendingIntent refuses them from targetSdk 31 on.
        PendingIntent yes = helper.getActivityPendingIntent(context, ReminderType.HasMenstruationStarted, MainActivity.class, 20301);
        PendingIntent alarm = helper.createBroadcastPendingIntent(context, ReminderType.DoPregnancyTest, null, MainActivity.class);
        Notification shown = helper.buildHighPriorityNotification(context, MainActivity.class, 1, ReminderType.DoMeasurement, "t", "b", null);
        // All three ways of building a pending intent must pass the same immutability check.
        for (PendingIntent pi : new PendingIntent[] {yes, alarm, shown.contentIntent}) {
            assertTrue(shadowOf(pi).isImmutable());
        }
        assertEquals(ReminderType.HasMenstruationStarted, helper.getNotificationType(shadowOf(yes).getSavedIntent()));
        // The content intent's type is read from its first saved intent.
        assertEquals(ReminderType.DoMeasurement, helper.getNotificationType(shadowOf(shown.contentIntent).getSavedIntents()[0]));
    }
}
