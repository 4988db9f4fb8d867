/*
 * Shows one TopOn (AnyThink) rewarded video for slot type 3. The constructor initialises the SDK
 * with fixed ids and either reports an ad that is already loaded or starts a load, and canShow
 * plays it on the stored activity. A single static listener relays SDK events to a static
 * AdListener and provider id, so every instance reports through the listener of the most recently
 * constructed instance. The reward flag is cleared when playback starts, set by onReward and
 * passed on when the ad closes.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.anythink.core.api.ATAdInfo;
import com.anythink.core.api.ATSDK;
import com.anythink.core.api.AdError;
import com.anythink.rewardvideo.api.ATRewardVideoAd;
import com.anythink.rewardvideo.api.ATRewardVideoListener;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdToponReward extends AdBaseView {

    private ATRewardVideoAd rewardVideoAd;
    /**
     * A static flag shared by all instances. It reflects only the latest playback.
     */
    private static boolean rewarded;
    private static int providerId;
    /**
     * Static and overwritten by each constructor call, so SDK events reach only the listener given
     * to the latest instance of type 3.
     */
    private static AdListener listener2;
    private Activity activity;

    protected AdToponReward(String key, Bundle bundle, Activity activity, AdListener listener, int type) {
        // 74 matches the vendor number used in the static registration below.
        super(74, listener);
        // built-in ids are used instead of the passed key: appId,appKey,rewardedVideoUnitId
        String keyEx = "YOUR_APP_ID,YOUR_APP_KEY,YOUR_REWARDED_VIDEO_UNIT_ID";
        String[] split = keyEx.split(",");
        if (split.length < 3)
            return;
        // Any type other than 3 returns before any field is set, so rewardVideoAd stays null and
        // isReady is false.
        if (type != 3)
            return;

        this.activity = activity;
        providerId = 74;
        this.listener2 = listener;
        String appId = split[0];
        String appKey = split[1];
        String rewardedvideoUnitId = split[2];
        ATSDK.init(activity.getApplicationContext(), appId, appKey);

        AdLog.logDebug("AdToponReward", "AdToponReward: appid = " + appId + " | rewardedvideoUnitId = " + rewardedvideoUnitId);
        rewardVideoAd = new ATRewardVideoAd(activity, rewardedvideoUnitId);
        // All instances share the same static listener object, so its callbacks cannot tell which
        // instance triggered them.
        rewardVideoAd.setAdListener(rewardListener);
        // If an ad is already loaded, it is reported straight away through this instance's
        // listener and no new load is started.
        if (rewardVideoAd.isAdReady()) {
            if (this.listener != null)
                this.listener.onAdReceived(providerId);
        } else {
            rewardVideoAd.load();
        }
    }

    static void setRewarded(boolean rewardeded) {
        rewarded = rewardeded;
    }

    static boolean isRewarded() {
        return rewarded;
    }

    static AdListener getListener() {
        return listener2;
    }

    static int getProviderId() {
        return providerId;
    }

    @Override
    public boolean isReady() {
        return rewardVideoAd!=null && rewardVideoAd.isAdReady();
    }

    @Override
    public boolean canShow() {
        // When an ad is ready, it is shown on the activity kept from construction and the method
        // returns true. Otherwise it returns false without showing anything.
        if (isReady()) {
            rewardVideoAd.show(activity);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void release() {
        super.release();
        // Only the instance references are dropped. The static listener, provider id and reward
        // flag keep their values.
        if (rewardVideoAd != null) {
            rewardVideoAd = null;
            activity = null;
        }
    }

    private static ATRewardVideoListener rewardListener = new ATRewardVideoListener() {
        @Override
        public void onRewardedVideoAdLoaded() {
            AdLog.logDebug("AdToponReward", "onRewardedVideoAdLoaded: " + getListener());
            if (getListener() != null)
                getListener().onAdReceived(providerId);
        }

        @Override
        public void onRewardedVideoAdFailed(AdError adError) {
            AdLog.logDebug("AdToponReward", "onRewardedVideoAdFailed: code = " + adError.getCode() + " | desc = " + adError.getDesc()
                    + " | platformCode = " + adError.getPlatformCode() + " | platformMsg = " + adError.getPlatformMSG());
            if (getListener() != null)
                getListener().onAdFailed(providerId, 0);
        }

        @Override
        public void onRewardedVideoAdPlayStart(ATAdInfo entity) {
            AdLog.logDebug("AdToponReward", "onRewardedVideoAdPlayStart: " + getListener());
            // Clearing the flag here stops a reward from an earlier playback from carrying over to
            // this one.
            setRewarded(false);
            if (getListener() != null)
                getListener().onAdShown(providerId);
        }

        @Override
        public void onRewardedVideoAdPlayEnd(ATAdInfo entity) {
            AdLog.logDebug("AdToponReward", "onRewardedVideoAdPlayEnd: " + getListener());
        }

        @Override
        public void onRewardedVideoAdPlayFailed(AdError adError, ATAdInfo entity) {
            AdLog.logDebug("AdToponReward", "onRewardedVideoAdPlayFailed: code = " + adError.getCode() + " | desc = " + adError.getDesc()
                    + " | platformCode = " + adError.getPlatformCode() + " | platformMsg = " + adError.getPlatformMSG());
            if (getListener() != null)
                getListener().onAdFailed(providerId, 0);
        }

        @Override
        public void onRewardedVideoAdClosed(ATAdInfo entity) {
            AdLog.logDebug("AdToponReward", "onRewardedVideoAdClosed: ");
            // The flag is true only if onReward fired between the start of playback and closing.
            // For example, closing before onReward reports false.
            if (getListener() != null)
                getListener().onAdStateChanged(providerId, isRewarded());
        }

        @Override
        public void onRewardedVideoAdPlayClicked(ATAdInfo entity) {
            AdLog.logDebug("AdToponReward", "onRewardedVideoAdPlayClicked: " + getListener());
            // A click during playback is reported to the listener through onAdClosed.
            if (getListener() != null)
                getListener().onAdClosed(providerId);
        }

        @Override
        public void onReward(ATAdInfo entity) {
            AdLog.logDebug("AdToponReward", "onReward: ");
            setRewarded(true);
        }
    };

    private static class AdToponRewardFactory extends AdVendor {
        @Override
        public AdBaseView createAdView(int type, String key, Bundle bundle, Activity activity, ViewGroup viewGroup, AdListener listener) {
            // Unsupported types return null, so through this factory the constructor only receives
            // type 3.
            if (!isSupportedType(type))
                return null;

            return new AdToponReward(key, bundle, activity, listener, type);
        }

        public boolean isSupportedType(int type) {
            return type == 3;
        }
    }

    static {
        // Registration happens when the class is initialised, under the vendor key for 74.
        AdManager.registerVendor(AdManager.getVendorKey(74), new AdToponRewardFactory());
    }
}
