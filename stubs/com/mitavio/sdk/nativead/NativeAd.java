// Stand-in for the mediation SDK's native ads: loadAd loads a plain placeholder ad (AdInfo) on the main looper;
// a registered ad view reports its impression when attached and a tap on it as a click.
package com.mitavio.sdk.nativead;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class NativeAd {
    private static final Map<String, List<NativeAdListener>> listeners = new HashMap<>();

    private NativeAd() {
    }

    public static void addAdListener(String placementId, NativeAdListener listener) {
        List<NativeAdListener> list = listeners.computeIfAbsent(placementId, k -> new ArrayList<>());
        if (!list.contains(listener)) list.add(listener);
    }

    public static void removeAdListener(String placementId, NativeAdListener listener) {
        List<NativeAdListener> list = listeners.get(placementId);
        if (list != null) list.remove(listener);
    }

    /**
     * Never fails and fetches nothing: every listener of the placement gets the same placeholder
     * ad on the main looper, where a real ad network can fail to fill it.
     */
    public static void loadAd(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            AdInfo ad = new AdInfo(placementId);
            for (NativeAdListener listener : listeners(placementId)) listener.onNativeAdLoaded(placementId, ad);
        });
    }

    public static void registerNativeAdView(String placementId, NativeAdView adView, AdInfo adInfo) {
        adView.setOnClickListener(v -> {
            for (NativeAdListener listener : listeners(placementId)) listener.onNativeAdClicked(placementId, adInfo);
        });
        adView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                for (NativeAdListener listener : listeners(placementId)) listener.onNativeAdImpression(placementId, adInfo);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /**
     * Releases nothing in this stub.
     */
    public static void destroy(String placementId, AdInfo adInfo) {
    }

    private static List<NativeAdListener> listeners(String placementId) {
        List<NativeAdListener> list = listeners.get(placementId);
        return list == null ? new ArrayList<>() : new ArrayList<>(list);
    }
}
