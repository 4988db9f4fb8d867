/*
 * Wraps an Appnext rewarded video as an AdBaseView and passes its callbacks on to the AdListener.
 * A static initializer registers a factory under the vendor key for 37 that builds instances only
 * for ad type 3, passing the tag name as the video id. The constructor wires this object into
 * every callback, fixes landscape orientation, starts loading, and posts a 5-second main-thread
 * timeout that adLoaded cancels. canShow plays the video once it is loaded, and onAdClosed reports
 * whether videoEnded fired during that showing.
 */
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
import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;

public class AdAppNext extends AdBaseView implements OnAdClicked, OnAdClosed, OnAdError, OnAdLoaded, OnAdOpened, OnVideoEnded {

    private final RewardedVideo rewardedVideo;

    /**
     * Uses the main looper, so the timeout runs on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    /** Set when the video has played to its end, cleared when a showing opens; tells at close whether it was watched. */
    private boolean videoEnded;

    /**
     * Fires onAdFailed with code 0 if adLoaded has not removed it within 5 s.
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
        //register factory
        AdManager.registerVendor(AdManager.getVendorKey(37), new AppNextFactory());
    }

    private static class AppNextFactory extends AdVendor {
        public boolean isSupported(int adType) {
            return adType == 3;
        }

        @Override
        public AdBaseView createAdView(int adType, String tagName, Bundle config, Activity activity, ViewGroup parent, AdListener listener) {
            return isSupported(adType) ? new AdAppNext(tagName, activity, listener) : null;
        }
    }

    private AdAppNext(String videoId, Activity activity, AdListener adListener) {
        super(37, adListener);

        Appnext.init(activity);
        rewardedVideo = new RewardedVideo(activity, videoId);
        // Callbacks are attached before loadAd, so any load result reaches this object.
        rewardedVideo.setOnAdLoadedCallback(this);
        rewardedVideo.setOnAdOpenedCallback(this);
        rewardedVideo.setOnAdClickedCallback(this);
        rewardedVideo.setOnAdClosedCallback(this);
        rewardedVideo.setOnAdErrorCallback(this);
        rewardedVideo.setOnVideoEndedCallback(this);
        rewardedVideo.setOrientation("landscape");

        rewardedVideo.loadAd();

        // 5000 ms is 5 s; of the callbacks, only adLoaded removes this task.
        handler.postDelayed(timeoutTask, 5000L);
    }


    @Override
    public boolean canShow() {
        boolean result = false;

        // Delegates to isReady, so showing needs a loaded ad; true means showAd was called.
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
    public void release() {
        super.release();
    }

    @Override
    public void adLoaded() {
        // Removing the timeout first keeps a successful load from also being reported as a
        // failure.
        handler.removeCallbacks(timeoutTask);
        if (listener != null) {
            listener.onAdReceived(adType);
        }
    }

    @Override
    public void adOpened() {
        videoEnded = false;
        if (listener != null) {
            listener.onAdShown(adType);
        }
    }

    @Override
    public void adClicked() {
        if (listener != null) {
            listener.onAdClosed(adType);
        }
    }

    @Override
    public void onAdClosed() {
        if (listener != null) {
            // Example: if videoEnded ran before the close, true is reported; if the video was
            // closed midway, false is reported, because adOpened cleared the flag.
            listener.onAdStateChanged(adType, videoEnded);
        }
    }

    @Override
    public void adError(String error) {
        // The error text is dropped and code 0 is reported.
        if (listener != null) {
            listener.onAdFailed(adType, 0);
        }
    }

    @Override
    public void videoEnded() {
        videoEnded = true;
    }

}
