/*
 * Callbacks raised per banner adapter; each passes the adapter itself, and load failures also
 * carry an AdError.
 */
package com.torvanix.banner.unitgroup.api;

import com.torvanix.api.AdError;

public interface CustomBannerListener {

    void onAdLoaded(CustomBannerAdapter adapter);

    void onAdLoadFailed(CustomBannerAdapter adapter, AdError adError);

    void onAdClicked(CustomBannerAdapter adapter);

    void onAdShown(CustomBannerAdapter adapter);

    void onAdClosed(CustomBannerAdapter adapter);
}
