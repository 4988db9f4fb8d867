package com.bravovio.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

import app.context.AppContext;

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

    /** A tap on an old community control: an analytics event with the name of what was tapped. */
    public static void onEvent(String event, String value) {
        Bundle params = new Bundle();
        params.putString("value", value);
        FirebaseAnalytics.getInstance(AppContext.getApplication()).logEvent(event, params);
    }
}
