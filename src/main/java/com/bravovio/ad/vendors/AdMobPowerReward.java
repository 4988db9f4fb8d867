/*
 * Wraps a reward-style video ad for vendor key 51, built for ad types 3 and 4. The static block
 * registers a factory with AdManager; the constructor splits the key, sets up the SDK once for
 * this class, attaches a callback object that forwards events to the listener, and starts a load.
 * videoCompleted carries playback state from the callbacks to the close event, so the listener
 * learns at close whether the video was watched. canShow shows the ad only when isReady reports it
 * available.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.funheroic.core.api.b;
import com.funheroic.core.api.e;
import com.funheroic.video.b.a_2;
import com.funheroic.video.b.c;
import com.funheroic.video.b.d;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdMobPowerReward extends AdBaseView {

    private static final String tag = AdLog.tagFor(AdMobPowerReward.class);

    static {
        AdManager.registerVendor(AdManager.getVendorKey(51), new AdMobPowerRewardFactory());
    }

    private static class AdMobPowerRewardFactory extends AdVendor {


        @Override
        public AdBaseView createAdView(int adType, String key, Bundle params, Activity activity, ViewGroup container, AdListener callback) {

            if (supports(adType)) {
                return new AdMobPowerReward(adType, key, activity, callback);
            }

            return null;
        }

        public boolean supports(int adType) {
            // Both types 3 and 4 are accepted; any other type makes createAdView return null.
            return adType == 4 || adType == 3;
        }
    }

    private a_2 rewardAd;
    /** Set when the video has played to its end; tells at close whether it was watched. */
    private boolean videoCompleted;
    /**
     * Separate from the interstitial class's flag, so when both classes build ads each runs the
     * SDK setup calls once.
     */
    private static boolean sdkInitialized = false;

    private AdMobPowerReward(int adType, String key, Activity activity, AdListener callback) {

        super(51, callback);

        AdLog.logDebug(tag, "AdMobPowerReward: key = " + key);

        // With fewer than three comma parts the constructor returns before rewardAd is set, so
        // isReady stays false and canShow does nothing; trailing empty parts are dropped by split.
        String[] keys = key.split(",");
        if (keys.length < 3) {
            return;
        }

        String amp_application_id = keys[0];

        String amp_application_key = keys[1];

        String amp_reward_unitId = keys[2];

        if (!sdkInitialized) {

            e.a(activity.getApplicationContext(), 1);//是否可以改参数为Configuration.SCREEN_ORIENTATION_PORTRAIT
            e.a(activity, amp_application_id, amp_application_key);

            sdkInitialized = true;
        }

        rewardAd = new a_2(activity, amp_reward_unitId);

        // Only a(), b(), a(d), a(b) and d() reach the listener, as loaded, shown, closed, failed with
        // code 0, and clicked; c() records that the video played to its end. The other methods only log.
        rewardAd.a(new c() {

            @Override
            public void installedCallback() {

                AdLog.logDebug(tag, "installedCallback: ");
            }

            @Override
            public void a() {

                AdLog.logDebug(tag, "onAdLoaded: ");

                if (listener != null) {
                    listener.onAdReceived(AdMobPowerReward.this.adType);
                }
            }

            @Override
            public void b() {

                AdLog.logDebug(tag, "onAdVideoStart: ");

                // Cleared at each start so a flag left from an earlier play cannot count for this
                // one.
                videoCompleted = false;
                if (listener != null) {
                    listener.onAdShown(AdMobPowerReward.this.adType);
                }
            }

            @Override
            public void c() {

                AdLog.logDebug(tag, "onAdVideoComplete: ");
                videoCompleted = true;
            }

            @Override
            public void a(d closeInfo) {

                // closeInfo is only logged; the reported outcome rests on videoCompleted alone.
                AdLog.logDebug(tag, "onAdClose: isClosedByUser = " + closeInfo.b + " playStatus = " + closeInfo.a);

                if (listener != null) {
                    // Example: start then close before the end gives false; start, end, then close
                    // gives true.
                    listener.onAdStateChanged(AdMobPowerReward.this.adType, videoCompleted);
                }
            }

            @Override
            public void a(b error) {

                AdLog.logDebug(tag, "onAdError: " + error.b());

                if (listener != null) {
                    // The SDK error only goes to the log; the listener gets code 0 every time.
                    listener.onAdFailed(AdMobPowerReward.this.adType, 0);
                }
            }

            @Override
            public void d() {

                AdLog.logDebug(tag, "onAdClicked: ");

                if (listener != null) {
                    listener.onAdClosed(AdMobPowerReward.this.adType);
                }
            }

            @Override
            public void a(boolean b) {

                AdLog.logDebug(tag, "onADS2SCallback: b = " + b);
            }

            @Override
            public void e() {

                AdLog.logDebug(tag, "onVideoResume: ");
            }

            @Override
            public void f() {

                AdLog.logDebug(tag, "onVideoPause: ");
            }
        });

        // The callback object is attached before this load request, so the load's events are
        // routed to it.
        rewardAd.a();
    }

    @Override
    public boolean canShow() {

        if (isReady()) {

            // true means the show call was made while the ad was ready, not that it finished.
            rewardAd.c();

            return true;
        }

        return false;
    }

    @Override
    public boolean isReady() {
        return null != rewardAd && rewardAd.b();
    }
}
