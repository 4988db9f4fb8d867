package com.bravovio.ad.vendors;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.appnext.ads.fullscreen.RewardedVideo;
import com.appnext.base.Appnext;
import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;
import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdFactory;
import com.bravovio.ad.AdRegistry;
import com.bravovio.ad.BaseAd;

/**
 * Rewarded video for vendor 37. Loading starts in the constructor, and a 5 second timeout reports
 * failure if no load arrives.
 */
public class AdAppNext extends BaseAd implements OnAdClicked, OnAdClosed, OnAdError, OnAdLoaded, OnAdOpened, OnVideoEnded {

    private final RewardedVideo rewardedVideo;

    private Handler handler = new Handler(Looper.getMainLooper());

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // One-shot; reports failure with code 0 unless adLoaded removed it first.
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onAdFailed(adType, 0);
            }
        }
    };

    static {
        //register factory
        AdRegistry.register(AdRegistry.getKey(37), new AppNextFactory());
    }

    private static class AppNextFactory extends AdFactory {
        public boolean isSupported(int adType) {
            return adType == 3;
        }

        @Override
        public BaseAd create(int adType, String tagName, Bundle config, Activity activity, ViewGroup parent, AdEventListener listener) {
            // tagName is used as the video id. adType is not passed on because only type 3 reaches
            // here.
            return isSupported(adType) ? new AdAppNext(tagName, activity, listener) : null;
        }
    }

    private AdAppNext(String videoId, Activity activity, AdEventListener adListener) {
        super(37, adListener);

        Appnext.init(activity);
        rewardedVideo = new RewardedVideo(activity, videoId);
        rewardedVideo.setOnAdLoadedCallback(this);
        rewardedVideo.setOnAdOpenedCallback(this);
        rewardedVideo.setOnAdClickedCallback(this);
        rewardedVideo.setOnAdClosedCallback(this);
        rewardedVideo.setOnAdErrorCallback(this);
        rewardedVideo.setOnVideoEndedCallback(this);
        // Always landscape, whatever the activity's orientation.
        rewardedVideo.setOrientation("landscape");

        // All callbacks are set before loadAd, so an early load or error still reaches this
        // object.
        rewardedVideo.loadAd();

        // Posted after loadAd in every case, and only adLoaded cancels it. A load slower than 5000
        // ms is therefore reported as failed first.
        handler.postDelayed(timeoutTask, 5000L);
    }


    @Override
    public boolean show() {
        boolean result = false;

        // isReady also covers a null rewardedVideo.
        if (isReady()) {
            rewardedVideo.showAd();
            result = true;
        }

        return result;
    }

    @Override
    public boolean isReady() {
        return rewardedVideo != null && rewardedVideo.isAdLoaded();
    }

    @Override
    public void destroy() {
        super.destroy();
    }

    @Override
    public void adLoaded() {
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onAdLoaded(adType);
        }
    }

    @Override
    public void adOpened() {
        if (listener != null) {
            listener.onAdShown(adType);
        }
    }

    @Override
    public void adClicked() {
        if (listener != null) {
            listener.onAdClicked(adType);
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            listener.onAdHidden(adType);
        }
    }

    @Override
    public void adError(String s) {
        // The error text is dropped; listeners always see code 0.
        if (listener != null) {
            listener.onAdFailed(adType, 0);
        }
    }

    @Override
    public void videoEnded() {
        //just do nothing
    }

}
