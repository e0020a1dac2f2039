package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

/** Makes the scheduler configuration that {@link JobSchedulingModuleFactory} provides. */
final class JobSchedulingModule {
    private JobSchedulingModule() {
    }

    /** The runtime's default delays and constraints, timed by the given clock. */
    static SchedulerConfig createJobScheduler(Clock clock) {
        return SchedulerConfig.getDefault(clock);
    }
}
