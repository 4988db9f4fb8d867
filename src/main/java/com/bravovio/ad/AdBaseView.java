/*
 * Base class for an ad view. It holds the ad type, the View and an AdListener, and gives every
 * lifecycle, permission and activity-result hook an empty default that subclasses override. close
 * reports the type to the listener as no longer active, and release drops the listener so that
 * later close calls report nothing.
 */
package com.bravovio.ad;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

public abstract class AdBaseView {
    protected final int adType;
    protected View view;
    protected AdListener listener;

    protected AdBaseView(int type, AdListener l) {
        adType = type;
        listener = l;
    }

    /**
     * Null-tolerant Bundle readers for subclasses: a null bundle, such as an absent saved state,
     * yields the given default, or null for the string reader.
     */
    protected static boolean getBundleBoolean(Bundle bundle, String key, boolean defaultValue) {
        if (bundle == null) return defaultValue;
        return bundle.getBoolean(key, defaultValue);
    }

    protected static int getBundleInt(Bundle bundle, String key, int defaultValue) {
        if (bundle == null) return defaultValue;
        return bundle.getInt(key, defaultValue);
    }

    protected static String getBundleString(Bundle bundle, String key) {
        if (bundle == null) return null;
        return bundle.getString(key);
    }

    public void close() {
        if (listener != null) {
            listener.onAdStateChanged(adType, false);
        }
    }

    protected void addToLayout(FrameLayout layout, Object extra) { }

    public final View getView() {
        return view;
    }

    protected Object getPayload() {
        return null;
    }

    /**
     * isReady and canShow both answer false unless a subclass overrides them.
     */
    public boolean isReady() {
        return false;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) { }

    public void onDestroy() { }

    public void onResume() {

    }

    public void onPermissionsResult(int requestCode, String[] permissions, int[] results) { }

    public void onStart() { }

    public void onStop() { }

    public void onPause() { }

    public void release() {
        listener = null;
    }

    public void onCreateView(Bundle savedInstanceState) {

    }

    public boolean canShow() {
        return false;
    }
}
