// Stand-in for the Batmobi ad SDK's listener (see EtapLib).
package com.briratia;

public interface IAdListener {
    void onAdLoadFinish(Object ad);

    void onAdError(AdError error);

    void onAdShowed();

    void onAdClosed();

    void onAdClicked();
}
