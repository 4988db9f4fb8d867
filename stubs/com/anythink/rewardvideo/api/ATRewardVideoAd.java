// Stand-in for the TopOn (AnyThink) SDK's rewarded video: load() succeeds at once; show() covers the
// activity with a plain placeholder ad (a labelled panel with a Close button) that "plays" for
// PLAY_MILLIS. Only when it has played to its end are play-end and reward reported; closing it
// earlier reports the close without a reward. A tap on the panel reports a click.
package com.anythink.rewardvideo.api;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.anythink.core.api.ATAdInfo;

public class ATRewardVideoAd {
    public static final long PLAY_MILLIS = 15000;

    private final String placementId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ATRewardVideoListener listener;
    private boolean ready;

    public ATRewardVideoAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(ATRewardVideoListener listener) {
        this.listener = listener;
    }

    public boolean isAdReady() {
        return ready;
    }

    public void load() {
        ready = true;
        if (listener != null) {
            listener.onRewardedVideoAdLoaded();
        }
    }

    public void show(Activity activity) {
        if (!ready) {
            return;
        }
        ready = false;
        final ATAdInfo info = new ATAdInfo();
        final ViewGroup root = activity.findViewById(android.R.id.content);
        final FrameLayout panel = new FrameLayout(activity);
        panel.setBackgroundColor(Color.rgb(40, 40, 40));
        TextView label = new TextView(activity);
        label.setText("Ad: rewarded video " + placementId);
        label.setTextColor(Color.WHITE);
        panel.addView(label, new FrameLayout.LayoutParams(-2, -2, Gravity.CENTER));
        Button close = new Button(activity);
        close.setText("Close");
        panel.addView(close, new FrameLayout.LayoutParams(-2, -2, Gravity.TOP | Gravity.END));
        final Runnable playEnd = () -> {
            if (listener != null) {
                listener.onRewardedVideoAdPlayEnd(info);
                listener.onReward(info);
            }
        };
        panel.setOnClickListener(v -> {
            if (listener != null) {
                listener.onRewardedVideoAdPlayClicked(info);
            }
        });
        close.setOnClickListener(v -> {
            handler.removeCallbacks(playEnd);
            root.removeView(panel);
            if (listener != null) {
                listener.onRewardedVideoAdClosed(info);
            }
        });
        root.addView(panel, new FrameLayout.LayoutParams(-1, -1));
        if (listener != null) {
            listener.onRewardedVideoAdPlayStart(info);
        }
        handler.postDelayed(playEnd, PLAY_MILLIS);
    }
}
