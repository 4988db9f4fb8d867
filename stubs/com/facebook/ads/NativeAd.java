// Stand-in for Facebook Audience Network: a native ad; loads at once, and NativeAdView.render draws it as a plain placeholder.
package com.facebook.ads;

import android.content.Context;

public class NativeAd extends LoadableAd<NativeAdListener> {
    public NativeAd(Context context, String placementId) {
        super(context, placementId);
    }
}
