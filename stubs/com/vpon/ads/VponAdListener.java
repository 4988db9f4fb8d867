// Stand-in for the Vpon ad SDK's ad listener: each callback does nothing unless overridden.
package com.vpon.ads;

public abstract class VponAdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
