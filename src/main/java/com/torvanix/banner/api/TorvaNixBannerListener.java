/*
 * Callbacks for a banner ad's lifecycle: load success or failure, show, click, close and auto
 * refresh; failures carry an AdError.
 */
package com.torvanix.banner.api;

import com.torvanix.api.AdError;

/**
 * Listener for banner ad events.
 */
public interface TorvaNixBannerListener {
    void onBannerLoaded();
    void onBannerLoadFailed(AdError adError);
    void onBannerClicked();
    void onBannerShowFailed(AdError adError);
    void onBannerShown();
    void onBannerClosed();
    void onBannerAutoRefreshed();
}
