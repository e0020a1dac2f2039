/*
 * Dagger-style factory that produces the WorkScheduler. get() pulls a Context, EventStore,
 * SchedulerConfig and Clock from its providers and hands them to provideTransportRuntime. That
 * method builds the value through TransportRuntimeModule.provideRuntime and refuses a null. The
 * SchedulerConfig type matches what JobSchedulingModuleFactory supplies, and the WorkScheduler
 * produced here matches the eventStore slot of DefaultSchedulerFactory.
 */
package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.dagger.internal.Preconditions;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.SchedulerConfig;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.time.Clock;

import javax.inject.Provider;

/**
 * Supplies the WorkScheduler by asking each of the four providers on every get(), with no caching.
 */
public final class TransportRuntimeFactory implements Factory<WorkScheduler> {
    private final Provider<Context> contextProvider;
    private final Provider<EventStore> clockProvider;
    private final Provider<SchedulerConfig> jobSchedulerProvider;
    private final Provider<Clock> uptimeProvider;

    public TransportRuntimeFactory(Provider<Context> contextProvider, Provider<EventStore> clockProvider, Provider<SchedulerConfig> jobSchedulerProvider, Provider<Clock> uptimeProvider) {
        this.contextProvider = contextProvider;
        this.clockProvider = clockProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
        this.uptimeProvider = uptimeProvider;
    }

    @Override
    public WorkScheduler get() {
        return provideTransportRuntime(this.contextProvider.get(), this.clockProvider.get(), this.jobSchedulerProvider.get(), this.uptimeProvider.get());
    }

    /**
     * Static entry point for wiring; it only stores the providers, so nothing is resolved until
     * get() is called.
     */
    public static TransportRuntimeFactory create(Provider<Context> context, Provider<EventStore> clock, Provider<SchedulerConfig> jobScheduler, Provider<Clock> uptime) {
        return new TransportRuntimeFactory(context, clock, jobScheduler, uptime);
    }

    /**
     * Also usable directly with resolved values; the argument order is Context, EventStore,
     * SchedulerConfig, Clock, the same order get() uses.
     */
    public static WorkScheduler provideTransportRuntime(Context context, EventStore clock, SchedulerConfig jobScheduler, Clock uptime) {
        // The runtime from TransportRuntimeModule is passed through Preconditions.checkNotNull with the non-null
        // message, as in the job scheduler factory.
        return Preconditions.checkNotNull(TransportRuntimeModule.provideRuntime(context, clock, jobScheduler, uptime), "Cannot return null from a non-@Nullable @Provides method");
    }
}
