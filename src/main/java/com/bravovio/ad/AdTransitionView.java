package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

import me.AdRegistry;
import me.AdLoader;

/**
 * Transition slot (type 8), hosted by AdTransitionActivity. It selects from the default site
 * config with no history and flags 0, and passes an empty bundle.
 */
public class AdTransitionView extends AdAbsView {
    /**
     * Default 10 s. A positive per-config timeout replaces it and is kept for later attaches.
     */
    public int timeoutMs = 10000;
    /**
     * Unlike the splash timeout, this only destroys the loader; the slot is not marked finished.
     */
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            AdLoader adLoader = AdTransitionView.this.adLoader;
            if (adLoader != null) {
                adLoader.destroy();
            }
        }
    };

    public AdTransitionView(Context context) {
        this(context, null);
    }

    @Override
    public int getAdViewType() {
        return 8;
    }

    @Override
    public final void onAdError(int i, int i2) {
        AdRegistry.updateVendorState(i);
        super.onAdError(i, i2);
        markFinished();
    }

    @Override
    public final void onAdLoaded(int i) {
        AdRegistry.updateVendorState(i);
        super.onAdLoaded(i);
        markLoaded();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getLastActivity() != null) {
            markLoading();
            removeAllViews();
            ApiSitesResult.TCApiSitesResultVendorConfigItem item = AdRegistry.selectVendorConfig(AdRegistry.defaultSiteConfig, 8, null, 0);
            if (item == null) {
                markFinished();
            } else {
                int timeout = item.timeout;
                if (timeout > 0) {
                    // The config value is in seconds: 3 gives 3000 ms. Zero or negative keeps the
                    // current value.
                    this.timeoutMs = timeout * 1000;
                }
                Bundle bundle = new Bundle();
                this.adLoader = AdRegistry.getAdFactory(item).createAd(8, item.key, bundle, getLastActivity(), this);
                AdLoader adLoader = this.adLoader;
                if (adLoader != null && adLoader.adView != null) {
                    View view = this.adLoader.adView;
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams params = (layoutParams == null || !(layoutParams instanceof FrameLayout.LayoutParams)) ? new FrameLayout.LayoutParams(-2, -2) : (FrameLayout.LayoutParams) layoutParams;
                    params.gravity = 17;
                    addView(view, params);
                }
            }
        }
        // Armed on every attach, even when no activity or config was found.
        postDelayed(this.timeoutRunnable, this.timeoutMs);
    }

    @Override
    public final void onDetachedFromWindow() {
        // Cancelled first so the timeout cannot destroy a loader after detach.
        removeCallbacks(this.timeoutRunnable);
        release();
        super.onDetachedFromWindow();
    }

    public AdTransitionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
