// Stand-in for the Google IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

import com.google.ads.interactivemedia.v3.api.player.ContentProgressProvider;

public class AdsRequest {
    String adTagUrl;
    AdDisplayContainer displayContainer;

    public void setAdTagUrl(String url) {
        adTagUrl = url;
    }

    public void setAdDisplayContainer(AdDisplayContainer container) {
        displayContainer = container;
    }

    /**
     * Ignores the provider, which IMA uses to time mid-roll ads.
     */
    public void setContentProgressProvider(ContentProgressProvider provider) {
    }
}
