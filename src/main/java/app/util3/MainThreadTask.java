/*
 * Lets subclasses report progress from any thread; notifyProgress hands each onProgress call to
 * one main-looper executor shared by every instance.
 */
package app.util3;

import android.os.Looper;

import app.threads.LooperExecutor;

public abstract class MainThreadTask {
    private static final LooperExecutor mainHandler = new LooperExecutor(Looper.getMainLooper());

    protected abstract void onProgress(Integer... numArr);

    protected void notifyProgress(final Integer... numArr) {
        mainHandler.runOrPost(new Runnable() {
            @Override
            public void run() {
                MainThreadTask.this.onProgress(numArr);
            }
        });
    }
}
