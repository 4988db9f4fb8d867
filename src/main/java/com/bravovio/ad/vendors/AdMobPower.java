/*
 * Builds an interstitial ad for the vendor registered under key 50, and only for ad type 4.
 * Loading the class runs the static block, which registers a factory with AdManager; the factory's
 * createAdView builds an instance whose constructor splits the key, sets up the SDK once, and then
 * either shows a ready ad at once or requests one and checks again 800 ms later on the main
 * thread. SDK callbacks are forwarded to the listener held by the base class, and release cancels
 * the pending check and destroys the ad.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.funheroic.componentad.interstitial.api.InterstitialAd;
import com.funheroic.componentad.interstitial.api.InterstitialAdListener;
import com.funheroic.core.api.e;
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdMobPower extends AdBaseView implements InterstitialAdListener {

    static {
        // Runs when the class is initialized, so this vendor is known to AdManager only after
        // something loads this class.
        AdManager.registerVendor(AdManager.getVendorKey(50), new AdMobPowerFactory());
    }

    private static class AdMobPowerFactory extends AdVendor {

        @Override
        public AdBaseView createAdView(int adType, String key, Bundle params, Activity activity, ViewGroup container, AdListener callback) {

            if (supports(adType)) {
                return new AdMobPower(adType, key, activity, callback);
            }

            return null;
        }

        public boolean supports(int adType) {
            // Any other type makes createAdView return null.
            return adType == 4;
        }
    }

    private InterstitialAd interstitialAd;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Static and never reset, so the two SDK setup calls run once for this class however many
     * instances are built.
     */
    private static boolean sdkInitialized = false;

    private AdMobPower(int adType, String key, Activity activity, AdListener callback) {

        // The adType argument is not passed on; the listener calls below read the inherited adType
        // field.
        super(50, callback);

        // split drops trailing empty strings, so "A,B," gives two parts and returns early, leaving
        // interstitialAd null so isReady stays false; parts after the third are ignored.
        String[] keys = key.split(",");
        if (keys.length < 3) {
            return;
        }

        String amp_application_id = keys[0];

        String amp_application_key = keys[1];

        String amp_unitId = keys[2];

        if (!sdkInitialized) {

            e.a(activity.getApplicationContext(), 1);//是否可以改参数为Configuration.SCREEN_ORIENTATION_PORTRAIT
            e.a(activity, amp_application_id, amp_application_key);

            sdkInitialized = true;
        }

        interstitialAd = new InterstitialAd(activity, amp_unitId);

        interstitialAd.setType(1);

        interstitialAd.setAdListener(this);

        // A cached ad is reported and shown at once, with no load request.
        if (interstitialAd.isAvailable()) {

            if (listener != null) {
                listener.onAdReceived(this.adType);
            }

            interstitialAd.show();

        } else {

            interstitialAd.fill();

            // The handler is on the main looper, so this one-shot check runs on the UI thread
            // after 800 ms; a load that finishes later is not shown here, but canShow can show it
            // then.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {

                    if (interstitialAd.isAvailable()) {

                        if (listener != null) {
                            listener.onAdReceived(AdMobPower.this.adType);
                        }

                        interstitialAd.show();

                    } else {

                        if (listener != null) {
                            listener.onAdFailed(AdMobPower.this.adType, 0);
                        }
                    }
                }
            }, 800);
        }
    }

    @Override
    public boolean canShow() {

        // Checks and shows in one step: true means show() was called, not that the ad was seen.
        if (isReady()) {

            interstitialAd.show();

            return true;
        }

        return false;
    }

    @Override
    public boolean isReady() {
        return null != interstitialAd && interstitialAd.isAvailable();
    }

    @Override
    public void release() {
        super.release();

        // Passing null removes every pending runnable, so the delayed check cannot show an ad
        // after release.
        handler.removeCallbacksAndMessages(null);

        if (interstitialAd != null) {

            interstitialAd.destory();
        }
    }

    @Override
    public void onLoadError(int errorId) {

        if (listener != null) {
            // errorId is dropped; the listener always gets code 0.
            listener.onAdFailed(adType, 0);
        }
    }

    @Override
    public void onAdLoaded() {

    }

    @Override
    public void onAdShowed() {

        if (listener != null) {
            listener.onAdShown(adType);
        }

        // Requests the next ad as soon as one is shown, so a later canShow may find one ready.
        interstitialAd.fill();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stopping the host also releases the ad through release().
        release();
    }

    @Override
    public void onAdClicked() {

        if (listener != null) {
            listener.onAdClosed(adType);
        }
    }

    @Override
    public void onAdClose() {

        if (listener != null) {
            // Reports true on every close, since this class keeps no completion flag.
            listener.onAdStateChanged(adType, true);
        }
    }

    @Override
    public void installedCallback() {

    }
}
