/*
 * Shows a short-lived screen holding one AdTransitionView. It relays that view's callbacks to the
 * listener registered in AdListenerRegistry under the id passed in the launching intent. The
 * screen closes through finishRunnable, which is posted after one second unless onAdShown cancels
 * it. It is also posted on a state change, on failure, and when the screen resumes a second time.
 * The listener is looked up on each callback, so an id with no entry drops the event. On destroy
 * the id's entry is deleted and the last show time for type 8 is saved.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;

import me.AdListenerRegistry;

public class AdTransitionActivity extends Activity {
    public AdTransitionView transitionView;
    public FrameLayout container = null;
    public int listenerId = 0;
    public Handler handler = new Handler(Looper.getMainLooper());
    public boolean resumed = false;
    public Runnable finishRunnable = new Runnable() {
        @Override
        public final void run() {
            // Clears any other queued copy of this runnable, so several posts lead to a single
            // finish call.
            AdTransitionActivity.this.handler.removeCallbacks(this);
            AdTransitionActivity.this.finish();
        }
    };

    @Override
    public final void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        // When the intent has no id, 0 is used and the lookups use key 0.
        this.listenerId = getIntent().getIntExtra("extra_listener_id", 0);
        setContentView(R.layout.activity_ad_transition);
        this.container = findViewById(R.id.fl_container);
        AdTransitionView adTransitionView = new AdTransitionView(this);
        this.transitionView = adTransitionView;
        this.container.addView(adTransitionView);
        this.transitionView.setListener(new AdListener() {
            @Override
            public final void onAdReceived(int adViewType) {
                AdListener listener = AdListenerRegistry.listeners.get(AdTransitionActivity.this.listenerId);
                if (listener != null) {
                    listener.onAdReceived(adViewType);
                }
            }

            @Override
            public final void onAdShown(int adViewType) {
                AdTransitionActivity.this.handler.removeCallbacks(AdTransitionActivity.this.finishRunnable);
                AdListener listener = AdListenerRegistry.listeners.get(AdTransitionActivity.this.listenerId);
                if (listener != null) {
                    listener.onAdShown(adViewType);
                }
            }

            @Override
            public final void onAdClosed(int adViewType) {
                AdListener listener = AdListenerRegistry.listeners.get(AdTransitionActivity.this.listenerId);
                if (listener != null) {
                    listener.onAdClosed(adViewType);
                }
            }

            @Override
            public final void onAdStateChanged(int adViewType, boolean opened) {
                AdTransitionActivity.this.handler.post(AdTransitionActivity.this.finishRunnable);
                AdListener listener = AdListenerRegistry.listeners.get(AdTransitionActivity.this.listenerId);
                if (listener != null) {
                    listener.onAdStateChanged(adViewType, opened);
                }
            }

            @Override
            public final void onAdClicked(String url) {
                AdListener listener = AdListenerRegistry.listeners.get(AdTransitionActivity.this.listenerId);
                if (listener != null) {
                    listener.onAdClicked(url);
                }
            }

            @Override
            public final void onAdFailed(int adViewType, int error) {
                // Removing before posting keeps only one finish queued.
                AdTransitionActivity.this.handler.removeCallbacks(AdTransitionActivity.this.finishRunnable);
                AdTransitionActivity.this.handler.post(AdTransitionActivity.this.finishRunnable);
                AdListener listener = AdListenerRegistry.listeners.get(AdTransitionActivity.this.listenerId);
                if (listener != null) {
                    listener.onAdFailed(adViewType, error);
                }
            }
        });
        // If no ad is shown within 1000 ms, the screen finishes.
        this.handler.postDelayed(this.finishRunnable, 1000L);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        int id = this.listenerId;
        SparseArray<AdListener> listeners = AdListenerRegistry.listeners;
        // The delete runs under the array's own lock.
        synchronized (listeners) {
            listeners.delete(id);
        }
        AdManager.saveLastShowTime(this, null, 8);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // The first onResume follows onCreate and only sets the flag. Any later resume, after the
        // user has left and returned, finishes the screen.
        if (this.resumed) {
            this.handler.removeCallbacks(this.finishRunnable);
            this.handler.post(this.finishRunnable);
        }
        this.resumed = true;
    }
}
