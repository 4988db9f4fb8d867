// Stand-in for the Batmobi ad SDK's interstitial screen (see EtapInterstitial): a plain placeholder ad
// (adstub.AdPanel); Close ends the ad and the screen.
package com.briratia;

import android.app.Activity;
import android.os.Bundle;

import adstub.AdPanel;

public class EtapInterstitialActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final EtapInterstitial ad = EtapInterstitial.showing;
        AdPanel.show(this, "interstitial " + ad.placementId, false, new AdPanel.Events() {
            @Override
            public void clicked() {
                ad.listener.onAdClicked();
            }

            @Override
            public void closed(boolean ended) {
                finish();
                ad.listener.onAdClosed();
            }
        });
        ad.listener.onAdShowed();
    }
}
