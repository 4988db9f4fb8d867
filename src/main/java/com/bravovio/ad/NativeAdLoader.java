/*
 * Loads one native ad for a slot and retries with other waterfall entries when the current one
 * fails. loadAd picks an entry and asks that vendor to create the ad, with this loader as
 * listener. The entry is either fixed by a preferred vendor or chosen by AdManager, which is given
 * the list of vendors that already failed. Every callback is passed on to an outer listener. When
 * the current entry fails, a retry is posted to the main thread, and load progress is reported to
 * AdCacheManager once per stage.
 */
package com.bravovio.ad;

import ads.api.AdWaterfallConfig;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

/**
 * 加载原生广告，失败时换厂商重试
 */
public class NativeAdLoader implements AdListener {

    private static final String TAG = AdLog.tagFor(NativeAdLoader.class);

    private String slotId;
    private AdBaseView adViewWrapper;
    /**
     * Held through a SoftReference so the loader does not keep the activity alive. Once the
     * reference is cleared, loads and retries stop without any report.
     */
    private SoftReference activityRef;
    private AdWaterfallConfig.Vendor currentAdInfo;
    private String currentVendor;
    /**
     * When this names a known vendor, every load uses that entry and a failure never schedules a
     * retry.
     */
    private String preferredVendor;

    //加载失败的厂商
    private ArrayList failedVendors;
    /**
     * Counts the retries run by retryRunnable. It is never reset, so the limit covers the whole
     * life of the loader.
     */
    private int retryCount;
    private Handler mainHandler;
    private AdListener listener;
    private int nativeUiType;

