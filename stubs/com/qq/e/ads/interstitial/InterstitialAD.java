// Stand-in for the GDT ad SDK's interstitial: loadAD() loads on the main looper; show() lays a plain placeholder over
// the activity (adstub.AdPanel), reported opened and seen, a tap as a click, Close as closed.
package com.qq.e.ads.interstitial;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adstub.AdPanel;

public class InterstitialAD {
    private final Activity activity;
    private final String posId;
    private InterstitialADListener listener;

    public InterstitialAD(Activity activity, String appId, String posId) {
        this.activity = activity;
        this.posId = posId;
    }

    public void setADListener(InterstitialADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) listener.onADReceive();
        });
    }

    public void show() {
        AdPanel.show(activity, "interstitial " + posId, false, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onADClicked();
            }

            @Override
            public void closed(boolean ended) {
                if (listener != null) listener.onADClosed();
            }
        });
        if (listener != null) {
            listener.onADOpened();
            listener.onADExposure();
        }
    }
}
