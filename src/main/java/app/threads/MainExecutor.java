/*
 * Holds one lazily created LooperExecutor bound to the main looper, shared across the process.
 */
package app.threads;

import android.os.Looper;

public abstract class MainExecutor {
    private static volatile LooperExecutor instance=null;

    public static LooperExecutor getInstance() {
        // The volatile field lets later calls skip the lock; the second check inside stops two
        // racing threads from each creating one.
        if (instance==null) {
            synchronized (MainExecutor.class) {
                if (instance==null) {
                    instance=new LooperExecutor(Looper.getMainLooper());
                }
            }
        }
        return instance;
    }
}
