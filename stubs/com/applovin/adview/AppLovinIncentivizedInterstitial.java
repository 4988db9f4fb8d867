// Stand-in for the AppLovin SDK's rewarded video: preload() loads at once (reported on the main
// looper); show() lays a plain placeholder video over the activity (adstub.AdPanel). Only once it
// has played to its end are playback end (fully watched) and the verified reward reported; Close
// reports it hidden.
package com.applovin.adview;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdRewardListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import java.util.HashMap;

import adstub.AdPanel;

public class AppLovinIncentivizedInterstitial {
    private boolean ready;

    public static AppLovinIncentivizedInterstitial create(AppLovinSdk sdk) {
        return new AppLovinIncentivizedInterstitial();
    }

    public void preload(final AppLovinAdLoadListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            ready = true;
            if (listener != null) listener.adReceived(new AppLovinAd(null));
        });
    }

    public boolean isAdReadyToDisplay() {
        return ready;
    }

    public void show(Activity activity, String zoneId, final AppLovinAdRewardListener rewardListener,
                     final AppLovinAdVideoPlaybackListener playbackListener,
                     final AppLovinAdDisplayListener displayListener, final AppLovinAdClickListener clickListener) {
        ready = false;
        final AppLovinAd ad = new AppLovinAd(zoneId);
        AdPanel.show(activity, "rewarded video " + zoneId, true, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (clickListener != null) clickListener.adClicked(ad);
            }

            @Override
            public void ended() {
                if (playbackListener != null) playbackListener.videoPlaybackEnded(ad, 100, true);
                if (rewardListener != null) rewardListener.userRewardVerified(ad, new HashMap<>());
            }

            @Override
            public void closed(boolean ended) {
                if (displayListener != null) displayListener.adHidden(ad);
            }
        });
        if (displayListener != null) displayListener.adDisplayed(ad);
        if (playbackListener != null) playbackListener.videoPlaybackBegan(ad);
    }
}
