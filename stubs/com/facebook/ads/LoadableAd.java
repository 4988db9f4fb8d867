// Stand-in for Facebook Audience Network: what its interstitial, rewarded video and native ads share: a placement, its load
// configuration, and a load that succeeds at once (reported on the main looper).
package com.facebook.ads;

import android.content.Context;

public class LoadableAd<L extends AdListener> implements Ad {
    final Context context;
    final String placementId;
    AdLoadConfig<L> config;
    boolean loaded;

    LoadableAd(Context context, String placementId) {
        this.context = context;
        this.placementId = placementId;
    }

    public AdLoadConfig<L> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(AdLoadConfig<L> config) {
        this.config = config;
        AudienceNetworkAds.loaded(this, config.listener, () -> loaded = true);
    }

    public boolean isAdLoaded() {
        return loaded;
    }

    @Override
    public void destroy() {
        loaded = false;
    }
}
