// Stand-in for Facebook Audience Network: the colours a rendered native ad takes (see NativeAdView).
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;

public class NativeAdViewAttributes {
    int backgroundColor = Color.WHITE;
    int titleTextColor = Color.BLACK;
    int descriptionTextColor = Color.DKGRAY;
    int buttonTextColor = Color.BLUE;

    public NativeAdViewAttributes() {
    }

    public NativeAdViewAttributes(Context context) {
    }

    public void setBackgroundColor(int color) { backgroundColor = color; }
    public void setTitleTextColor(int color) { titleTextColor = color; }
    public void setDescriptionTextColor(int color) { descriptionTextColor = color; }
    /**
     * Ignored in this stub; the SDK applies this colour to the button border.
     */
    public void setButtonBorderColor(int color) { }
    public void setButtonTextColor(int color) { buttonTextColor = color; }
}
