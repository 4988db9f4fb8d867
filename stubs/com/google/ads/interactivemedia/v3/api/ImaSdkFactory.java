// Stand-in for the Google IMA (Interactive Media Ads) SDK: an ad request with an ad tag loads at once
// (on the main looper) into an AdsManager whose init() reports LOADED; start() pauses the content and
// lays a plain placeholder video ad into the display container, which "plays" for
// AdsManager.PLAY_MILLIS and then reports COMPLETED, CONTENT_RESUME_REQUESTED and ALL_ADS_COMPLETED.
// A tap on it reports CLICKED. A request without an ad tag fails through the error listeners.
// Nothing is fetched.
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;

public class ImaSdkFactory {
    private static final ImaSdkFactory INSTANCE = new ImaSdkFactory();

    private ImaSdkFactory() {
    }

    public static ImaSdkFactory getInstance() {
        return INSTANCE;
    }

    public AdsLoader createAdsLoader(Context context) {
        return new AdsLoader(context);
    }

    public AdDisplayContainer createAdDisplayContainer() {
        return new AdDisplayContainer();
    }

    public AdsRequest createAdsRequest() {
        return new AdsRequest();
    }
}
