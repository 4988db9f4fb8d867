// Stand-in for the Unity Ads SDK (one SDK-wide listener): initialize() makes every placement ready at
// once (reported on the main looper); show() lays a plain placeholder video over the activity
// (adstub.AdPanel) and reports its start, then its finish: COMPLETED only when it played to its end,
// SKIPPED when closed earlier. A shown placement is ready again at once.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import adstub.AdPanel;

public final class UnityAds {
    public enum PlacementState { READY, NOT_AVAILABLE, DISABLED, WAITING, NO_FILL }

    public enum FinishState { ERROR, SKIPPED, COMPLETED }

    public enum UnityAdsError { NOT_INITIALIZED, INITIALIZE_FAILED, INVALID_ARGUMENT, VIDEO_PLAYER_ERROR, INIT_SANITY_CHECK_FAIL, AD_BLOCKER_DETECTED, FILE_IO_ERROR, DEVICE_ID_ERROR, SHOW_ERROR, INTERNAL_ERROR }

    /** The game's placements: the app's interstitial video and its rewarded video. */
    private static final String[] PLACEMENTS = {"video", "rewardedVideo"};
    private static IUnityAdsListener listener;
    private static boolean initialized;

    private UnityAds() {
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener l, boolean testMode) {
        listener = l;
        initialized = true;
        new Handler(Looper.getMainLooper()).post(() -> {
            for (String placement : PLACEMENTS) {
                if (listener != null) {
                    listener.onUnityAdsReady(placement);
                }
            }
        });
    }

    public static void setListener(IUnityAdsListener l) {
        listener = l;
    }

    public static IUnityAdsListener getListener() {
        return listener;
    }

    public static boolean isReady(String placementId) {
        return initialized;
    }

    public static PlacementState getPlacementState(String placementId) {
        return initialized ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity, final String placementId) {
        if (listener != null) {
            listener.onUnityAdsStart(placementId);
        }
        AdPanel.show(activity, "video " + placementId, true, ended -> {
            if (listener != null) {
                listener.onUnityAdsFinish(placementId, ended ? FinishState.COMPLETED : FinishState.SKIPPED);
            }
        });
    }
}
