/*
 * Dagger-style factory for DefaultScheduler. It stores five providers and, on each get(), pulls
 * one value from every provider in constructor order and builds a fresh DefaultScheduler through
 * newInstance. create is the static entry point for wiring the providers, and newInstance builds
 * directly from values that are already resolved.
 */
package app.transport;

import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.dagger.internal.Factory;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import javax.inject.Provider;

import java.util.concurrent.Executor;

public final class DefaultSchedulerFactory implements Factory<DefaultScheduler> {
    private final Provider<Executor> executorProvider;
    private final Provider<BackendRegistry> backendRegistryProvider;
    private final Provider<WorkScheduler> eventStoreProvider;
    private final Provider<EventStore> clockProvider;
    private final Provider<SynchronizationGuard> jobSchedulerProvider;

    public DefaultSchedulerFactory(Provider<Executor> executorProvider, Provider<BackendRegistry> backendRegistryProvider, Provider<WorkScheduler> eventStoreProvider, Provider<EventStore> clockProvider, Provider<SynchronizationGuard> jobSchedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.clockProvider = clockProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
    }

    @Override
    public DefaultScheduler get() {
        // Nothing is cached here; each call asks every provider again, so whether dependencies are
        // shared depends on the providers themselves.
        return newInstance(this.executorProvider.get(), this.backendRegistryProvider.get(), this.eventStoreProvider.get(), this.clockProvider.get(), this.jobSchedulerProvider.get());
    }

    public static DefaultSchedulerFactory create(Provider<Executor> executor, Provider<BackendRegistry> backendRegistry, Provider<WorkScheduler> eventStore, Provider<EventStore> clock, Provider<SynchronizationGuard> jobScheduler) {
        return new DefaultSchedulerFactory(executor, backendRegistry, eventStore, clock, jobScheduler);
    }

    /**
     * Arguments go straight to the DefaultScheduler constructor in the same order; since all five
     * parameter types differ, swapping two of them would not compile.
     */
    public static DefaultScheduler newInstance(Executor executor, BackendRegistry backendRegistry, WorkScheduler eventStore, EventStore clock, SynchronizationGuard jobScheduler) {
        return new DefaultScheduler(executor, backendRegistry, eventStore, clock, jobScheduler);
    }
}
