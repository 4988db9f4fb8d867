// Stand-in for the mediation SDK's rewarded video: preloaded after init; showAd plays a plain placeholder video over
// the SDK's activity (adstub.AdPanel), reported showed and started; only once it has played to its end is it
// reported ended and rewarded; Close reports it closed, and the next video is loaded.
package com.mitavio.sdk.video;

import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.utils.error.Error;
import com.mitavio.sdk.utils.model.Scene;

import adstub.AdPanel;

public final class RewardedVideoAd {
    private static RewardedVideoListener listener;
    private static boolean ready;

    private RewardedVideoAd() {
    }

    public static void setAdListener(RewardedVideoListener listener) {
        RewardedVideoAd.listener = listener;
    }

    /** A video has loaded (after init, and after each showing). */
    public static void preload() {
        ready = true;
        if (listener != null) listener.onRewardedVideoAvailabilityChanged(true);
    }

    public static boolean isReady() {
        return ready;
    }

    public static void showAd(String placementId) {
        Scene scene = new Scene(placementId);
        if (!ready || OmAds.activity == null) {
            if (listener != null) listener.onRewardedVideoAdShowFailed(scene, new Error("no video ready"));
            return;
        }
        ready = false;
        if (listener != null) listener.onRewardedVideoAvailabilityChanged(false);
        AdPanel.show(OmAds.activity, "rewarded video " + placementId, true, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onRewardedVideoAdClicked(scene);
            }

            @Override
            public void ended() {
                if (listener != null) {
                    listener.onRewardedVideoAdEnded(scene);
                    listener.onRewardedVideoAdRewarded(scene);
                }
            }

            @Override
            public void closed(boolean ended) {
                if (listener != null) listener.onRewardedVideoAdClosed(scene);
                new Handler(Looper.getMainLooper()).post(RewardedVideoAd::preload);
            }
        });
        if (listener != null) {
            listener.onRewardedVideoAdShowed(scene);
            listener.onRewardedVideoAdStarted(scene);
        }
    }
}
