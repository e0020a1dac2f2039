package app.transport;

import g4.b_2;
import l4.v_2;
import q9.a_2;

import java.util.concurrent.Executor;

/**
 * Provider for DefaultScheduler. Each get() asks every provider again and builds a new scheduler,
 * with no caching.
 */
public final class DefaultSchedulerFactory implements b_2<DefaultScheduler> {
    private final a_2<Executor> executorProvider;
    private final a_2<e4.d_2> backendRegistryProvider;
    private final a_2<v_2> eventStoreProvider;
    private final a_2<m4.d_2> clockProvider;
    private final a_2<n4.b_2> jobSchedulerProvider;

    public DefaultSchedulerFactory(a_2<Executor> executorProvider, a_2<e4.d_2> backendRegistryProvider, a_2<v_2> eventStoreProvider, a_2<m4.d_2> clockProvider, a_2<n4.b_2> jobSchedulerProvider) {
        this.executorProvider = executorProvider;
        this.backendRegistryProvider = backendRegistryProvider;
        this.eventStoreProvider = eventStoreProvider;
        this.clockProvider = clockProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
    }

    @Override
    public DefaultScheduler get() {
        // Providers are read in constructor order, which is the argument order newInstance
        // expects.
        return newInstance(this.executorProvider.get(), this.backendRegistryProvider.get(), this.eventStoreProvider.get(), this.clockProvider.get(), this.jobSchedulerProvider.get());
    }

    public static DefaultSchedulerFactory create(a_2<Executor> executor, a_2<e4.d_2> backendRegistry, a_2<v_2> eventStore, a_2<m4.d_2> clock, a_2<n4.b_2> jobScheduler) {
        return new DefaultSchedulerFactory(executor, backendRegistry, eventStore, clock, jobScheduler);
    }

    /**
     * Static form so callers can build a scheduler from plain values without providers.
     */
    public static DefaultScheduler newInstance(Executor executor, e4.d_2 backendRegistry, v_2 eventStore, m4.d_2 clock, n4.b_2 jobScheduler) {
        return new DefaultScheduler(executor, backendRegistry, eventStore, clock, jobScheduler);
    }
}
