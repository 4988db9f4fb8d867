// Stand-in for the AppLovin SDK's interstitial: the dialog is ready at once (the SDK preloads it);
// show() lays a plain placeholder ad over the activity (adstub.AdPanel), reported displayed, a tap as
// a click, Close as hidden. A shown dialog is ready again.
package com.applovin.adview;

import android.app.Activity;

import com.applovin.sdk.AppLovinAd;
import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;
import com.applovin.sdk.AppLovinSdk;

import adstub.AdPanel;

public final class AppLovinInterstitialAd {
    private AppLovinInterstitialAd() {
    }

    public static AppLovinInterstitialAdDialog create(AppLovinSdk sdk, final Activity activity) {
        return new AppLovinInterstitialAdDialog() {
            private AppLovinAdDisplayListener displayListener;
            private AppLovinAdClickListener clickListener;

            @Override public void setAdDisplayListener(AppLovinAdDisplayListener listener) { displayListener = listener; }
            @Override public void setAdLoadListener(AppLovinAdLoadListener listener) { }
            @Override public void setAdClickListener(AppLovinAdClickListener listener) { clickListener = listener; }
            @Override public void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener) { }
            @Override public boolean isAdReadyToDisplay() { return true; }

            @Override
            public void show(String zoneId) {
                final AppLovinAd ad = new AppLovinAd(zoneId);
                AdPanel.show(activity, "interstitial " + zoneId, false, new AdPanel.Events() {
                    @Override
                    public void clicked() {
                        if (clickListener != null) clickListener.adClicked(ad);
                    }

                    @Override
                    public void closed(boolean ended) {
                        if (displayListener != null) displayListener.adHidden(ad);
                    }
                });
                if (displayListener != null) displayListener.adDisplayed(ad);
            }
        };
    }
}
