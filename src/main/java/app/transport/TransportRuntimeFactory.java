package app.transport;

import android.content.Context;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import g4.b_2;
import l4.v_2;
import q9.a_2;

/**
 * Supplies v_2 by asking each of the four providers on every get(), with no caching.
 */
public final class TransportRuntimeFactory implements b_2<v_2> {
    private final a_2<Context> contextProvider;
    private final a_2<m4.d_2> clockProvider;
    private final a_2<c_2> jobSchedulerProvider;
    private final a_2<o4.a_2> uptimeProvider;

    public TransportRuntimeFactory(a_2<Context> contextProvider, a_2<m4.d_2> clockProvider, a_2<c_2> jobSchedulerProvider, a_2<o4.a_2> uptimeProvider) {
        this.contextProvider = contextProvider;
        this.clockProvider = clockProvider;
        this.jobSchedulerProvider = jobSchedulerProvider;
        this.uptimeProvider = uptimeProvider;
    }

    @Override
    public v_2 get() {
        // Provider order must match the parameter order of provideTransportRuntime.
        return provideTransportRuntime(this.contextProvider.get(), this.clockProvider.get(), this.jobSchedulerProvider.get(), this.uptimeProvider.get());
    }

    public static TransportRuntimeFactory create(a_2<Context> context, a_2<m4.d_2> clock, a_2<c_2> jobScheduler, a_2<o4.a_2> uptime) {
        return new TransportRuntimeFactory(context, clock, jobScheduler, uptime);
    }

    public static v_2 provideTransportRuntime(Context context, m4.d_2 clock, c_2 jobScheduler, o4.a_2 uptime) {
        // The runtime from TransportRuntimeModule is passed through g4.d_2.c with the non-null
        // message, as in the job scheduler factory.
        return g4.d_2.c(TransportRuntimeModule.provideRuntime(context, clock, jobScheduler, uptime), "Cannot return null from a non-@Nullable @Provides method");
    }
}
