/*
 * Adapts an Android Handler into an Executor: each task passed to execute is posted to that
 * handler's queue and runs on its Looper thread.
 */
package app.compat;

import android.os.Handler;

import java.util.concurrent.Executor;
import java.util.concurrent.RejectedExecutionException;

import androidx.core.util.Preconditions;

public final class Executors2 {
    public static Executor fromHandler(final Handler h) {
        return new HandlerExecutor(h);
    }

    private static class HandlerExecutor implements Executor {
        private final Handler handler;

        HandlerExecutor(final Handler handler) {
            this.handler = Preconditions.checkNotNull(handler);
        }

        @Override
        public void execute(final Runnable command) {
            // post returns false when the message cannot be queued, for example while the Looper
            // is quitting.
            if (!handler.post(Preconditions.checkNotNull(command))) {
                throw new RejectedExecutionException(handler + " is shutting down");
            }
        }
    };
}
