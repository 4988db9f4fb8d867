// Stand-in for the Vpon ad SDK's media view of a native ad: a plain grey placeholder (no cover image or
// video is fetched here).
package com.vpon.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class VponMediaView extends FrameLayout {
    public VponMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(VponNativeAd ad, VponNativeAd.NativeAdData data) {
        setBackgroundColor(Color.LTGRAY);
    }
}
