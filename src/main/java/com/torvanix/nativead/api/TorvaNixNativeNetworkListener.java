package com.torvanix.nativead.api;

import com.torvanix.api.AdError;

/**
 * Network listener.
 */

public interface TorvaNixNativeNetworkListener {
    /**
     * Load results from TorvaNixNative; success hands over the ready NativeAd.
     */
    void onAdLoaded(NativeAd nativeAd);
    void onAdLoadFailed(AdError adError);
}
