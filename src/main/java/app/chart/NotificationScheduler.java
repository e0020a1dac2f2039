/*
 * Declares the single operation for scheduling a reminder, with a helper that fills trailing
 * arguments with null.
 */
package app.chart;

import androidx.core.app.NotificationCompat;

import app.model.Moment;

public interface NotificationScheduler {
    /**
     * Time, message and actions may arrive as null through the defaults helper, but the type is
     * always supplied.
     */
    void scheduleNotification(ReminderType type, Moment time, String message, Iterable<? extends NotificationCompat.Action> actions);

    public static final class DefaultImpls {
        // Bits 2, 4 and 8 of the mask select the defaults for time, message and actions.
        public static /* synthetic */ void scheduleNotification$default(NotificationScheduler notificationScheduler, ReminderType reminderType, Moment moment, String str, Iterable iterable, int i, Object obj) {
            // A non-null final argument throws. A mask of 12, for example, keeps the time and
            // passes null for message and actions.
            if (obj == null) {
                notificationScheduler.scheduleNotification(reminderType, (i & 2) != 0 ? null : moment, (i & 4) != 0 ? null : str, (i & 8) != 0 ? null : iterable);
                return;
            }
            throw new UnsupportedOperationException("Super calls with default arguments not supported in this target, function: scheduleNotification");
        }
    }
}
