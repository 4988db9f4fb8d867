// Stand-in for Facebook Audience Network: a native banner ad, the same as NativeAd; NativeBannerAdView.render draws it.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd extends NativeAd {
    public NativeBannerAd(Context context, String placementId) {
        super(context, placementId);
    }
}
