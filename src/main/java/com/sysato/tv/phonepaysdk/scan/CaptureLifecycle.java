package com.sysato.tv.phonepaysdk.scan;

import android.app.Activity;
import android.view.WindowManager;

/** A scan screen's life: the screen stays on while it scans; the caller's callback goes when it closes. */
public class CaptureLifecycle {
    private final Activity activity;

    public CaptureLifecycle(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onPause() {
        activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void onDestroy() {
        if (activity.isFinishing()) {
            ScanActionHandler.getInstance().setCallback(null);
        }
    }
}
