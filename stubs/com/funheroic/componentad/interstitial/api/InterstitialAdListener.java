// Stand-in for the MobPower SDK's interstitial listener.
package com.funheroic.componentad.interstitial.api;

public interface InterstitialAdListener {
    void onLoadError(int errorId);

    void onAdLoaded();

    void onAdShowed();

    void onAdClicked();

    void onAdClose();

    void installedCallback();
}
