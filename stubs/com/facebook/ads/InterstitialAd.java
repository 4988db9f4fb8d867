// Stand-in for Facebook Audience Network: an interstitial; loads at once, show() lays a plain placeholder ad over the activity
// (adstub.AdPanel), reported displayed and seen, a tap as a click, Close as dismissed.
package com.facebook.ads;

import android.app.Activity;
import android.content.Context;

import adstub.AdPanel;

public class InterstitialAd extends LoadableAd<InterstitialAdListener> {
    public InterstitialAd(Context context, String placementId) {
        super(context, placementId);
    }

    public boolean show() {
        if (!loaded || !(context instanceof Activity)) {
            return false;
        }
        loaded = false;
        final InterstitialAdListener listener = config.listener;
        AdPanel.show((Activity) context, "interstitial " + placementId, false, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onAdClicked(InterstitialAd.this);
            }

            @Override
            public void closed(boolean ended) {
                if (listener != null) listener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
        if (listener != null) {
            listener.onInterstitialDisplayed(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }
}
