// Stand-in for the mediation SDK's entry point (com.mitavio.sdk.OmAds): init succeeds on the main looper, then the
// ad types asked for are preloaded (a rewarded video becomes ready); from init on it follows the app's resumed
// activity, which is where its ads show.
package com.mitavio.sdk;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.video.RewardedVideoAd;

public final class OmAds {
    public enum AD_TYPE { REWARDED_VIDEO }

    /** The activity the SDK's ads show over. */
    public static Activity activity;

    /** The settings of the last init, null before one. */
    public static InitConfiguration configuration;

    private OmAds() {
    }

    public static void init(Activity activity, InitConfiguration configuration, InitCallback callback) {
        OmAds.activity = activity;
        OmAds.configuration = configuration;
        activity.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle state) { }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { OmAds.activity = a; }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle state) { }
            @Override public void onActivityDestroyed(Activity a) { }
        });
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(callback::onSuccess);
        if (configuration.preloads(AD_TYPE.REWARDED_VIDEO)) {
            handler.post(RewardedVideoAd::preload);
        }
    }

    public static void onResume(Activity activity) {
        OmAds.activity = activity;
    }

    public static void onPause(Activity activity) {
    }
}
