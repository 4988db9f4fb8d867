/*
 * Shows a splash ad of type 4 and gives it a time limit. Attaching the view loads an entry,
 * creates the provider and adds its view in the centre, and only then posts a timeout. VIP users
 * get the fixed first entry; other users get one picked by AdManager. The timeout is cancelled
 * when the ad reports it was shown or when the view detaches. If the timeout fires first, the
 * provider is closed and the ad is marked failed.
 */
package com.bravovio.ad;

import ads.api.AdWaterfallConfig;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdSplashView extends BaseAdView {

    private static final String TAG = AdLog.tagFor(AdSplashView.class);

    private boolean isVip;
    /**
     * Default limit in milliseconds. Loading replaces it with the chosen entry's own timeout, and
     * the new value is kept for later attaches.
     */
    private int timeoutMs = 10000;
    /**
     * Runs on the view's handler after timeoutMs. It acts only if neither onAdShown nor detaching
     * removed it first.
     */
    private Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            if (AdSplashView.this.adProvider != null) {
                AdSplashView.this.adProvider.close();
            }
            AdSplashView.this.markAdFailed();
        }
    };

    @Override
    protected int getAdViewType() {
        return 4;
    }

    @Override
    public void onAdStateChanged(int qid, boolean isReady) {
        AdLog.logDebug(TAG, "onAdDismiss: reward = " + isReady);
        super.onAdStateChanged(qid, isReady);
    }

    @Override
    public void onAdReceived(int qid) {
        new StringBuilder("AdSplash onReceiveAd ").append(AdManager.getVendorKey(qid));
        super.onAdReceived(qid);
        markAdShown();
    }

    @Override
    public void onAdShown(int qid) {
        super.onAdShown(qid);
        AdLog.logDebug(TAG, "onAdShow: ");
        removeCallbacks(this.timeoutRunnable);
    }

    @Override
    public void onAdFailed(int qid, int code) {
        new StringBuilder("AdSplash onReceiveAdFailed ").append(AdManager.getVendorKey(qid));
        super.onAdFailed(qid, code);
        markAdFailed();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLog.logDebug(TAG, "onAttachedToWindow: ");
        loadSplashAd();
        // The timeout is posted after loading so that the delay uses the timeout of the entry just
        // chosen. It is posted even when loading returned early.
        postDelayed(this.timeoutRunnable, (long) this.timeoutMs);
    }

    @Override
    protected void onDetachedFromWindow() {
        AdLog.logDebug(TAG, "onDetachedFromWindow: ");
        removeCallbacks(this.timeoutRunnable);
        releaseAd();
        super.onDetachedFromWindow();
    }


    public AdSplashView(Context context) {
        this(context, null);
    }

    public AdSplashView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private void loadSplashAd() {
        if (getLastActivity() == null) {
            return;
        }
        // The request is marked before the lookup, so a missing entry gives a request followed by
        // a failure.
        markAdRequested();
        removeAllViews();
        AdWaterfallConfig.Vendor currentAdInfo = null;
        if (this.isVip) {
            currentAdInfo = AdManager.findEntryByName(this.adKey, 4, 0);
        } else {
            currentAdInfo = AdManager.pickEntryByName(this.adKey, 4, null);
        }
        if (currentAdInfo == null) {
            markAdFailed();
            return;
        }

        new StringBuilder("AdSplash load ").append(currentAdInfo.vendor);
        // Entry timeouts are in seconds: a value of 5 becomes 5000 ms, while 0 or less keeps the
        // current value.
        if (currentAdInfo.timeout > 0) {
            this.timeoutMs = currentAdInfo.timeout * 1000;
        }

        Bundle params = new Bundle();
        // The flag is added only for VIP users; other users send no is_vip key at all.
        if (this.isVip) {
            params.putBoolean("is_vip", this.isVip);
        }
        params.putString("extra_position", getPosition());

        this.adProvider = AdManager.getVendorByEntry(currentAdInfo)
                .createAdView(4, currentAdInfo.key, params, getLastActivity(), this, this);

        if (this.adProvider != null && this.adProvider.getView() != null) {
            View adView = this.adProvider.getView();
            ViewGroup.LayoutParams lp = adView.getLayoutParams();
            FrameLayout.LayoutParams frameParams;
            if(lp != null && lp instanceof FrameLayout.LayoutParams){
                frameParams = (FrameLayout.LayoutParams) lp;
            }else{
                frameParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
            frameParams.gravity = Gravity.CENTER;
            addView(adView, frameParams);
        }
    }

    /**
     * Must be set before the view is attached, because the entry is chosen in onAttachedToWindow.
     */
    public AdSplashView setVip(boolean isVip) {
        this.isVip = isVip;
        return this;
    }

    public void skipAd() {
        // Acts only on a provider that reports ready; otherwise the call does nothing.
        if (this.adProvider != null && this.adProvider.isReady()) {
            this.adProvider.canShow();
        }
    }
}
