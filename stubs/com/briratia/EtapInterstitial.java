// Stand-in for the Batmobi ad SDK's interstitial (see EtapLib): show() opens the SDK's ad screen
// (EtapInterstitialActivity, declared in the manifest as the SDK's own manifest does) with a plain
// placeholder ad; it is reported shown, a tap as a click, Close as closed.
package com.briratia;

import android.content.Context;
import android.content.Intent;

public class EtapInterstitial {
    static EtapInterstitial showing;

    final String placementId;
    final IAdListener listener;
    private final Context context;
    private boolean loaded = true;

    EtapInterstitial(Context context, String placementId, IAdListener listener) {
        this.context = context.getApplicationContext();
        this.placementId = placementId;
        this.listener = listener;
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    public void show() {
        loaded = false;
        showing = this;
        context.startActivity(new Intent(context, EtapInterstitialActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    public void onDestory() {
        loaded = false;
    }
}
