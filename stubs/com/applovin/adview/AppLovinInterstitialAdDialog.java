// Stand-in for the AppLovin SDK's interstitial dialog (see AppLovinInterstitialAd).
package com.applovin.adview;

import com.applovin.sdk.AppLovinAdClickListener;
import com.applovin.sdk.AppLovinAdDisplayListener;
import com.applovin.sdk.AppLovinAdLoadListener;
import com.applovin.sdk.AppLovinAdVideoPlaybackListener;

public interface AppLovinInterstitialAdDialog {
    void setAdDisplayListener(AppLovinAdDisplayListener listener);

    /**
     * The stub dialog drops this listener and the playback listener, both of which the SDK calls.
     */
    void setAdLoadListener(AppLovinAdLoadListener listener);

    void setAdClickListener(AppLovinAdClickListener listener);

    void setAdVideoPlaybackListener(AppLovinAdVideoPlaybackListener listener);

    boolean isAdReadyToDisplay();

    void show(String zoneId);
}
