// Stand-in for the mediation SDK's splash listener.
package com.mitavio.sdk.splash;

import com.mitavio.sdk.utils.error.Error;

public interface SplashAdListener {
    void onSplashAdLoaded(String placementId);

    void onSplashAdFailed(String placementId, Error error);

    void onSplashAdShowed(String placementId);

    void onSplashAdShowFailed(String placementId, Error error);

    void onSplashAdTick(String placementId, long millisUntilFinished);

    void onSplashAdDismissed(String placementId);

    void onSplashAdClicked(String placementId);
}
