// Stand-in for the Vpon ad SDK's native ad: loadAd() loads a plain placeholder ad at once (title, text
// and call to action; no images fetched), reported on the main looper; a tap on its registered view
// is reported as the ad opening.
package com.vpon.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

public class VponNativeAd {
    private final String key;
    private VponAdListener listener;
    private OnNativeAdLoadedListener loadedListener;
    private NativeAdData data;

    public VponNativeAd(Activity activity, String key) {
        this.key = key;
    }

    public void setAdListener(VponAdListener listener) {
        this.listener = listener;
    }

    public VponNativeAd withNativeAdLoadedListener(OnNativeAdLoadedListener loadedListener) {
        this.loadedListener = loadedListener;
        return this;
    }

    public void loadAd(VponAdRequest request) {
        new Handler(Looper.getMainLooper()).post(() -> {
            data = new NativeAdData(key);
            if (loadedListener != null) {
                loadedListener.onNativeAdLoaded(data);
            }
            if (listener != null) {
                listener.onAdLoaded();
            }
        });
    }

    public boolean isReady() {
        return data != null;
    }

    public void registerViewForInteraction(View view) {
        view.setOnClickListener(v -> {
            if (listener != null) {
                listener.onAdOpened();
            }
        });
    }

    /** Shows a plain grey placeholder where the image goes (no image is fetched here). */
    public static void downloadAndDisplayImage(NativeAdData.Image image, ImageView view) {
        if (image != null) {
            view.setContentDescription(image.getUrl());
            view.setBackgroundColor(Color.LTGRAY);
        }
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        data = null;
        listener = null;
        loadedListener = null;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAdData data);
    }

    public static class NativeAdData {
        private final String key;

        NativeAdData(String key) {
            this.key = key;
        }

        public String getTitle() {
            return "Ad";
        }

        public String getBody() {
            return "Native ad " + key;
        }

        public String getCallToAction() {
            return "Open";
        }

        public String getSocialContent() {
            return null;
        }

        /**
         * The cover image and icon are always null in this stub, so downloadAndDisplayImage leaves
         * their views untouched. The SDK returns the ad's own images here.
         */
        public Image getCoverImage() {
            return null;
        }

        public Image getIcon() {
            return null;
        }

        public Rating getRating() {
            return null;
        }

        public static class Image {
            private final String url;

            Image(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }

        public static class Rating {
        }
    }
}
