/*
 * Serves as an abstract FrameLayout base for ad views. Each AdListener callback is forwarded to an
 * optional external listener and also recorded through AdCacheManager, each kind once per instance
 * (failures once per change of type). The class holds the chosen vendor entry, the provider view,
 * the names of failed vendors and a soft reference to an Activity context. loadState moves from
 * requested to shown or failed through the mark methods, and each step is reported once. The
 * lifecycle and result methods forward to the provider when one exists.
 */
package com.bravovio.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import ads.api.AdWaterfallConfig;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public abstract class BaseAdView extends FrameLayout implements AdListener {
    /**
     * Names of vendors whose loads failed; the list is created on first use and keeps duplicates.
     */
    protected ArrayList adKeys;
    protected String adKey;
    protected AdWaterfallConfig.Vendor adItem;
    protected AdBaseView adProvider;
    private String position;
    /**
     * Set only when the context is an Activity; being soft, the collector may clear it under
     * memory pressure.
     */
    private SoftReference activityRef;
    private AdListener listener;
    /**
     * -1 means not requested, 0 requested, 1 shown and 2 failed; only the mark methods change it
     * and never back to an earlier state, so each state is reported at most once per instance.
     */
    private int loadState = -1;
    /**
     * Each flag lets one statistic be recorded once per instance; none is reset in this class.
     */
    private boolean clickReported = false;
    private boolean loadedReported = false;
    private int lastErrorCode = -1;
    private boolean exposureReported = false;

    public BaseAdView(Context context) {
        this(context, null, 0);
    }

    public BaseAdView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        if (context instanceof Activity) {
            activityRef = new SoftReference((Activity) context);
        }
    }

    @Override
    public void onAdClicked(String adKey) {
        if (this.listener != null) {
            this.listener.onAdClicked(adKey);
        }

    }

    @Override
    public void onAdShown(int index) {
        if (this.listener != null) {
            this.listener.onAdShown(index);
        }

        // The first shown callback records a show; later ones are only forwarded.
        if (!this.clickReported) {
            this.clickReported = true;
            AdCacheManager.addShow(this.adKey, AdManager.getVendorKey(index), this.getAdViewType(), this.position);
        }

    }

    protected abstract int getAdViewType();

    @Override
    public void onAdFailed(int type, int index) {
        if (this.listener != null) {
            this.listener.onAdFailed(type, index);
        }

        // Example: failure types 2, 2, 3, 2 record 2, 3 and then 2 again, since only a change from
        // the previous type is recorded.
        if (this.lastErrorCode != type) {
            this.lastErrorCode = type;
            AdCacheManager.addRequest(this.adKey, AdManager.getVendorKey(type), this.getAdViewType(), this.position, false);
        }

    }

    @Override
    public void onAdStateChanged(int type, boolean started) {
        if (this.listener != null) {
            this.listener.onAdStateChanged(type, started);
        }

    }

    @Override
    public void onAdReceived(int index) {
        if (this.listener != null) {
            this.listener.onAdReceived(index);
        }

        // The first received callback records a successful request.
        if (!this.loadedReported) {
            this.loadedReported = true;
            AdCacheManager.addRequest(this.adKey, AdManager.getVendorKey(index), this.getAdViewType(), this.position, true);
        }

    }

    @Override
    public void onAdClosed(int index) {
        if (this.listener != null) {
            this.listener.onAdClosed(index);
        }

        // The first closed callback is recorded through addClick.
        if (!this.exposureReported) {
            this.exposureReported = true;
            AdCacheManager.addClick(this.adKey, AdManager.getVendorKey(index), this.getAdViewType(), this.position);
        }

    }

    protected void addAdKey(AdWaterfallConfig.Vendor vendor) {
        if (vendor == null) {
            return;
        }
        if (adKeys == null) {
            adKeys = new ArrayList();
        }
        adKeys.add(vendor.vendor);
    }

    protected Activity getLastActivity() {
        // Null when the context was not an Activity, after releaseAd, or after the collector
        // cleared the reference.
        return activityRef == null ? null : (Activity) activityRef.get();
    }

    public AdListener getListener() {
        return listener;
    }

    protected String getPosition() {
        return this.position;
    }

    public boolean isAdLoaded() {
        // True only when a provider exists and reports ready.
        return this.adProvider != null && this.adProvider.isReady();
    }

    protected boolean isPreloadEnabled() {
        return false;
    }

    public void onAdActivityResult(int requestCode, int resultCode, Intent data) {
        if (this.adProvider != null) {
            this.adProvider.onActivityResult(requestCode, resultCode, data);
        }

    }

    public void onAdResume() {
        if (this.adProvider != null) {
            this.adProvider.onResume();
        }

    }

    public void onAdPause() {
        if (this.adProvider != null) {
            this.adProvider.onPause();
        }

    }

    public void onAdPermissionResult(int requestCode, String[] permissions, int[] grantResults) {
        if (this.adProvider != null) {
            this.adProvider.onPermissionsResult(requestCode, permissions, grantResults);
        }

    }

    public void onAdStart() {
        if (this.adProvider != null) {
            this.adProvider.onStart();
        }

    }

    public void onAdStop() {
        if (this.adProvider != null) {
            this.adProvider.onStop();
        }

    }

    public void onAdDestroy() {
        if (this.adProvider != null) {
            this.adProvider.onDestroy();
        }

    }

    /**
     * Releases only the provider: the Activity stays for the next load, as a retry needs.
     */
    protected final void releaseProvider() {
        if (this.adProvider != null) {
            this.adProvider.release();
            this.adProvider = null;
        }
    }

    /**
     * Also drops the entry and clears the Activity reference, so getLastActivity returns null
     * afterwards.
     */
    protected void releaseAd() {
        releaseProvider();

        this.adItem = null;
        if (this.activityRef != null) {
            this.activityRef.clear();
        }

    }

    protected final void markAdFailed() {
        // Only a pending request can fail; once the state is shown or failed, this does nothing.
        if (this.loadState == 0) {
            this.loadState = 2;
            AdCacheManager.addUsed(this.adKey, this.getAdViewType(), this.isPreloadEnabled(), this.position, this.loadState);
        }

    }

    protected final void markAdRequested() {
        // Only the first request of the instance is recorded.
        if (this.loadState == -1) {
            this.loadState = 0;
            AdCacheManager.addUsed(this.adKey, this.getAdViewType(), this.isPreloadEnabled(), this.position, this.loadState);
        }

    }

    public void setAdKey(String adKey) {
        this.adKey = adKey;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    protected final void markAdShown() {
        // Shown is recorded only for a pending request, so a later failure cannot replace it.
        if (this.loadState == 0) {
            this.loadState = 1;
            AdCacheManager.addUsed(this.adKey, this.getAdViewType(), this.isPreloadEnabled(), this.position, this.loadState);
        }

    }
}
