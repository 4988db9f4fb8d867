/*
 * Builds, once per process, the executors Task2 uses: a cached pool for background work and a
 * depth-limited executor for continuations. The pool comes from AndroidExecutors when the
 * java.runtime.name property contains android, otherwise it is a plain cached thread pool. Task2
 * reads both through the static getters.
 */
package app.tasks;

import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

final class TaskExecutors {
    /**
     * Created eagerly when the class initialises, so every getter returns the same executors.
     */
    private static final TaskExecutors instance = new TaskExecutors();
    private final ExecutorService cachedExecutor;
    private final Executor sequentialExecutor;
    private final ScheduledExecutorService scheduledExecutor;

    // Runs commands inline until the per-thread nesting depth exceeds 15, then hands them to the cached pool.
    private static class DepthLimitedExecutor implements Executor {
        /**
         * Per-thread nesting count; a missing value counts as zero.
         */
        private ThreadLocal depth = new ThreadLocal();

        private int decrementDepth() {
            Integer num = (Integer) this.depth.get();
            if (num == null) {
                num = Integer.valueOf(0);
            }

            int i = num.intValue() - 1;
            // The entry is removed at zero so an idle thread keeps no stored count.
            if (i == 0) {
                this.depth.remove();
            } else {
                this.depth.set(Integer.valueOf(i));
            }

            return i;
        }

        private int incrementDepth() {
            Integer num = (Integer) this.depth.get();
            if (num == null) {
                num = Integer.valueOf(0);
            }

            int i = num.intValue() + 1;
            this.depth.set(Integer.valueOf(i));
            return i;
        }

        public void execute(final Runnable command) {
            // The outermost call gets 1, so nesting levels 1 through 15 run on the caller's thread
            // and the 16th goes to the cached pool, where it runs on a pool thread whose own count
            // starts again.
            int incrementDepth = incrementDepth();
            try {
                if (incrementDepth <= 15) {
                    command.run();
                } else {
                    TaskExecutors.getCachedExecutor().execute(command);
                }
            } finally {
                // Runs even when the command throws, so the count always unwinds; otherwise it
                // would keep rising and push later calls to the pool.
                decrementDepth();
            }
        }
    }

    private TaskExecutors() {
        this.cachedExecutor = !isAndroid() ? Executors.newCachedThreadPool() : AndroidExecutors.newBackgroundExecutor();
        this.scheduledExecutor = Executors.newSingleThreadScheduledExecutor();
        this.sequentialExecutor = new DepthLimitedExecutor();
    }

    public static ExecutorService getCachedExecutor() {
        return instance.cachedExecutor;
    }

    static Executor getSequentialExecutor() {
        return instance.sequentialExecutor;
    }

    private static boolean isAndroid() {
        // A missing property is treated as a non-Android runtime.
        String property = System.getProperty("java.runtime.name");
        if (property == null) {
            return false;
        }
        // Locale.US keeps the lowercasing independent of the device's default locale.
        return property.toLowerCase(Locale.US).contains("android");
    }
}