    private String positionTag;
    /**
     * Each run releases the current view and tries again. The counter starts at 0, so there are at
     * most three load attempts: the first load and two retries. The third failure gives the final
     * failure report. The outer listener is kept across the reset, so it still gets callbacks
     * from the retried load.
     */
    private Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            AdListener savedListener = NativeAdLoader.this.listener;
            resetAd();
            NativeAdLoader.this.listener = savedListener;
            if (getActivity() != null) {
                retryCount++;
                if (retryCount < 3) {
                    loadAd();
                } else {
                    //加载全部失败回调
                    reportLoadFailed();
                }
            }

        }
    };

    public NativeAdLoader(String slotId, Activity activity, String pageTag, int uiType) {
        this.slotId = slotId;
        this.activityRef = new SoftReference(activity);
        this.positionTag = pageTag;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.nativeUiType = uiType;
    }

    private void addFailedVendor(AdWaterfallConfig.Vendor adInfo) {
        if (adInfo == null) {
            return;
        }
        if (this.failedVendors == null) {
            this.failedVendors = new ArrayList();
        }
        this.failedVendors.add(adInfo.vendor);
    }

    private Activity getActivity() {
        return (Activity) this.activityRef.get();
    }

    public void destroy() {
        AdLog.logDebug(TAG, "destroy: mCurrentVendor = " + this.currentVendor);
        // Pending retries are cancelled first, so none can load a new ad after destroy. The
        // wrapper reference is kept after release.
        this.mainHandler.removeCallbacks(this.retryRunnable);
        if (this.adViewWrapper != null) {
            this.adViewWrapper.release();
        } else {
            AdLog.logDebug(TAG, "destroy: mAdViewWrapper = null");
        }
    }

    public void fillNativeUi(FrameLayout rootView) {
        AdLog.logDebug(TAG, "fillNativeUi: mCurrentVendor = " + this.currentVendor);
        if (this.adViewWrapper != null) {
            this.adViewWrapper.addToLayout(rootView, this.adViewWrapper.getPayload());
        } else {
            AdLog.logDebug(TAG, "fillNativeUi: mAdViewWrapper = null");
        }
    }

    public boolean isAdReady() {
        if (this.adViewWrapper != null) {
            return this.adViewWrapper.isReady();
        }
        return false;
    }

    /**
     * Holds -1 before the first load, 0 once a request is made, then 1 for loaded or 2 for failed.
     * The last two states can only be reached from 0, so at most one of them is ever reported. For
     * example, a receive that arrives after the final failure changes nothing.
     */
    private int stage1State = -1;
    private void reportLoadRequested(){
        if(stage1State != -1){
            return ;
        }
        stage1State = 0;
        AdCacheManager.addUsed(this.slotId, 5, false, this.positionTag, 0);
    }

    private void reportLoadFailed(){
        if(stage1State != 0) {
            return ;
        }
        stage1State = 2;
        AdCacheManager.addUsed(this.slotId, 5, false, this.positionTag, 2);
    }

    private void reportLoaded(){
        if(stage1State != 0){
            return ;
        }
        stage1State = 1;
        AdCacheManager.addUsed(this.slotId, 5, false, this.positionTag,1);
    }

    private boolean reloadTag;
    /**
     * Reports the first received vendor once per loader, with the last argument set to true,
     * unlike reportVendorState.
     */
    private void reportFirstReceive(int qid){
        if(!reloadTag){
            reloadTag = true;
            AdCacheManager.addRequest(this.slotId, AdManager.getVendorKey(qid), 5, this.positionTag, true);
        }

    }

    private int stage2State = -1;
    /**
     * Skips a report only when the same qid fails twice in a row. Failures of qid 4, 4, 7, 4 give
     * three reports.
     */
    private void reportVendorState(int qid){
        if(stage2State != qid) {
            stage2State = qid;
            AdCacheManager.addRequest(this.slotId, AdManager.getVendorKey(qid), 5, this.positionTag, false);
        }
    }

    public void loadAd() {
        AdLog.logDebug(TAG, "loadAd: ");
        Activity activity = getActivity();
        if (activity == null) {
            return;
        }

        // Guarded by stage1State, so retries that call loadAd again do not report another request.
        reportLoadRequested();

        int index = AdManager.indexOfVendor(this.preferredVendor);
        if (index >= 0) {
            this.currentAdInfo = AdManager.findEntryByName(this.slotId, 5, index);
        } else {
            this.currentAdInfo = AdManager.pickEntryByName(this.slotId, 5, this.failedVendors);
        }
        // Running out of entries ends the loader with the final failure report.
        if (this.currentAdInfo == null) {
            reportLoadFailed();
            return;
        }

        this.currentVendor = this.currentAdInfo.vendor;
        new StringBuilder("AdNative load ").append(this.currentVendor);

        Bundle params = new Bundle();
        params.putInt("NATIVE_UI_TYPE_KEY", this.nativeUiType);
        // The view is not placed here; callers place it later through fillNativeUi.
        this.adViewWrapper = AdManager.getVendorByEntry(this.currentAdInfo)
                .createAdView(5, this.currentAdInfo.key, params, getActivity(), null, this);
    }

    @Override
    public void onAdClicked(String vendor) {
        if (this.listener != null) {
            this.listener.onAdClicked(vendor);
        }
    }

    @Override
    public void onAdClosed(int qid) {
        if (this.listener != null) {
            this.listener.onAdClosed(qid);
        }
    }

    @Override
    public void onAdShown(int qid) {
        if (this.listener != null) {
            this.listener.onAdShown(qid);
        }
    }

    @Override
    public void onAdFailed(int qid, int code) {
        new StringBuilder("AdNative onReceiveAdFailed ").append(AdManager.getVendorKey(qid));
        if (this.listener != null) {
            this.listener.onAdFailed(qid, code);
        }
        reportVendorState(qid);
        // Vendor names build up across retries, because resetAd never clears this list.
        addFailedVendor(this.currentAdInfo);
        int pQid = AdManager.indexOfVendor(this.preferredVendor);
        // A callback for any entry other than the current one, such as a late failure from an
        // earlier attempt, is passed on but starts no retry.
        if (pQid >= 0 || qid != AdManager.indexOfEntry(this.currentAdInfo)) {
            return;
        }

        // Posted to the main looper, so the reset and the next load run there later rather than
        // inside this callback.
        this.mainHandler.post(this.retryRunnable);
    }

    @Override
    public void onAdReceived(int qid) {
        AdLog.logDebug(TAG, "onReceiveAd: vendorName = " + AdManager.getVendorKey(qid));

        if (this.listener != null) {
            this.listener.onAdReceived(qid);
        }
        reportFirstReceive(qid);
        // Both reports are guarded, so a second receive reports nothing new.
        reportLoaded();
    }

    @Override
    public void onAdStateChanged(int qid, boolean isReady) {
        if (this.listener != null) {
            this.listener.onAdStateChanged(qid, isReady);
        }
    }

    public void resetAd() {
        if (this.adViewWrapper != null) {
            this.adViewWrapper.release();
            this.adViewWrapper = null;
        }
        this.currentAdInfo = null;
        // Also clears the outer listener. retryRunnable restores it, but any other caller must set
        // it again.
        this.listener = null;
    }

    public void setListener(AdListener listener) {
        this.listener = listener;
    }


}
