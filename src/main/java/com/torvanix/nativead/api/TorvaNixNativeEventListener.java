package com.torvanix.nativead.api;

/**
 * Display events for a bound TorvaNixNativeAdView; onAdShowFailed carries an integer code.
 */
public interface TorvaNixNativeEventListener {
    void onAdShown(TorvaNixNativeAdView nativeAdView);
    void onAdShowFailed(TorvaNixNativeAdView nativeAdView, int code);

    void onAdClicked(TorvaNixNativeAdView nativeAdView);
    void onAdClosed(TorvaNixNativeAdView nativeAdView);
    void onAdDismissed(TorvaNixNativeAdView nativeAdView);
}
