package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.funheroic.core.api.b;
import com.funheroic.core.api.e;
import com.funheroic.video.b.a_2;
import com.funheroic.video.b.c;
import com.funheroic.video.b.d;
import com.bravovio.ad.AdEventCallback;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdProvider;
import com.bravovio.ad.AdRegistry;

/**
 * Rewarded provider registered as vendor 51 for ad types 3 and 4. Its key must read
 * "appId,appKey,unitId".
 */
public class AdMobPowerReward extends AdProvider {

    private static final String tag = AdLog.getTag(AdMobPowerReward.class);

    static {
        AdRegistry.register(AdRegistry.getVendorKey(51), new AdMobPowerRewardFactory());
    }

    private static class AdMobPowerRewardFactory extends AdFactory {


        @Override
        public AdProvider create(int adType, String key, Bundle params, Activity activity, ViewGroup container, AdEventCallback callback) {

            if (supports(adType)) {
                return new AdMobPowerReward(adType, key, activity, callback);
            }

            return null;
        }

        public boolean supports(int adType) {
            return adType == 4 || adType == 3;
        }
    }

    private a_2 rewardAd;
    private static boolean sdkInitialized = false;

    private AdMobPowerReward(int adType, String key, Activity activity, AdEventCallback callback) {

        super(51, callback);

        AdLog.debug(tag, "AdMobPowerReward: key = " + key);

        // With fewer than three parts, rewardAd stays null, isReady() is false and show() returns
        // false.
        String[] keys = key.split(",");
        if (keys.length < 3) {
            return;
        }

        String amp_application_id = keys[0];

        String amp_application_key = keys[1];

        String amp_reward_unitId = keys[2];

        // This static flag is separate from the one in AdMobPower, so the e.a calls run once per
        // class, not once per process.
        if (!sdkInitialized) {

            e.a(activity.getApplicationContext(), 1);//是否可以改参数为Configuration.SCREEN_ORIENTATION_PORTRAIT
            e.a(activity, amp_application_id, amp_application_key);

            sdkInitialized = true;
        }

        rewardAd = new a_2(activity, amp_reward_unitId);

        // Only a(), b(), a(d), a(b) and d() reach mCallback, as loaded, shown, closed, failed with
        // code 0, and clicked. The other methods only log.
        rewardAd.a(new c() {

            @Override
            public void installedCallback() {

                AdLog.debug(tag, "installedCallback: ");
            }

            @Override
            public void a() {

                AdLog.debug(tag, "onAdLoaded: ");

                if (mCallback != null) {
                    mCallback.onAdLoaded(mVendorId);
                }
            }

            @Override
            public void b() {

                AdLog.debug(tag, "onAdVideoStart: ");

                if (mCallback != null) {
                    mCallback.onAdShown(mVendorId);
                }
            }

            @Override
            public void c() {

                AdLog.debug(tag, "onAdVideoComplete: ");
            }

            @Override
            public void a(d closeInfo) {

                // closeInfo is read without a null check, so a null value would throw here.
                AdLog.debug(tag, "onAdClose: isClosedByUser = " + closeInfo.b + " playStatus = " + closeInfo.a);

                if (mCallback != null) {
                    mCallback.onAdClosed(mVendorId);
                }
            }

            @Override
            public void a(b error) {

                AdLog.debug(tag, "onAdError: " + error.b());

                if (mCallback != null) {
                    mCallback.onAdFailed(mVendorId, 0);
                }
            }

            @Override
            public void d() {

                AdLog.debug(tag, "onAdClicked: ");

                if (mCallback != null) {
                    mCallback.onAdClicked(mVendorId);
                }
            }

            @Override
            public void a(boolean b) {

                AdLog.debug(tag, "onADS2SCallback: b = " + b);
            }

            @Override
            public void e() {

                AdLog.debug(tag, "onVideoResume: ");
            }

            @Override
            public void f() {

                AdLog.debug(tag, "onVideoPause: ");
            }
        });

        // Called after the listener is set, so any callback raised during this call is received.
        rewardAd.a();
    }

    /**
     * Succeeds only when rewardAd.b() is true. rewardAd.c() is called only then.
     */
    @Override
    public boolean show() {

        if (isReady()) {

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
