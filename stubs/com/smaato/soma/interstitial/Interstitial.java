// Stand-in for the Smaato (SOMA) SDK's interstitial: asyncLoadNewBanner() loads at once (on the main
// looper); show() covers the activity with a plain placeholder ad with a Close button; a tap on the ad
// opens its landing page, Close closes it.
package com.smaato.soma.interstitial;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.smaato.soma.AdSettings;

public class Interstitial {
    private final Activity activity;
    private final AdSettings adSettings = new AdSettings();
    private InterstitialAdListener listener;
    private boolean ready;

    public Interstitial(Activity activity) {
        this.activity = activity;
    }

    public AdSettings getAdSettings() {
        return adSettings;
    }

    public void setInterstitialAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * Always ends ready and never calls onFailedToLoadAd, and the publisher and ad space ids are
     * never read. The Smaato SDK requests an ad for those ids and can fail to load one.
     */
    public void asyncLoadNewBanner() {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onReadyToShow();
            }
        });
    }

    public boolean isReadyToShow() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.rgb(90, 40, 120));
        TextView label = new TextView(activity);
        label.setText("Ad: interstitial");
        label.setTextColor(Color.WHITE);
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        panel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onWillOpenLandingPage();
            }
        });
        close.setOnClickListener(v -> {
            root.removeView(panel);
            if (listener != null) {
                listener.onWillClose();
            }
        });
        root.addView(panel, new FrameLayout.LayoutParams(-1, -1));
        if (listener != null) {
            listener.onWillShow();
        }
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
