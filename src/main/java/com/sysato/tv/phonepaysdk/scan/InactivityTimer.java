package com.sysato.tv.phonepaysdk.scan;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Closes a scan screen that has read nothing for five minutes, so the camera isn't left running. */
public class InactivityTimer {
    private static final long DELAY_MS = 5 * 60 * 1000L;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable finish;

    public InactivityTimer(final Activity activity) {
        finish = new Runnable() {
            @Override
            public void run() {
                activity.finish();
            }
        };
        handler.postDelayed(finish, DELAY_MS);
    }

    public void close() {
        handler.removeCallbacks(finish);
    }
}
