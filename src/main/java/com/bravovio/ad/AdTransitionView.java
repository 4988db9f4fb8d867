/*
 * Loads one type-8 ad as soon as the view is attached, centers the provider's view inside itself
 * and guards the load with a timeout. onAttachedToWindow picks a waterfall entry through
 * AdManager, creates adProvider from that entry's vendor and posts timeoutRunnable. onAdReceived
 * cancels the timeout; if the timeout fires first, the provider is released. Failures go through
 * markAdFailed, and detaching cancels the timeout and releases the ad.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import ads.api.AdWaterfallConfig;

public class AdTransitionView extends BaseAdView {
    /**
     * The default is 10 s. A positive entry timeout in seconds replaces it: a timeout of 5 gives
     * 5000 ms, while 0 or less keeps the default.
     */
    public int timeoutMs = 10000;
    public Runnable timeoutRunnable = new Runnable() {
        @Override
        public final void run() {
            AdBaseView adLoader = AdTransitionView.this.adProvider;
            if (adLoader != null) {
                adLoader.release();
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
    public final void onAdFailed(int type, int index) {
        super.onAdFailed(type, index);
        markAdFailed();
    }

    @Override
    public final void onAdReceived(int index) {
        super.onAdReceived(index);
        removeCallbacks(this.timeoutRunnable);
        markAdShown();
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (getLastActivity() != null) {
            markAdRequested();
            removeAllViews();
            AdWaterfallConfig.Vendor item = this.adItem = AdManager.pickEntry(8, null);
            if (item == null) {
                markAdFailed();
            } else {
                int timeout = item.timeout;
                if (timeout > 0) {
                    this.timeoutMs = timeout * 1000;
                }
                Bundle bundle = new Bundle();
                this.adProvider = AdManager.getVendorByEntry(item).createAdView(8, item.key, bundle, getLastActivity(), this, this);
                AdBaseView adLoader = this.adProvider;
                if (adLoader != null && adLoader.getView() != null) {
                    View view = adLoader.getView();
                    ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                    FrameLayout.LayoutParams params = (layoutParams == null || !(layoutParams instanceof FrameLayout.LayoutParams)) ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT) : (FrameLayout.LayoutParams) layoutParams;
                    params.gravity = Gravity.CENTER;
                    addView(view, params);
                }
            }
        }
        // This is posted even when there was no Activity or no entry; the runnable checks
        // adProvider for null.
        postDelayed(this.timeoutRunnable, this.timeoutMs);
    }

    @Override
    public final void onDetachedFromWindow() {
        removeCallbacks(this.timeoutRunnable);
        releaseAd();
        super.onDetachedFromWindow();
    }

    public AdTransitionView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }
}
