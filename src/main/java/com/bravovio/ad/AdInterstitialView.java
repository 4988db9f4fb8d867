/*
 * Hosts an interstitial ad slot whose ad view comes from a loader built by AdRegistry's factory. A
 * caller runs showAd, which resets the retry count, calls loadAd to choose a vendor config and
 * create adLoader, then posts showRunnable so that attachAdView adds the loader's view once this
 * view is attached. The loader calls back onAdLoaded or onAdError. Errors on slots with no fixed
 * vendor index post retryRunnable, which tears down the loader and reloads up to a cap.
 * showIfReady makes the view visible and records the show only after the loader reports ready.
 */
package com.bravovio.ad;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

import java.util.ArrayList;

import me.AdRegistry;
import me.AdLoader;

public class AdInterstitialView extends AdAbsView {
    public static final int defaultIndex = 0;
    /**
     * Only the window attach and detach callbacks set this flag. While it is false, attachAdView
     * adds nothing.
     */
    public boolean attached;
    public boolean autoLoad;
    /**
     * showAd resets this to 0 and retryRunnable raises it. With the cap of 5, one showAd allows
     * the first load plus four reloads (counts 1 to 4), and the fifth failure ends in
     * markFinished.
     */
    public int retryCount;
    public String slotKey;
    public int videoId;
    public boolean preferCached = true;
    public boolean preferNetwork = true;
    public boolean allowSkip = true;
    public boolean forceSkip = false;
    public boolean autoShow = false;
    public boolean closeButtonEnabled = true;
    public Runnable showRunnable = new Runnable() {
        @Override
        public final void run() {
            AdInterstitialView.this.attachAdView();
        }
    };
    public Runnable retryRunnable = new Runnable() {
        @Override
        public final void run() {
            // Only the loader: release() would also drop the Activity that loadAd needs.
            AdInterstitialView.this.destroyLoader();
            if (AdInterstitialView.this.getLastActivity() != null) {
                int i = AdInterstitialView.this.retryCount + 1;
                AdInterstitialView.this.retryCount = i;
                // Give up after five attempts.
                if (i < 5) {
                    AdInterstitialView.this.loadAd();
                    AdInterstitialView.this.attachAdView();
                } else {
                    AdInterstitialView.this.markFinished();
                }
            }
        }
    };

    public AdInterstitialView(Context context) {
        this(context, null);
    }

    @Override
    public final boolean performClick() {
        AdLoader adLoader = this.adLoader;
        if (adLoader != null && adLoader.adView != null) {
            return this.adLoader.adView.performClick();
        }
        return super.performClick();
    }

