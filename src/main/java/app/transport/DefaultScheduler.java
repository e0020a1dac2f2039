/*
 * Hands each transport event to the executor. The executor looks up the backend named by the
 * event's context and lets that backend decorate the event. Inside jobScheduler's critical section
 * it then persists the event through clock and asks eventStore to schedule work for that context.
 * The callback reports an unregistered backend as an IllegalArgumentException, a thrown exception
 * as itself, and success as null.
 */
package app.transport;

import com.google.android.datatransport.TransportScheduleCallback;
import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.TransportRuntime;
import com.google.android.datatransport.runtime.backends.BackendRegistry;
import com.google.android.datatransport.runtime.backends.TransportBackend;
import com.google.android.datatransport.runtime.scheduling.Scheduler;
import com.google.android.datatransport.runtime.scheduling.jobscheduling.WorkScheduler;
import com.google.android.datatransport.runtime.scheduling.persistence.EventStore;
import com.google.android.datatransport.runtime.synchronization.SynchronizationGuard;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

public class DefaultScheduler implements Scheduler {
    /**
     * The logger uses TransportRuntime's class name, not this class's name.
     */
    private static final Logger LOG = Logger.getLogger(TransportRuntime.class.getName());
    private final Executor executor;
    private final BackendRegistry backendRegistry;
    private final WorkScheduler eventStore;
    private final EventStore clock;
    private final SynchronizationGuard jobScheduler;

    public DefaultScheduler(
            Executor executor,
            BackendRegistry backendRegistry,
            WorkScheduler eventStore,
            EventStore clock,
            SynchronizationGuard jobScheduler
    ) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.clock = clock;
        this.jobScheduler = jobScheduler;
    }

    @Override
    public void schedule(
            final TransportContext transportContext,
            final EventInternal transportEvent,
            final TransportScheduleCallback transportCallback) {
        // schedule returns at once; the lookup, persistence and callback all run as an executor
        // task, so the callback can arrive after schedule has returned.
        executor.execute(
                () -> {
                    scheduleEvent(transportContext, transportCallback, transportEvent);
                });
    }

    private void scheduleEvent(
            final TransportContext context,
            TransportScheduleCallback callback,
            final EventInternal input
    ) {
        try {
            TransportBackend backend = backendRegistry.get(context.getBackendName());
            // A missing backend ends the attempt: nothing is persisted, and the callback receives
            // the error instead of an exception being thrown.
            if (backend == null) {
                String message =
                        String.format("Transport backend '%s' is not registered", context.getBackendName());
                LOG.warning(message);
                callback.onSchedule(new IllegalArgumentException(message));
            } else {
                final EventInternal decoratedEvent = backend.decorate(input);
                // Persisting is deferred to jobScheduler.runCriticalSection. The success callback follows the
                // hand-off.
                jobScheduler.runCriticalSection(() -> persistAndSchedule(context, decoratedEvent));
                // Reached only after runCriticalSection returns normally; if it throws, control
                // goes to the catch and the callback gets that exception instead.
                callback.onSchedule(null);
            }
        } catch (Exception e) {
            // Exceptions are not rethrown; the catch turns them into a callback error, so the
            // executor task ends normally.
            LOG.warning("Error scheduling event " + e.getMessage());
            callback.onSchedule(e);
        }
    }

    /**
     * Returns null only so that it fits the value-returning block that jobScheduler.runCriticalSection takes.
     */
    private Object persistAndSchedule(final TransportContext context, final EventInternal event) {
        // Both steps run inside the same critical section: persist first, then schedule with the
        // fixed value 1.
        clock.persist(context, event);
        eventStore.schedule(context, 1);
        return null;
    }
}
