// Stand-in for Facebook Audience Network: the interstitial's listener (see InterstitialAd).
package com.facebook.ads;

public interface InterstitialAdListener extends AdListener {
    void onInterstitialDisplayed(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