    public AdInterstitialView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // -1 marks no video, and loadAd sends it as video_id. The view starts GONE (8) until
        // showIfReady sets it VISIBLE (0).
        this.videoId = -1;
        setVisibility(8);
    }

    @Override
    public int getAdViewType() {
        return 3;
    }

    @Override
    public final void onAdError(int i, int i2) {
        AdRegistry.updateVendorState(i);
        super.onAdError(i, i2);
        addVendorConfig(this.vendorConfig);
        // A slot with a fixed vendor index (>= 0) gets no retry here. Only slots chosen through
        // selectVendorConfig go through retryRunnable.
        if (AdRegistry.getVendorIndex(this.slotKey) < 0) {
            post(this.retryRunnable);
        }
    }

    @Override
    public final void onAdLoaded(int i) {
        AdRegistry.updateVendorState(i);
        super.onAdLoaded(i);
        markLoaded();
    }

    public String getAdVendor() {
        ApiSitesResult.TCApiSitesResultVendorConfigItem config = this.vendorConfig;
        if (config != null) {
            return config.vendor;
        }
        return null;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The queued showRunnable is dropped because attached is about to become true and the view
        // can be added at once.
        removeCallbacks(this.showRunnable);
        this.attached = true;
        attachAdView();
    }

    @Override
    public final void onDetachedFromWindow() {
        release();
        this.attached = false;
        super.onDetachedFromWindow();
    }

    public final void destroyAd() {
        AdLoader adLoader = this.adLoader;
        if (adLoader != null) {
            adLoader.destroy();
        }
    }

    /**
     * Takes vendorConfig from the slot's fixed index or from selection, then creates adLoader with
     * this view as the callback target. With no config it calls markFinished, and with no last
     * Activity it creates nothing.
     */
    public final void loadAd() {
        if (getLastActivity() == null) {
            return;
        }
        int index = AdRegistry.getVendorIndex(this.slotKey);
        if (index >= 0) {
            this.vendorConfig = AdRegistry.getVendorConfigAt(this.adKey, 3, index);
        } else {
            // Build the vendor selection flags from the preference switches.
            boolean network = this.preferNetwork;
            // Traced: network only gives 2, cached only gives 1, and both or neither gives 0.
            int flags = (!network || this.preferCached) ? (network || !this.preferCached) ? 0 : 1 : 2;
            boolean skip = this.forceSkip;
            // A skip bit is added only when the two switches disagree. The defaults (forceSkip
            // false, allowSkip true) add 32, so the default flags are 0 | 32 = 32.
            if (skip && !this.allowSkip) {
                flags |= 16;
            } else if (!skip && this.allowSkip) {
                flags |= 32;
            }
            String key = this.adKey;
            ArrayList<String> history = this.vendorHistory;
            this.vendorConfig = AdRegistry.selectVendorConfig(AdRegistry.getSiteConfig(key), 3, history, flags);
        }
        ApiSitesResult.TCApiSitesResultVendorConfigItem config = this.vendorConfig;
        if (config != null) {
            String vendor = config.vendor;
            Bundle bundle = new Bundle();
            bundle.putInt("video_id", this.videoId);
            bundle.putBoolean("auto_show", this.autoShow);
            bundle.putBoolean("close_btn_enable", this.closeButtonEnabled);
            bundle.putString("extra_position", getPosition());
            this.adLoader = AdRegistry.getAdFactory(config).createAd(3, this.vendorConfig.key, bundle, getLastActivity(), this);
        } else {
            markFinished();
        }
    }

    public final void showAd() {
        if (getLastActivity() == null) {
            return;
        }
        this.retryCount = 0;
        // Without autoLoad, the load happens only if AdRegistry reports the ad enabled for adKey.
        // showRunnable is posted either way, and attachAdView does nothing when no loader exists.
        if (!this.autoLoad) {
            getLastActivity();
            if (AdRegistry.isAdEnabled(this.adKey, 3)) {
                loadAd();
                markLoading();
            }
        } else {
            loadAd();
            markLoading();
        }
        post(this.showRunnable);
    }

    public final void attachAdView() {
        if (getLastActivity() == null) {
            return;
        }
        if (this.adLoader != null && this.attached) {
            removeAllViews();
            String vendor = this.vendorConfig.vendor;
            View adView = this.adLoader.adView;
            if (adView != null) {
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                // FrameLayout params already on the ad view are reused. Any other kind is replaced
                // by wrap-content (-2) params, and then gravity 17 (center) is set.
                FrameLayout.LayoutParams params = (layoutParams == null || !(layoutParams instanceof FrameLayout.LayoutParams)) ? new FrameLayout.LayoutParams(-2, -2) : (FrameLayout.LayoutParams) layoutParams;
                params.gravity = 17;
                addView(adView, params);
            }
        }
    }

    public final boolean showIfReady() {
        AdLoader adLoader = this.adLoader;
        // Returns false and leaves the view hidden unless a loader exists, reports ready and an
        // Activity is present.
        if (adLoader != null && adLoader.isReady() && getLastActivity() != null) {
            setVisibility(0);
            getLastActivity();
            AdRegistry.recordShow(this.adKey, 3);
            return true;
        }
        return false;
    }
}
