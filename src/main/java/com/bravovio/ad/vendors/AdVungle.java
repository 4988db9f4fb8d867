/*
 * Adapts a Vungle SDK placement to the app's AdBaseView contract. A static block registers a
 * factory with AdManager, and the factory builds a view only for provider id 3. The constructor
 * parses the key, initializes the SDK if needed and starts a load. Loading arms a timeout on a
 * main-looper handler, and the load callbacks, the timeout and the play callback all report
 * through the inherited listener. The placement id, the handler and the timeout runnable are
 * shared by all of these paths.
 */
package com.bravovio.ad.vendors;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;

import com.bravovio.ad.AdBaseView;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdVendor;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;
import com.vungle.warren.error.VungleException;

public class AdVungle extends AdBaseView {

    private static final String TAG = AdLog.tagFor(AdVungle.class);

    /**
     * Second comma-separated part of the key, and every SDK call below passes it; it stays null
     * when the key has fewer than two parts.
     */
    private String placementId;

    /**
     * Bound to the main looper, so the load timeout runs on the UI thread whichever thread called
     * loadAd.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    static {
        // Runs once, when the JVM initializes this class, so the factory is registered only after
        // something first touches AdVungle.
        AdManager.registerVendor(AdManager.getVendorKey(23),
                new VungleAdFactory());
    }

    /**
     * Factory handed to AdManager; it ignores the config bundle and the container and returns null
     * for any provider id other than 3.
     */
    private static class VungleAdFactory extends AdVendor {

        @Override
        public AdBaseView createAdView(int providerId, String aKey, Bundle aConfig, Activity activity, ViewGroup adContainer, AdListener callback) {
            if (isSupported(providerId)) {
                return new AdVungle(providerId, aKey, activity, callback);
            }
            return null;
        }

        public boolean isSupported(int providerId) {
            return providerId == 3;
        }
    }

    /**
     * Expects a key of the form "appId,placementId"; for example, "abc,P1" gives app id "abc" and
     * placement "P1". With fewer than two parts it returns before any SDK call, and no listener
     * callback fires.
     */
    private AdVungle(int providerId, String key, Activity activity, AdListener callback) {
        super(23, callback);
        AdLog.logDebug(TAG, "AdVungle: key = " + key);

        String[] appidAndPlacementId = key.split(",");

        if (appidAndPlacementId.length < 2) {
            return;
        }

        placementId = appidAndPlacementId[1];

        // Init and load are chained: on this path, loading starts only from onSuccess.
        if (!Vungle.isInitialized()) { //初始化AD sdk
            final String appId = appidAndPlacementId[0];
            String[] temp = new String[appidAndPlacementId.length - 1];
            System.arraycopy(appidAndPlacementId, 1, temp, 0, temp.length);
            // Passes the application context, not the activity, to the SDK.
            Vungle.init(appidAndPlacementId[0], activity.getApplicationContext(), new InitCallback() {

                @Override
                public void onSuccess() {
                    AdLog.logDebug(TAG, "InitCallback onSuccess: ");
                    loadAd();
                }

                @Override
                public void onError(Throwable throwable) {
                    // Reports failure first, then retries init only for a VungleException with
                    // code 9. Any other Throwable type lands in the ClassCastException catch and
                    // is only logged.
                    AdLog.logDebug(TAG, "InitCallback onError: ", throwable.getMessage());
                    if (listener != null)
                        listener.onAdFailed(adType, 0);
                    try {
                        VungleException vungleException = (VungleException) throwable;
                        if (vungleException.getExceptionCode() == 9)/* 需要手动调用初始化 */ {
                            initVungle(appId, activity.getApplicationContext());
                        }
                    } catch (ClassCastException cex) {
                        AdLog.logDebug(TAG, "InitCallback onError: cex = " + cex.getMessage());
                    }
                }

                @Override
                public void onAutoCacheAdAvailable(String s) {
                    AdLog.logDebug(TAG, "InitCallback onAutoCacheAdAvailable: s = " + s);
                }
            });
        } else { //已经初始化过AD sdk
            // When the placement already has a playable ad, receipt is reported at once and
            // neither a load nor a timeout is started.
            if (Vungle.canPlayAd(placementId)) { //广告可播放
                if (listener != null) {
                    listener.onAdReceived(this.adType);
                }
            } else {
                loadAd(); //load 广告
            }
        }
    }

