/*
 * Dagger-style factory that turns a Clock provider into a SchedulerConfig. get() takes a Clock
 * from the provider and passes it to provideJobScheduler, which calls
 * JobSchedulingModule.createJobScheduler and rejects a null result.
 */
package app.transport;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

/**
 * Supplies the SchedulerConfig from the module each time get() is called.
 */
public final class JobSchedulingModuleFactory implements Factory<SchedulerConfig> {
    private final Provider<Clock> moduleProvider;

    public JobSchedulingModuleFactory(Provider<Clock> moduleProvider) {
        this.moduleProvider = moduleProvider;
    }

    @Override
    public SchedulerConfig get() {
        return provideJobScheduler(this.moduleProvider.get());
    }

    public static JobSchedulingModuleFactory create(Provider<Clock> module) {
        return new JobSchedulingModuleFactory(module);
    }

    /**
     * Static, so a caller holding a Clock can get the config without a factory instance;
     * checkNotNull throws a NullPointerException rather than returning null.
     */
    public static SchedulerConfig provideJobScheduler(Clock module) {
        // A null from createJobScheduler is passed to Preconditions.checkNotNull with the non-null message.
        return Preconditions.checkNotNull(JobSchedulingModule.createJobScheduler(module), "Cannot return null from a non-@Nullable @Provides method");
    }
}
