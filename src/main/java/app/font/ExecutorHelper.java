package app.font;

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

import coreutil.ResultListener;

/**
 * Helper class with common code for running work on ThreadPoolExecutor instances
 * and delivering results through a Handler.
 */
class ExecutorHelper {

    /** Creates a single-thread pool whose thread has the given name and priority. */
    static ThreadPoolExecutor createThreadPool(String threadPrefix, int priority, int threadTTL_ms) {
        PriorityThreadFactory thread_factory = new PriorityThreadFactory(threadPrefix, priority);

        // The pool has core size 0, max size 1 and an unbounded queue, so at most one thread runs
        // tasks, in submission order. Submissions are never rejected because the queue is full.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(0, 1, threadTTL_ms, TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(), thread_factory);
        // allowCoreThreadTimeOut needs a keep-alive above zero, so threadTTL_ms must be > 0 or
        // this throws IllegalArgumentException. The idle thread ends after threadTTL_ms.
        executor.allowCoreThreadTimeOut(true); // eliminate thread pool once it is not being used

        return executor;
    }

    /**
     * Executes the given {@code callable} within the Executor and calls the callback
     * with its return value on the handler's thread.  Caution should be taken when
     * interacting with any shared resources used within the callable.
     *
     * @param executor The executor to run the callable within.
     * @param callable The callable to run.
     * @param callback The callback to call with the return value.
     */
    static <T> void executeAsync(Executor executor, Callable<T> callable, ResultListener<T> callback) {
        Handler handler = HandlerProvider.create();
        executor.execute(new CallbackRunnable<>(handler, callable, callback));
    }

    /**
     * Runs the provided callable on a thread with the provided timeout.
     *
     * @param pool the pool to run on
     * @param callable the callable to execute
     * @param timeout_ms the timeout, in ms
     * @return result provided by callable
     * @throws InterruptedException if interrupted or timed out
     */
    static <T> T runWithTimeout(ExecutorService pool, Callable<T> callable, int timeout_ms) throws InterruptedException {
        Future<T> future = pool.submit(callable);
        try {
            // On timeout the future is not cancelled. The callable keeps running and can hold the
            // pool's single thread.
            return future.get(timeout_ms, TimeUnit.MILLISECONDS);
        } catch (final ExecutionException e) {
            // A failure inside the callable reaches the caller as an unchecked RuntimeException
            // that wraps the ExecutionException.
            throw new RuntimeException(e); // threw an exception during execution
        } catch (InterruptedException e) {
            throw e; // if interrupted, re-throw
        } catch (TimeoutException e) {
            // Callers see a timeout as an InterruptedException with the message "timeout", the
            // same type as a real interrupt.
            throw new InterruptedException("timeout"); // signal a timeout
        }
    }

    /**
     * Helper {@link Callable} wrapper that posts the return value through the handler.
     */
    private static class CallbackRunnable<T> implements Runnable {
        private Handler handler;
        private Callable<T> callable;
        private ResultListener<T> callback;

        CallbackRunnable(Handler handler, Callable<T> callable, ResultListener<T> callback) {
            this.callable = callable;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            // An exception from the callable is swallowed and leaves r as null. The listener then
            // gets null, the same value as a callable that returned null.
            T r = null;
            try {
                r = callable.call();
            }
            catch(Exception e) {
                // ignore
            }

            final T result = r;
            final ResultListener<T> listener = callback;
            // The listener runs on the handler's thread, never on the pool thread.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    listener.accept(result);
                }
            });
        }
    }

    /**
     * A trivial thread factory that creates a named thread and
     * sets the thread priority.
     */
    private static class PriorityThreadFactory implements ThreadFactory {

        private String threadName;
        private int priority;

        PriorityThreadFactory(String threadName, int priority) {
            this.threadName = threadName;
            this.priority = priority;
        }

        @Override
        public Thread newThread(Runnable r) {
            // Every thread from this factory gets the same name.
            return new PriorityThread(r, threadName, priority);
        }

        /**
         * Thread which sets its priority before running the {@link Runnable}.
         */
        private static class PriorityThread extends Thread {
            private final int priority;

            PriorityThread(Runnable r, String name, int priority) {
                super(r, name);
                this.priority = priority;
            }

            @Override
            public void run() {
                // Process.setThreadPriority(int) applies to the calling thread, so it has to run
                // here inside the new thread, before the Runnable.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        }
    }

}
