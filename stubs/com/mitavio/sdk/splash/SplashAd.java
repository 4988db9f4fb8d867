// Stand-in for the mediation SDK's splash ad: loadAd loads on the main looper; showAd lays a plain placeholder over
// the SDK's activity (adstub.AdPanel), reported showed, a tap as a click, Close as dismissed.
package com.mitavio.sdk.splash;

import android.os.Handler;
import android.os.Looper;

import com.mitavio.sdk.OmAds;
import com.mitavio.sdk.utils.error.Error;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import adstub.AdPanel;

public final class SplashAd {
    private static final Map<String, SplashAdListener> listeners = new HashMap<>();
    private static final Set<String> loaded = new HashSet<>();

    private SplashAd() {
    }

    public static void setSplashAdListener(String placementId, SplashAdListener listener) {
        listeners.put(placementId, listener);
    }

    /**
     * Always succeeds on the main looper and fetches nothing, whereas a real ad network can fail
     * to load a splash ad.
     */
    public static void loadAd(String placementId) {
        new Handler(Looper.getMainLooper()).post(() -> {
            loaded.add(placementId);
            SplashAdListener listener = listeners.get(placementId);
            if (listener != null) listener.onSplashAdLoaded(placementId);
        });
    }

    public static boolean isReady(String placementId) {
        return loaded.contains(placementId);
    }

    public static void showAd(String placementId) {
        SplashAdListener listener = listeners.get(placementId);
        if (!loaded.remove(placementId) || OmAds.activity == null) {
            if (listener != null) listener.onSplashAdShowFailed(placementId, new Error("no splash ready"));
            return;
        }
        AdPanel.show(OmAds.activity, "splash " + placementId, false, new AdPanel.Events() {
            @Override
            public void clicked() {
                if (listener != null) listener.onSplashAdClicked(placementId);
            }

            @Override
            public void closed(boolean ended) {
                if (listener != null) listener.onSplashAdDismissed(placementId);
            }
        });
        if (listener != null) listener.onSplashAdShowed(placementId);
    }
}
