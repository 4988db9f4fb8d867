/*
 * Runs AsyncTasks on one shared thread pool instead of the platform default. The pool keeps 5 core
 * threads, adds threads up to 128 only once its 10-slot queue is full, and ends idle extra threads
 * after one second. Threads are named "AsyncTask #n", with n counting from 1.
 */
package task;

import android.os.AsyncTask;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public abstract class TaskExecutor {
    private static class NamedThreadFactory implements ThreadFactory {
        private final AtomicInteger threadCount;

        private NamedThreadFactory() {
            this.threadCount = new AtomicInteger(1);
        }

        public Thread newThread(Runnable r) {
            return new Thread(r, "AsyncTask #" + threadCount.getAndIncrement());
        }
    }

    private static final ThreadPoolExecutor executor;
    private static final ThreadFactory threadFactory;
    private static final TimeUnit keepAliveUnit;
    private static final BlockingQueue workQueue;

    static {
        workQueue = new LinkedBlockingQueue(10);
        keepAliveUnit = TimeUnit.SECONDS;
        threadFactory = new NamedThreadFactory();
        // With 5 busy threads, the next 10 tasks wait in the queue and the 16th starts a sixth
        // thread. Past 128 threads and a full queue, the default policy throws
        // RejectedExecutionException.
        executor = new ThreadPoolExecutor(5, 128, 1, keepAliveUnit, workQueue, threadFactory);
    }	

    /**
     * Returns the same task so calls can chain; AsyncTask refuses a task that has already been
     * started.
     */
    public static AsyncTask execute(AsyncTask task, Object... args) {
    	task.executeOnExecutor(executor, args);
        return task;
    }
}
