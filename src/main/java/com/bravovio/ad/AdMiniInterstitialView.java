/*
 * Hosts a smaller ad slot that picks its vendor from AdRegistry's default site config and reloads
 * after errors. requestAd selects a config and creates adLoader with this view as its listener,
 * and attachAdView places the loader's view centered. Each onAdError passes the failed config to
 * addVendorConfig and posts refreshRunnable, which destroys the loader and requests again. No
 * retry counter caps this loop. requestAd ends it with markFinished when selection returns null.
 */
package com.bravovio.ad;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bravovio.ad.modules.ApiSitesResult;

import me.AdRegistry;
import me.AdLoader;

@SuppressLint("ViewConstructor")
public class AdMiniInterstitialView extends AdAbsView {
    public Runnable refreshRunnable = new Runnable() {
        @Override
        public final void run() {
            // Only the loader: release() would also drop the Activity that requestAd needs.
            AdMiniInterstitialView.this.destroyLoader();
            if (AdMiniInterstitialView.this.getLastActivity() != null) {
                AdMiniInterstitialView.this.requestAd();
                AdMiniInterstitialView.this.attachAdView();
            }
        }
    };

    public AdMiniInterstitialView(Context context) {
        super(context);
        setVisibility(8);
    }

    @Override
    public int getAdViewType() {
        return 7;
    }

    @Override
    public final void onAdError(int i, int i2) {
        AdRegistry.updateVendorState(i);
        super.onAdError(i, i2);
        addVendorConfig(this.vendorConfig);
        post(this.refreshRunnable);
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
        // No attached flag is kept here. attachAdView only needs an Activity and a loader.
        attachAdView();
    }

    @Override
    public final void onDetachedFromWindow() {
        release();
        super.onDetachedFromWindow();
    }

    @Override
    public final boolean performClick() {
        AdLoader adLoader = this.adLoader;
        return (adLoader == null || adLoader.adView == null) ? super.performClick() : this.adLoader.adView.performClick();
    }

    public final void requestAd() {
        if (getLastActivity() == null) {
            return;
        }
        // The flags are always 0 here, unlike the interstitial view's flags built from its
        // switches.
        ApiSitesResult.TCApiSitesResultVendorConfigItem item = AdRegistry.selectVendorConfig(AdRegistry.defaultSiteConfig, 7, this.vendorHistory, 0);
        this.vendorConfig = item;
        if (item != null) {
            String vendor = item.vendor;
            this.adLoader = AdRegistry.getAdFactory(item).createAd(7, this.vendorConfig.key, null, getLastActivity(), this);
        } else {
            markFinished();
        }
    }

    public final void attachAdView() {
        if (getLastActivity() == null) {
            return;
        }
        // Children are cleared even when there is no loader, so a refresh that produced no loader
        // leaves the slot empty.
        removeAllViews();
        if (this.adLoader != null) {
            View adView = this.adLoader.adView;
            if (adView != null) {
                ViewGroup.LayoutParams layoutParams = adView.getLayoutParams();
                FrameLayout.LayoutParams params = (layoutParams == null || !(layoutParams instanceof FrameLayout.LayoutParams)) ? new FrameLayout.LayoutParams(-2, -2) : (FrameLayout.LayoutParams) layoutParams;
                params.gravity = 17;
                addView(adView, params);
            }
        }
    }
}
