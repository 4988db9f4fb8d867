// Stand-in for the Appnext SDK's rewarded video: loadAd() loads at once (reported on the main looper);
// showAd() lays a plain placeholder video over the activity (adstub.AdPanel), reported opened, a tap
// as a click; only once it has played to its end is the video reported ended; Close reports it closed.
package com.appnext.ads.fullscreen;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.appnext.core.callbacks.OnAdClicked;
import com.appnext.core.callbacks.OnAdClosed;
import com.appnext.core.callbacks.OnAdError;
import com.appnext.core.callbacks.OnAdLoaded;
import com.appnext.core.callbacks.OnAdOpened;
import com.appnext.core.callbacks.OnVideoEnded;

import adstub.AdPanel;

public class RewardedVideo {
    private final Activity activity;
    private final String placementId;
    private OnAdLoaded onLoaded;
    private OnAdOpened onOpened;
    private OnAdClicked onClicked;
    private OnAdClosed onClosed;
    private OnVideoEnded onEnded;
    private boolean loaded;

    public RewardedVideo(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }

    public void setOnAdLoadedCallback(OnAdLoaded callback) { onLoaded = callback; }
    public void setOnAdOpenedCallback(OnAdOpened callback) { onOpened = callback; }
    public void setOnAdClickedCallback(OnAdClicked callback) { onClicked = callback; }
    public void setOnAdClosedCallback(OnAdClosed callback) { onClosed = callback; }
    public void setOnAdErrorCallback(OnAdError callback) { }
    public void setOnVideoEndedCallback(OnVideoEnded callback) { onEnded = callback; }
    public void setOrientation(String orientation) { }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded = true;
            if (onLoaded != null) onLoaded.adLoaded();
        });
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void showAd() {
        loaded = false;
        AdPanel.show(activity, "rewarded video " + placementId, true, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (onClicked != null) onClicked.adClicked();
            }

            @Override
            public void ended() {
                if (onEnded != null) onEnded.videoEnded();
            }

            @Override
            public void closed(boolean ended) {
                if (onClosed != null) onClosed.onAdClosed();
            }
        });
        if (onOpened != null) onOpened.adOpened();
    }
}
