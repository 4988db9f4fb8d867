/*
 * Wraps a rewarded video ad for vendor key 62, built only for ad type 3. The static block
 * registers a factory with AdRegistry; the constructor splits the key, initializes the SDK,
 * attaches a listener that forwards load, start, close, click and both failure events to
 * mCallback, and then either reports an already-ready ad or starts a load. show plays the ad only
 * when isReady says it is available, and the lifecycle overrides pass resume, pause and destroy on
 * to the ad.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.bravovio.ad.AdEventCallback;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdProvider;
import com.bravovio.ad.AdRegistry;
import com.torvanix.api.AdError;
import com.torvanix.api.TorvaNixSDK;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoAd;
import com.torvanix.rewardvideo.api.TorvaNixRewardVideoListener;

public class AdTorvaNixReward extends AdProvider {

    private static final String tag = AdLog.getTag(AdTorvaNixReward.class);

    private TorvaNixRewardVideoAd rewardVideoAd;

    static {
        AdRegistry.register(AdRegistry.getVendorKey(62), new AdTorvaNixRewardFactory());
    }

    private static class AdTorvaNixRewardFactory extends AdFactory {

        @Override
        public AdProvider create(int adType, String key, Bundle params, Activity activity, ViewGroup container, AdEventCallback callback) {

            if (supports(adType)) {
                return new AdTorvaNixReward(adType, key, activity, callback);
            }

            return null;
        }

        public boolean supports(int adType) {
            return adType == 3;
        }
    }

    private AdTorvaNixReward(int adType, String key, Activity activity, AdEventCallback callback) {

        super(62, callback);

        AdLog.debug(tag, "AdTorvaNixReward: key = " + key);

        // With fewer than three parts, trailing empty ones dropped, rewardVideoAd stays null, so
        // isReady, show and the lifecycle overrides do nothing.
        String[] keys = key.split(",");
        if (keys.length < 3) {
            return;
        }

        String appId = keys[0];

        String appKey = keys[1];

        String unitId = keys[2];

        AdLog.debug(tag, "AdTorvaNixReward: appid = " + appId + " | appkey = " + appKey + " | rewardedvideoUnitId = " + unitId);

        // Called on every construction; this class keeps no once-only guard.
        TorvaNixSDK.a(activity.getApplicationContext(), appId, appKey);

        rewardVideoAd = new TorvaNixRewardVideoAd(activity, unitId);

        rewardVideoAd.a(new TorvaNixRewardVideoListener() {

            @Override
            public void a() {

                AdLog.debug(tag, "onRewardedVideoAdLoaded: ");

                if (mCallback != null) {
                    mCallback.onAdLoaded(mVendorId);
                }
            }

            @Override
            public void a(AdError adError) {

                AdLog.debug(tag, "onRewardedVideoAdFailed: code = " + adError.a() + " | desc = " + adError.b() + " | platformCode = " + adError.c() + " | platformMsg = " + adError.d());

                if (mCallback != null) {
                    // Load failure and the play failure below both report code 0, so mCallback
                    // cannot tell them apart by code.
                    mCallback.onAdFailed(mVendorId, 0);
                }
            }

            @Override
            public void b() {

                AdLog.debug(tag, "onRewardedVideoAdPlayStart: ");

                if (mCallback != null) {
                    mCallback.onAdShown(mVendorId);
                }
            }

            @Override
            public void c() {

                // Play end is only logged; no completion flag is kept, so the close event carries
                // no watched-or-not result.
                AdLog.debug(tag, "onRewardedVideoAdPlayEnd: ");
            }

            @Override
            public void b(AdError adError) {

                AdLog.debug(tag, "onRewardedVideoAdPlayFailed: code = " + adError.a() + " | desc = " + adError.b() + " | platformCode = " + adError.c() + " | platformMsg = " + adError.d());

                if (mCallback != null) {
                    mCallback.onAdFailed(mVendorId, 0);
                }
            }

            @Override
            public void a(boolean b) {

                // b is only logged; the close is forwarded without it.
                AdLog.debug(tag, "onRewardedVideoAdClosed: b = " + b);

                if (mCallback != null) {
                    mCallback.onAdClosed(mVendorId);
                }
            }

            @Override
            public void d() {

                AdLog.debug(tag, "onRewardedVideoAdPlayClicked: ");

                if (mCallback != null) {
                    mCallback.onAdClicked(mVendorId);
                }
            }
        });

        // An ad already available is reported at once with no new load; otherwise the load result
        // arrives through the listener's a().
        if (rewardVideoAd.b()) {
            if (mCallback != null) {
                mCallback.onAdLoaded(mVendorId);
            }
        } else {
            rewardVideoAd.a();
        }

    }

    @Override
    public boolean show() {

        if (isReady()) {

            // true means c() was called while ready, not that playback finished.
            rewardVideoAd.c();

            return true;
        }

        return false;
    }

    @Override
    public boolean isReady() {
        return null != rewardVideoAd && rewardVideoAd.b();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (rewardVideoAd != null) {
            // e() on resume and d() on pause follow the host lifecycle; both are skipped when the
            // constructor returned early.
            rewardVideoAd.e();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        if (rewardVideoAd != null) {
            rewardVideoAd.d();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (rewardVideoAd != null) {
            // f() runs after the base onDestroy; the field is not nulled, so isReady afterwards
            // depends on what b() returns.
            rewardVideoAd.f();
        }
    }
}
