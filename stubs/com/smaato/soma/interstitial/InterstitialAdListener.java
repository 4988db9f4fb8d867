// Stand-in for the Smaato (SOMA) SDK's interstitial listener.
package com.smaato.soma.interstitial;

public interface InterstitialAdListener {
    void onWillOpenLandingPage();

    void onFailedToLoadAd();

    void onReadyToShow();

    void onWillShow();

    void onWillClose();
}
