/*
 * Chooses the WorkScheduler by platform version. The JobScheduler-based one needs the context,
 * event store and config. Only the AlarmManager one also takes the clock, so the clock passed in
 * is unused from API 21 on.
 */
package app.transport;

import android.content.Context;
import android.os.Build;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.JobInfoScheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

/** Makes the work scheduler that {@link TransportRuntimeFactory} provides. */
final class TransportRuntimeModule {
    /**
     * Only the static factory method is used, so no instance is made.
     */
    private TransportRuntimeModule() {
    }

    /** JobScheduler from API 21 on, AlarmManager before. */
    static WorkScheduler provideRuntime(Context context, EventStore eventStore, SchedulerConfig config, Clock clock) {
        if (Build.VERSION.SDK_INT >= 21) {
            return new JobInfoScheduler(context, eventStore, config);
        }
        // Below API 21 the clock is passed to the AlarmManager-based scheduler along with the
        // config.
        return new AlarmManagerScheduler(context, eventStore, clock, config);
    }
}