    /**
     * Second init attempt with empty callbacks: nothing here loads an ad or reports success or
     * failure once it completes.
     */
    private void initVungle(String appId, Context applicationContext) {
        if (Vungle.isInitialized())
            return;

        Vungle.init(appId, applicationContext, new InitCallback() {
            @Override
            public void onSuccess() {

            }

            @Override
            public void onError(Throwable t) {

            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {

            }
        });
    }

    private void loadAd() {
        AdLog.logDebug(TAG, "loadAd: ");
        // When the SDK is not initialized, this returns with no timeout armed and no listener
        // call.
        if (!Vungle.isInitialized())
            return;

        // Arms a 20 s (20 * 1000 ms) timeout that reports failure. Both load callbacks and canShow
        // remove it.
        handler.postDelayed(loadTimeoutRunnable, 20 * 1000L);

        Vungle.loadAd(placementId, lolistener);
    }

    @Override
    public boolean canShow() {
        // Starts playback as a side effect: true means playAd was called, false means nothing is
        // cached for the placement. Clearing the timeout first keeps a late timeout from reporting
        // failure for an ad that is already playing.
        if (isReady()) {
            handler.removeCallbacks(loadTimeoutRunnable);
            Vungle.playAd(placementId, new AdConfig(), playCallback);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public boolean isReady() {
        // Asks the SDK on every call; this class keeps no readiness flag.
        return Vungle.canPlayAd(placementId);
    }

    /**
     * One instance shared by every playAd call. It maps SDK playback events to listener calls.
     */
    private final PlayAdCallback playCallback = new PlayAdCallback() {
        @Override
        public void onAdStart(String placementReferenceId) {
            AdLog.logDebug(TAG, "onAdStart: placementReferenceId = " + placementReferenceId);
            if (listener != null)
                listener.onAdShown(adType);
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean wasSuccessfulView, boolean wasCallToActionClicked) {
            AdLog.logDebug(TAG, "onAdEnd: placementReferenceId = " + placementReferenceId +
                    " | completed = " + wasSuccessfulView + " | isCTAClicked = " + wasCallToActionClicked);
            // A click is reported before the end; every end is reported, watched to its end or not.
            if (wasCallToActionClicked && listener != null)
                listener.onAdClosed(adType);
            if (listener != null)
                listener.onAdStateChanged(adType, wasSuccessfulView);
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            AdLog.logDebug(TAG, "PlayAdCallback onError: " + throwable.getMessage());
            // Play errors use onAdFailed with code 0, the same as load errors and the timeout.
            if (listener != null)
                listener.onAdFailed(adType, 0);
        }
    };

    /**
     * Either outcome cancels the pending timeout, so a late timeout cannot follow a success with a
     * failure.
     */
    private LoadAdCallback lolistener = new LoadAdCallback() {
        @Override
        public void onAdLoad(String placementReferenceId) {
            AdLog.logDebug(TAG, "mLoadAdCallback onAdLoad: placementReferenceId = " + placementReferenceId);
            if (listener != null)
                listener.onAdReceived(adType);
            handler.removeCallbacks(loadTimeoutRunnable);
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            handler.removeCallbacks(loadTimeoutRunnable);
            AdLog.logDebug(TAG, "mLoadAdCallback onError: placementReferenceId = " +
                    placementReferenceId + " | throwable = " + throwable.getMessage());
            if (listener != null)
                listener.onAdFailed(adType, 0);
        }
    };

    /**
     * Fires 20 s after loadAd unless a load callback or canShow removed it first. Removing itself
     * also drops any further copies queued by repeated loadAd calls, so failure is reported once.
     */
    private Runnable loadTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            handler.removeCallbacks(this);
            if (listener != null) {
                listener.onAdFailed(adType, 0);
            }
        }
    };
}
