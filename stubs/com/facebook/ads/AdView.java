// Stand-in for Facebook Audience Network: a banner; loads at once as a plain placeholder banner (its placement id as text), reported
// seen once loaded; a tap is a click.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView implements Ad {
    private final String placementId;

    public AdView(Context context, String placementId, AdSize size) {
        super(context);
        this.placementId = placementId;
        setBackgroundColor(Color.rgb(30, 50, 90));
        setTextColor(Color.WHITE);
        setGravity(Gravity.CENTER);
    }

    public AdLoadConfig<AdListener> buildLoadAdConfig() {
        return new AdLoadConfig<>();
    }

    public void loadAd(final AdLoadConfig<AdListener> config) {
        setOnClickListener(v -> {
            if (config.listener != null) config.listener.onAdClicked(this);
        });
        AudienceNetworkAds.loaded(this, config.listener, () -> setText("Ad: banner " + placementId));
        post(() -> {
            if (config.listener != null) config.listener.onLoggingImpression(this);
        });
    }

    @Override
    public void destroy() {
    }
}
