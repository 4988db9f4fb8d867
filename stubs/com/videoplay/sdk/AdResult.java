// Stand-in for the Batmobi video SDK's end-of-ad result (see ZzVideoAd).
package com.videoplay.sdk;

public class AdResult {
    private final boolean callToActionClicked;

    public AdResult(boolean callToActionClicked) {
        this.callToActionClicked = callToActionClicked;
    }

    public boolean isCallToActionClicked() {
        return callToActionClicked;
    }
}
