// Stand-in for the GDT ad SDK's banner listener.
package com.qq.e.ads.banner;

public interface BannerADListener {
    void onNoAD(int error);

    void onADReceiv();

    void onADExposure();

    void onADClosed();

    void onADClicked();

    void onADLeftApplication();
}
