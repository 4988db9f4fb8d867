// Stand-in for the Vpon ad SDK's interstitial: loadAd() loads at once (reported on the main looper);
// show() covers the activity with a plain placeholder ad with a Close button; a tap on the ad is
// reported as it opening, Close as it closing.
package com.vpon.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public class VponInterstitialAd {
    private final Activity activity;
    private final String key;
    private VponAdListener listener;
    private boolean ready;

    public VponInterstitialAd(Activity activity, String key) {
        this.activity = activity;
        this.key = key;
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    /**
     * The request is ignored and onAdFailedToLoad is never called in this stub. The SDK sends the
     * request to its server and reports a failed load through onAdFailedToLoad with an error code.
     */
    public void loadAd(VponAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return ready;
    }

    public void show() {
        if (!ready) {
            return;
        }
        ready = false;
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.rgb(0, 80, 60));
        TextView label = new TextView(activity);
        label.setText("Ad: interstitial " + key);
        label.setTextColor(Color.WHITE);
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        panel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdOpened();
            }
        });
        close.setOnClickListener(v -> {
            root.removeView(panel);
            if (listener != null) {
                listener.onAdClosed();
            }
        });
        root.addView(panel, new FrameLayout.LayoutParams(-1, -1));
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        ready = false;
        listener = null;
    }
}
