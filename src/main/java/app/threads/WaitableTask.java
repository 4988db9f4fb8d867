package app.threads;

import android.os.Handler;
import android.os.SystemClock;

/**
 * A {@link Runnable} that provides a method to wait until the task has been executed.
 */
public final class WaitableTask implements Runnable {
    private final Runnable task;
    private boolean done;

    /**
     * The wrapped task runs at most once per post; done is never cleared, so each instance is
     * single-use.
     */
    public WaitableTask(final Runnable task) {
        this.task = task;
    }

    /**
     * {@link Handler#post(Runnable) Posts} this task on the given <code>handler</code> thread
     * queue, then waits until the task has been executed or the <code>timeout</code> is reached.
     *
     * @param handler   the handler the task should be posted to
     * @param timeoutMillis the timeout for maximum waiting time or &lt;= 0 for waiting forever
     * @return <code>true</code> if task has been executed or <code>false</code> if it could not be
     * posted via the <code>handler</code> or timeout was reached.
     */
    public boolean postAndWait(final Handler handler, final long timeoutMillis) {
        if (!handler.post(this))
            return false;
        // The deadline is fixed once before waiting, so wakeups without done being set and
        // swallowed interrupts only resume the wait and never extend it.
        synchronized (this) {
            if (timeoutMillis > 0) {
                // uptimeMillis is monotonic, so wall-clock changes cannot shorten or lengthen the
                // wait.
                final long expirationTime = SystemClock.uptimeMillis() + timeoutMillis;
                while (!done) {
                    final long delay = expirationTime - SystemClock.uptimeMillis();
                    if (delay <= 0)
                        return false;
                    try {
                        wait(delay);
                    } catch (InterruptedException ignore) {
                    }
                }
            } else {
                while (!done) {
                    try {
                        wait();
                    } catch (InterruptedException ignore) {
                    }
                }
            }
            return true;
        }
    }

    /**{@inheritDoc}*/
    @Override
    public void run() {
        try {
            task.run();
        } finally {
            // This is in finally, so waiters are released even if the task throws.
            synchronized (this) {
                done = true;
                notifyAll();
            }
        }
    }
}
