// Stand-in for the Google IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class AdsLoader {
    public interface AdsLoadedListener {
        void onAdsManagerLoaded(AdsManagerLoadedEvent event);
    }

    private final Context context;
    private final List<AdErrorEvent.AdErrorListener> errorListeners = new ArrayList<>();
    private final List<AdsLoadedListener> loadedListeners = new ArrayList<>();

    AdsLoader(Context context) {
        this.context = context;
    }

    public void addAdErrorListener(AdErrorEvent.AdErrorListener listener) {
        errorListeners.add(listener);
    }

    public void addAdsLoadedListener(AdsLoadedListener listener) {
        loadedListeners.add(listener);
    }

    public void requestAds(final AdsRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            // The ad tag is never fetched: any non-empty URL with a container yields a manager at
            // once, whereas IMA loads the tag's ad response and can fail on it.
            if (TextUtils.isEmpty(request.adTagUrl) || request.displayContainer == null) {
                AdErrorEvent event = new AdErrorEvent(new AdError("no ad tag or display container"));
                for (AdErrorEvent.AdErrorListener listener : errorListeners) {
                    listener.onAdError(event);
                }
                return;
            }
            AdsManagerLoadedEvent event = new AdsManagerLoadedEvent(
                    new AdsManager(context, request.adTagUrl, request.displayContainer.getAdContainer()));
            for (AdsLoadedListener listener : loadedListeners) {
                listener.onAdsManagerLoaded(event);
            }
        });
    }
}
