package com.bravovio.analytics;

import android.app.Activity;

import app.track.PageTracker;

/**
 * Page tracking of the old community screens: a screen that comes up is recorded by the app's
 * page tracker under its class name.
 */
public final class EventTracker {
    private EventTracker() {
    }

    public static void onActivityResume(Activity activity) {
        PageTracker.getInstance(activity).trackPage(activity.getClass().getSimpleName());
    }

    /** The page tracker records pages as they come up; a pause adds nothing to it. */
    public static void onActivityPause(Activity activity) {
    }
}
