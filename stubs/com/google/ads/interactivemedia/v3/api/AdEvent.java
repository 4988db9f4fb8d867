// Stand-in for the Google IMA SDK (see ImaSdkFactory).
package com.google.ads.interactivemedia.v3.api;

public class AdEvent {
    /**
     * Lacks IMA's PAUSED, RESUMED and quartile types.
     */
    public enum AdEventType {
        LOADED, CONTENT_PAUSE_REQUESTED, STARTED, CLICKED, SKIPPED, COMPLETED, CONTENT_RESUME_REQUESTED, ALL_ADS_COMPLETED
    }

    public interface AdEventListener {
        void onAdEvent(AdEvent event);
    }

    private final AdEventType type;

    AdEvent(AdEventType type) {
        this.type = type;
    }

    public AdEventType getType() {
        return type;
    }
}
