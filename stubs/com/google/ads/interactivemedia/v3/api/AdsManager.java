// Stand-in for the Google IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class AdsManager {
    public static final long PLAY_MILLIS = 10000;

    private final Context context;
    private final String adTagUrl;
    private final ViewGroup container;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AdEvent.AdEventListener> eventListeners = new ArrayList<>();
    private TextView placeholder;
    private long remaining = PLAY_MILLIS;
    private long resumedAt;
    private final Runnable playEnd = new Runnable() {
        @Override
        public void run() {
            container.removeView(placeholder);
            placeholder = null;
            fire(AdEvent.AdEventType.COMPLETED);
            fire(AdEvent.AdEventType.CONTENT_RESUME_REQUESTED);
            fire(AdEvent.AdEventType.ALL_ADS_COMPLETED);
        }
    };

    AdsManager(Context context, String adTagUrl, ViewGroup container) {
        this.context = context;
        this.adTagUrl = adTagUrl;
        this.container = container;
    }

    /**
     * Ignores the listener, so no playback error ever reaches it; IMA's manager reports ad errors
     * through it.
     */
    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
    }

    public void addAdEventListener(AdEvent.AdEventListener listener) {
        eventListeners.add(listener);
    }

    public void init() {
        handler.post(() -> fire(AdEvent.AdEventType.LOADED));
    }

    public void start() {
        if (placeholder != null) {
            return;
        }
        fire(AdEvent.AdEventType.CONTENT_PAUSE_REQUESTED);
        placeholder = new TextView(context);
        placeholder.setText("Ad: video " + adTagUrl);
        placeholder.setTextColor(Color.WHITE);
        placeholder.setBackgroundColor(Color.rgb(90, 30, 30));
        placeholder.setGravity(Gravity.CENTER);
        // A tap fires CLICKED but opens no click-through page, which IMA would open.
        placeholder.setOnClickListener(v -> fire(AdEvent.AdEventType.CLICKED));
        container.addView(placeholder, new ViewGroup.LayoutParams(-1, -1));
        fire(AdEvent.AdEventType.STARTED);
        resume();
    }

    /** Holds the placeholder's play time until resume(). */
    public void pause() {
        // Fires no PAUSED event here, and resume() fires no RESUMED, unlike IMA.
        if (placeholder != null && resumedAt > 0) {
            handler.removeCallbacks(playEnd);
            remaining -= SystemClock.uptimeMillis() - resumedAt;
            resumedAt = 0;
        }
    }

    public void resume() {
        if (placeholder != null && resumedAt == 0) {
            resumedAt = SystemClock.uptimeMillis();
            handler.postDelayed(playEnd, remaining);
        }
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (placeholder != null) {
            container.removeView(placeholder);
            placeholder = null;
        }
        eventListeners.clear();
    }

    private void fire(AdEvent.AdEventType type) {
        AdEvent event = new AdEvent(type);
        for (AdEvent.AdEventListener listener : new ArrayList<>(eventListeners)) {
            listener.onAdEvent(event);
        }
    }
}
