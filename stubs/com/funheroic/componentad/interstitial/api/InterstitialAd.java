// Stand-in for the MobPower SDK's interstitial: fill() loads an ad on the main looper; show() lays a plain
// placeholder over the activity (adstub.AdPanel), reported shown, a tap as a click, Close as closed; a shown ad
// is used up until the next fill.
package com.funheroic.componentad.interstitial.api;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adstub.AdPanel;

public class InterstitialAd {
    private final Activity activity;
    private final String unitId;
    private InterstitialAdListener listener;
    private boolean available;
    private boolean destroyed;

    public InterstitialAd(Activity activity, String unitId) {
        this.activity = activity;
        this.unitId = unitId;
    }

    public void setType(int type) {
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public boolean isAvailable() {
        return available;
    }

    public void fill() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (destroyed) return;
            available = true;
            if (listener != null) listener.onAdLoaded();
        });
    }

    public void show() {
        if (!available || destroyed) return;
        available = false;
        AdPanel.show(activity, "interstitial " + unitId, false, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked();
            }

            @Override
            public void closed(boolean ended) {
                if (listener != null) listener.onAdClose();
            }
        });
        if (listener != null) listener.onAdShowed();
    }

    public void destory() {
        destroyed = true;
        available = false;
    }
}
