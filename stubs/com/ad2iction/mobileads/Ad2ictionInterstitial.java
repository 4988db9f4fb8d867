// Stand-in for the Ad2iction SDK's interstitial: load() loads on the main looper; show() lays a plain placeholder over
// the activity (adstub.AdPanel), reported shown, a tap as a click, Close as dismissed.
package com.ad2iction.mobileads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adstub.AdPanel;

public class Ad2ictionInterstitial {
    public interface InterstitialAdListener {
        void onInterstitialLoaded(Ad2ictionInterstitial interstitial);

        void onInterstitialFailed(Ad2ictionInterstitial interstitial, Ad2ictionErrorCode errorCode);

        void onInterstitialShown(Ad2ictionInterstitial interstitial);

        void onInterstitialClicked(Ad2ictionInterstitial interstitial);

        void onInterstitialDismissed(Ad2ictionInterstitial interstitial);
    }

    private final Activity activity;
    private final String adUnitId;
    private InterstitialAdListener listener;
    private boolean ready;

    public Ad2ictionInterstitial(Activity activity, String adUnitId) {
        this.activity = activity;
        this.adUnitId = adUnitId;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null) return;
            ready = true;
            listener.onInterstitialLoaded(this);
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        ready = false;
        AdPanel.show(activity, "interstitial " + adUnitId, false, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onInterstitialClicked(Ad2ictionInterstitial.this);
            }

            @Override
            public void closed(boolean ended) {
                if (listener != null) listener.onInterstitialDismissed(Ad2ictionInterstitial.this);
            }
        });
        if (listener != null) listener.onInterstitialShown(this);
    }

    public void destroy() {
        listener = null;
        ready = false;
    }
}
