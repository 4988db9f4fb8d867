// Stand-in for the mediation SDK's activity tracker: takes the calls; the SDK stand-in's ads follow the resumed
// activity through OmAds (init, onResume), so nothing here keeps the activity.
package com.mitavio.sdk.utils.lifecycle;

import android.app.Activity;

public final class ActLifecycle {
    private static final ActLifecycle INSTANCE = new ActLifecycle();

    public static ActLifecycle getInstance() {
        return INSTANCE;
    }

    public void init() {
    }

    public void setActivity(Activity activity) {
    }
}
