// Stand-in for the mediation SDK's native ad container: holds the app's ad layout; the parts it is told of need no more here (nothing is tracked per part).
package com.mitavio.sdk.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class NativeAdView extends FrameLayout {
    public NativeAdView(Context context) {
        super(context);
    }

    public void setTitleView(View view) {
    }

    public void setDescView(View view) {
    }

    public void setCallToActionView(View view) {
    }

    public void setAdIconView(AdIconView view) {
    }

    public void setMediaView(MediaView view) {
    }
}
