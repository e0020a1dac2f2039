/*
 * Helpers for background work: a factory for a one-thread pool whose thread is named and runs at a
 * given Android process priority, and a runner that executes a Callable and delivers its result
 * through the handler from MainThreadHandler.getInstance(). A third helper does a blocking submit
 * with a timeout. CallbackTask does the call-then-post step, and NamedThreadFactory with
 * PriorityThread applies the name and priority.
 */
package app.fonts;

import android.os.Handler;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

class ExecutorHelper {
    static ThreadPoolExecutor createExecutor(String name, int priority, int keepAliveMs) {
        NamedThreadFactory threadFactory = new NamedThreadFactory(name, priority);
        // A core size of 0 with an unbounded queue means the pool never grows past one worker, so
        // tasks run one at a time in submission order.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, keepAliveMs, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), threadFactory);
        // ThreadPoolExecutor rejects this call with IllegalArgumentException unless keepAliveMs is
        // above zero.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    static <T> void executeWithCallback(Executor executor, Callable<T> callable, androidx.core.util.Consumer<T> resultCallback) {
        Handler handler = MainThreadHandler.getInstance();
        executor.execute(new ExecutorHelper.CallbackTask<T>(handler, callable, resultCallback));
    }

    /**
     * A failure inside the callable comes out as RuntimeException and a timeout as
     * InterruptedException("timeout"); the future is not cancelled when the timeout hits.
     */
    static <T> T submitWithTimeout(ExecutorService service, Callable<T> callable, int timeoutMs) throws InterruptedException {
        Future future = service.submit(callable);

        try {
            return (T)future.get((long)timeoutMs, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            throw new RuntimeException(e);
        } catch (InterruptedException e) {
            throw e;
        } catch (TimeoutException e) {
            throw new InterruptedException("timeout");
        }
    }

    private static class CallbackTask<T> implements Runnable {
        private androidx.core.util.Consumer<T> callback;
        private Callable<T> callable;
        private Handler handler;

        CallbackTask(Handler handler, Callable<T> callable, androidx.core.util.Consumer<T> callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            T result = null;

            try {
                result = this.callable.call();
            } catch (Exception e) {
                // a failed call is delivered as a null result
            }

            final androidx.core.util.Consumer<T> resultCallback = this.callback;
            final T value = result;
            // The callback always runs through handler.post on that handler's thread, with the
            // same null whether the call failed or returned null.
            this.handler.post(new Runnable() {
                @Override
                public void run() {
                    resultCallback.accept(value);
                }
            });
        }
    }

    private static class NamedThreadFactory implements ThreadFactory {
        private String threadName;
        private int threadPriority;

        NamedThreadFactory(String name, int priority) {
            this.threadName = name;
            this.threadPriority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            return new NamedThreadFactory.PriorityThread(r, this.threadName, this.threadPriority);
        }

        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable r, String name, int priority) {
                super(r, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // setThreadPriority without a thread id acts on the calling thread, so it has to
                // run here on the new thread rather than in the constructor.
                android.os.Process.setThreadPriority(this.priority);
                super.run();
            }
        }
    }
}
