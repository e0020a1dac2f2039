package app.transport;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.c_2;

import g4.b_2;
import q9.a_2;

/**
 * Supplies c_2 from the module each time get() is called.
 */
public final class JobSchedulingModuleFactory implements b_2<c_2> {
    private final a_2<o4.a_2> moduleProvider;

    public JobSchedulingModuleFactory(a_2<o4.a_2> moduleProvider) {
        this.moduleProvider = moduleProvider;
    }

    @Override
    public c_2 get() {
        return provideJobScheduler(this.moduleProvider.get());
    }

    public static JobSchedulingModuleFactory create(a_2<o4.a_2> module) {
        return new JobSchedulingModuleFactory(module);
    }

    public static c_2 provideJobScheduler(o4.a_2 module) {
        // A null from createJobScheduler is passed to g4.d_2.c with the non-null message.
        return g4.d_2.c(JobSchedulingModule.createJobScheduler(module), "Cannot return null from a non-@Nullable @Provides method");
    }
}
