// Stand-in for Facebook Audience Network: renders a loaded native banner ad like NativeAdView.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {
    public enum Type { HEIGHT_50, HEIGHT_100, HEIGHT_120 }

    public static View render(Context context, NativeBannerAd ad, Type type, NativeAdViewAttributes attributes) {
        return NativeAdView.render(context, ad, NativeAdView.Type.HEIGHT_100, attributes);
    }
}
