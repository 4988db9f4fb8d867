// Stand-in for the GDT ad SDK's native ad data: plain texts (no images fetched); a click goes to no ad network here.
package com.qq.e.ads.nativ;

import android.view.View;

public class NativeADDataRef {
    private final String posId;

    NativeADDataRef(String posId) {
        this.posId = posId;
    }

    public String getIconUrl() {
        return null;
    }

    public String getTitle() {
        return "Ad " + posId;
    }

    public String getDesc() {
        return "A placeholder native ad";
    }

    public void onClicked(View view) {
    }
}
