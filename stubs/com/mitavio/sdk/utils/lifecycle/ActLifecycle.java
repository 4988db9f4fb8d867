// Stand-in for the mediation SDK's activity tracker: keeps the activity the SDK last was handed.
package com.mitavio.sdk.utils.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

public final class ActLifecycle {
    private static final ActLifecycle INSTANCE = new ActLifecycle();
    private WeakReference<Activity> activity = new WeakReference<>(null);

    public static ActLifecycle getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void setActivity(Activity activity) {
        this.activity = new WeakReference<>(activity);
    }
}
