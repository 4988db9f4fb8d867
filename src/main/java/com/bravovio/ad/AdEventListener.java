package com.bravovio.ad;

/**
 * What a page hears from its ad view (set with setListener): shown, failed, a link to show,
 * clicked, progress and closed, each with the ad's vendor index.
 */
public abstract class AdEventListener implements AdListener {
    public abstract void onAdShown(int platform);

    public abstract void onAdError(int platform);

    public abstract void onAdLink(String text);

    public abstract void onAdClicked(int platform);

    public abstract void onAdProgress(int platform, int progress);

    public abstract void onAdClosed(int platform);

    @Override
    public void onAdReceived(int platform) {
    }

    @Override
    public void onAdFailed(int platform, int error) {
        onAdError(platform);
    }

    @Override
    public void onAdStateChanged(int platform, boolean opened) {
    }

    @Override
    public void onAdClicked(String url) {
        onAdLink(url);
    }
}
