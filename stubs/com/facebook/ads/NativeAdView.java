// Stand-in for Facebook Audience Network: renders a loaded native ad as a plain placeholder (title, text and call to action in the
// given colours; no images fetched), reported seen once rendered; a tap is a click.
package com.facebook.ads;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

public class NativeAdView {
    public enum Type { HEIGHT_100, HEIGHT_120, HEIGHT_300, HEIGHT_400 }

    public static View render(Context context, final NativeAd ad, Type type, NativeAdViewAttributes attributes) {
        LinearLayout view = new LinearLayout(context);
        view.setOrientation(LinearLayout.VERTICAL);
        view.setBackgroundColor(attributes.backgroundColor);
        String[] texts = {"Ad", "Native ad " + ad.placementId, "Open"};
        int[] colors = {attributes.titleTextColor, attributes.descriptionTextColor, attributes.buttonTextColor};
        for (int i = 0; i < texts.length; i++) {
            TextView text = new TextView(context);
            text.setText(texts[i]);
            text.setTextColor(colors[i]);
            view.addView(text);
        }
        final NativeAdListener listener = ad.config == null ? null : ad.config.listener;
        view.setOnClickListener(v -> {
            if (listener != null) listener.onAdClicked(ad);
        });
        view.post(() -> {
            if (listener != null) listener.onLoggingImpression(ad);
        });
        return view;
    }
}
