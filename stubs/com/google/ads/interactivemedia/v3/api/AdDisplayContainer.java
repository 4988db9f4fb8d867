// Stand-in for the Google IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

import android.view.ViewGroup;

public class AdDisplayContainer {
    private ViewGroup adContainer;

    public void setAdContainer(ViewGroup container) {
        adContainer = container;
    }

    public ViewGroup getAdContainer() {
        return adContainer;
    }
}
