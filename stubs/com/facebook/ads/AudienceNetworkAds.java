// Stand-in for Facebook Audience Network: initialising succeeds at once (reported on the main looper). Its ads load at once:
// a banner (AdView) or native ad as a plain placeholder (no images fetched), an interstitial or rewarded
// video shown over the activity as a plain placeholder (adstub.AdPanel); a rewarded video reports
// completion only when played to its end.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public final class AudienceNetworkAds {
    private static boolean initialized;

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    public static class InitResult {
        public boolean isSuccess() {
            return true;
        }
    }

    public static class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            new Handler(Looper.getMainLooper()).post(() -> {
                initialized = true;
                if (listener != null) listener.onInitialized(new InitResult());
            });
        }
    }

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    /** Reports a load on the main looper, as the SDK does. */
    static void loaded(final Ad ad, final AdListener listener, final Runnable onLoad) {
        new Handler(Looper.getMainLooper()).post(() -> {
            onLoad.run();
            if (listener != null) listener.onAdLoaded(ad);
        });
    }
}
