/*
 * Wraps an AppLovin incentivized interstitial as an AdBaseView and passes its load, display, click
 * and reward callbacks on to the AdListener. A static initializer registers a factory under the
 * vendor key for 46 that builds instances only for ad type 3. The constructor initializes the SDK
 * muted and preloads. If an ad is already ready it reports received at once; otherwise a 10-second
 * main-thread timeout races against adReceived and failedToReceiveAd. canShow shows the ad with
 * this object in every listener role, and adHidden reports whether a verified reward arrived
 * during that showing.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinIncentivizedInterstitial;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

import java.util.Map;

public class AdAppLovinReward extends AdBaseView implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdRewardListener, AppLovinAdVideoPlaybackListener {

    private String zoneId;
    /**
     * Kept for show(), which needs an Activity at display time.
     */
    private Activity activity;
    private AppLovinIncentivizedInterstitial incentivizedAd;
    /** Set by the verified reward, cleared when a showing starts; tells at close whether it was watched to its end. */
    private boolean rewarded;
    /**
     * Bound to the main looper, so the timeout runs on the UI thread whichever thread builds this
     * object.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * One-shot task that runs only if adReceived or failedToReceiveAd has not cancelled it first.
     * It reports failure with code 0.
     */
    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onAdFailed(adType, 0);
            }
        }
    };

    static {
        // Runs once, on class initialization; because the constructor is private, this factory is
        // the only way to get an instance.
        AdManager.registerVendor(AdManager.getVendorKey(46), new AppLovinRewardFactory());
    }

    private static class AppLovinRewardFactory extends AdVendor {
        public boolean isSupported(int adType) {
            return adType == 3;
        }

        @Override
        public AdBaseView createAdView(int adType, String tagName, Bundle config, Activity activity, ViewGroup parent, AdListener listener) {
            return isSupported(adType) ? new AdAppLovinReward(adType, tagName, activity, listener) : null;
        }
    }

    private AdAppLovinReward(int adType, String zoneId, Activity activity, AdListener listener) {
        super(46, listener);

        this.activity = activity;
        this.zoneId = zoneId;

        //初始化 SDK
        AppLovinSdk.initializeSdk(activity.getApplicationContext());
        //静音
        AppLovinSdk.getInstance(activity).getSettings().setMuted(true);
        //初始化 激励视频
        incentivizedAd = AppLovinIncentivizedInterstitial.create(AppLovinSdk.getInstance(activity));
        // Preloading with this object as load listener means adReceived or failedToReceiveAd
        // report the outcome later.
        incentivizedAd.preload(this);
        // If an ad is already ready, received is reported synchronously, before the constructor
        // returns, and no timeout is posted.
        if (incentivizedAd.isAdReadyToDisplay()) {
            if (this.listener != null) {
                this.listener.onAdReceived(this.adType);
            }
        } else {
            // 10000 ms is 10 s; the timeout is posted only when the ad was not ready at
            // construction.
            handler.postDelayed(timeoutTask, 10000L);
        }

    }

    @Override
    public boolean canShow() {
        boolean result = false;

        // Showing happens inside canShow; true means show was called on a ready ad, and false
        // means nothing was shown.
        if (incentivizedAd != null && incentivizedAd.isAdReadyToDisplay()) {
            // Registers this object in all four listener roles, so the display, hide, click,
            // reward and playback callbacks below fire for this showing.
            incentivizedAd.show(activity, zoneId, this, this, this, this);
            result = true;
        }

        return result;
    }

    @Override
    public boolean isReady() {
        return incentivizedAd != null && incentivizedAd.isAdReadyToDisplay();
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        // Cleared at the start of each showing, so a reward from an earlier showing cannot carry
        // over into this one.
        rewarded = false;
        if (listener != null) {
            listener.onAdShown(adType);
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (listener != null) {
            // Example: if userRewardVerified ran before the close, true is reported; if the user
            // closed early with no verification, false is reported.
            listener.onAdStateChanged(adType, rewarded);
        }
    }

    @Override
    public void adClicked(AppLovinAd appLovinAd) {
        if (listener != null) {
            listener.onAdClosed(adType);
        }
    }

    @Override
    public void adReceived(AppLovinAd appLovinAd) {
        // Cancels the pending timeout, so success is not followed by a failure report.
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onAdReceived(adType);
        }
    }

    @Override
    public void failedToReceiveAd(int i) {
        // Cancels the timeout so the failure is reported once; the SDK code i is replaced by 0.
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onAdFailed(adType, 0);
        }
    }

    @Override
    public void userRewardVerified(AppLovinAd appLovinAd, Map<String, String> map) {
        // This is the only reward callback that changes state; over-quota, rejected, failed
        // validation and declined all leave rewarded unchanged.
        rewarded = true;
    }

    @Override
    public void userOverQuota(AppLovinAd appLovinAd, Map<String, String> map) {
        //do nothing
    }

    @Override
    public void userRewardRejected(AppLovinAd appLovinAd, Map<String, String> map) {
        //do nothing
    }

    @Override
    public void validationRequestFailed(AppLovinAd appLovinAd, int i) {
        //do nothing
    }

    @Override
    public void userDeclinedToViewAd(AppLovinAd appLovinAd) {
        //do nothing
    }

    @Override
    public void videoPlaybackBegan(AppLovinAd appLovinAd) {
        //do nothing
    }

    @Override
    public void videoPlaybackEnded(AppLovinAd appLovinAd, double percentViewed, boolean isFullyWatched) {
        //do nothing
    }
}
