// Stand-in for the GDT ad SDK's interstitial listener.
package com.qq.e.ads.interstitial;

public interface InterstitialADListener {
    void onADReceive();

    void onNoAD(int error);

    void onADOpened();

    void onADExposure();

    void onADClicked();

    void onADLeftApplication();

    void onADClosed();

    void onADOpenOverlay();

    void onADCloseOverlay();
}
