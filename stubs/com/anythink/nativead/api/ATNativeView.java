// Stand-in for the TopOn (AnyThink) SDK's native ad view.
package com.anythink.nativead.api;

import android.content.Context;

public class ATNativeView extends ATNativeAdView {
    public ATNativeView(Context context) {
        super(context);
    }
}
