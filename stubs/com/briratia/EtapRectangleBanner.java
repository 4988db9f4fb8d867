// Stand-in for the Batmobi ad SDK's 300x250 banner (see EtapLib), the same placeholder as EtapBanner.
package com.briratia;

import android.content.Context;

public class EtapRectangleBanner extends EtapBanner {
    EtapRectangleBanner(Context context, String text, IAdListener listener) {
        super(context, text, listener);
    }

    public boolean isAdLoaded() {
        return true;
    }
}
