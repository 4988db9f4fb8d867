// Stand-in for Facebook Audience Network: the load configuration every ad builds (buildLoadAdConfig().withAdListener(l).build()).
package com.facebook.ads;

public class AdLoadConfig<L extends AdListener> {
    L listener;

    public AdLoadConfig<L> withAdListener(L listener) {
        this.listener = listener;
        return this;
    }

    public AdLoadConfig<L> build() {
        return this;
    }
}
