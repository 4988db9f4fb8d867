// Stand-in for an Appnext SDK callback (see com.appnext.ads.fullscreen.RewardedVideo).
package com.appnext.core.callbacks;

public interface OnAdLoaded {
    void adLoaded();
}
