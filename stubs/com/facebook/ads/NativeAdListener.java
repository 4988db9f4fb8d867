// Stand-in for Facebook Audience Network: a native ad's listener (see NativeAd).
package com.facebook.ads;

public interface NativeAdListener extends AdListener {
    void onMediaDownloaded(Ad ad);
}
