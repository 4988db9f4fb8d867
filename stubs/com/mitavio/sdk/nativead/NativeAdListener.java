// Stand-in for the mediation SDK's native ad listener.
package com.mitavio.sdk.nativead;

import com.mitavio.sdk.utils.error.Error;

public interface NativeAdListener {
    void onNativeAdLoaded(String placementId, AdInfo adInfo);

    void onNativeAdLoadFailed(String placementId, Error error);

    void onNativeAdImpression(String placementId, AdInfo adInfo);

    void onNativeAdClicked(String placementId, AdInfo adInfo);
}
