package app.transport;

import b4.h_2;
import d4.i_2;
import d4.o_2;
import d4.t_2;
import e4.k_2;
import l4.v_2;
import n4.b_2;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

/**
 * Looks up a backend for each event off the caller's thread, then hands persistence to the job
 * scheduler.
 */
public class DefaultScheduler implements EventDispatcher {
    /**
     * The logger uses t_2's class name, not this class's name.
     */
    private static final Logger LOG = Logger.getLogger(t_2.class.getName());
    private final Executor executor;
    private final e4.d_2 backendRegistry;
    private final v_2 eventStore;
    private final m4.d_2 clock;
    private final b_2 jobScheduler;

    public DefaultScheduler(
            Executor executor,
            e4.d_2 backendRegistry,
            v_2 eventStore,
            m4.d_2 clock,
            b_2 jobScheduler
    ) {
        this.executor = executor;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.clock = clock;
        this.jobScheduler = jobScheduler;
    }

    @Override
    public void dispatch(
            final o_2 transportContext,
            final i_2 transportEvent,
            final h_2 transportCallback) {
        // Returns at once. The lookup, the decoration and every callback run on the executor.
        executor.execute(
                () -> {
                    scheduleEvent(transportContext, transportCallback, transportEvent);
                });
    }

    private void scheduleEvent(
            final o_2 context,
            h_2 callback,
            final i_2 input
    ) {
        try {
            k_2 backend = backendRegistry.a(context.b());
            if (backend == null) {
                String message =
                        String.format("Transport backend '%s' is not registered", context.b());
                LOG.warning(message);
                // An unregistered backend is reported through the callback, not thrown.
                callback.a(new IllegalArgumentException(message));
            } else {
                final i_2 decoratedEvent = backend.b(input);
                // Persisting is deferred to jobScheduler.c. The success callback follows the
                // hand-off.
                jobScheduler.c(() -> persistAndSchedule(context, decoratedEvent));
                callback.a(null);
            }
        } catch (Exception e) {
            // Exceptions from the lookup or decoration also reach the callback.
            LOG.warning("Error scheduling event " + e.getMessage());
            callback.a(e);
        }
    }

    /**
     * Returns null only so that it fits the value-returning block that jobScheduler.c takes.
     */
    private Object persistAndSchedule(final o_2 context, final i_2 event) {
        clock.c0(context, event);
        eventStore.b(context, 1);
        return null;
    }
}
