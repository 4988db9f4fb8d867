/*
 * Wraps an AppLovin interstitial dialog as an AdBaseView and passes its SDK callbacks on to the
 * AdListener. A static initializer registers a factory under the vendor key for 45, and that
 * factory builds instances only for ad type 3. The constructor initializes the SDK muted, attaches
 * this object as all four of the dialog's listeners, and reports received or failed from the
 * dialog's current readiness. canShow then shows the dialog for the stored zone id.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;

import com.applovin.adview.AppLovinInterstitialAd;
import com.applovin.adview.AppLovinInterstitialAdDialog;
import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdAppLovin extends AdBaseView implements AppLovinAdClickListener, AppLovinAdDisplayListener, AppLovinAdLoadListener, AppLovinAdVideoPlaybackListener {

    /**
     * Holds the tag name the factory passes in, which is later given to show() as the zone.
     */
    private String zoneId;
    private final AppLovinInterstitialAdDialog interstitialDialog;

    static {
        // Runs once, when the class is initialized; the constructor is private, so instances come
        // only from this registered factory.
        AdManager.registerVendor(AdManager.getVendorKey(45), new AppLovinFactory());
    }

    private static class AppLovinFactory extends AdVendor {
        /**
         * Only type 3 is accepted; for any other type, createAdView returns null.
         */
        public boolean isSupported(int adType) {
            return adType == 3;
        }

        @Override
        public AdBaseView createAdView(int adType, String tagName, Bundle config, Activity activity, ViewGroup parent, AdListener listener) {
            return isSupported(adType) ? new AdAppLovin(adType, tagName, activity, listener) : null;
        }
    }

    private AdAppLovin(int adType, String zoneId, Activity activity, AdListener listener) {
        super(45, listener);

        this.zoneId = zoneId;

        //初始化 SDK
        AppLovinSdk.initializeSdk(activity.getApplicationContext());
        //静音
        AppLovinSdk.getInstance(activity).getSettings().setMuted(true);
        //初始化界面
        interstitialDialog = AppLovinInterstitialAd.create(AppLovinSdk.getInstance(activity), activity);
        interstitialDialog.setAdDisplayListener(this);
        interstitialDialog.setAdLoadListener(this);
        interstitialDialog.setAdClickListener(this);
        interstitialDialog.setAdVideoPlaybackListener(this);

        // Readiness is checked once, right after creation, so the listener hears received or
        // failed (code 0) before createAdView returns.
        if (interstitialDialog.isAdReadyToDisplay()) {
            if (this.listener != null) {
                this.listener.onAdReceived(this.adType);
            }
        } else {
            if (this.listener != null) {
                this.listener.onAdFailed(this.adType, 0);
            }
        }

    }

    @Override
    public boolean canShow() {
        boolean result = false;

        // canShow itself does the showing: true means show was called on a ready dialog, and false
        // means nothing was shown.
        if (interstitialDialog != null && interstitialDialog.isAdReadyToDisplay()) {
            interstitialDialog.show(zoneId);
            result = true;
        }

        return result;
    }

    @Override
    public boolean isReady() {
        return interstitialDialog != null && interstitialDialog.isAdReadyToDisplay();
    }

    @Override
    public void adDisplayed(AppLovinAd appLovinAd) {
        if (listener != null) {
            listener.onAdShown(adType);
        }
    }

    @Override
    public void adHidden(AppLovinAd appLovinAd) {
        if (listener != null) {
            // Always passes true as the second argument, whereas the reward variants pass whether
            // the ad was watched.
            listener.onAdStateChanged(adType, true);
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
        //do nothing
    }

    @Override
    public void failedToReceiveAd(int errorCode) {
        // The SDK error code is dropped and code 0 is always reported.
        if (listener != null) {
            listener.onAdFailed(adType, 0);
        }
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
