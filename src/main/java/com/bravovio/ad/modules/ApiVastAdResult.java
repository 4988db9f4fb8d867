/*
 * Plain data holder for one parsed ad response; every class here carries @ParsableClass and has
 * only public fields with no logic. The top level keeps ad metadata, impression and error URL
 * lists, creatives, an optional wrapper, and the chosen video's size, URL and timing values. The
 * nested types form a tree through arrays: a Wrapper holds further tag URLs and its own creatives,
 * a Creative holds click URLs, tracking events and media files, and each media file records its
 * URL, type, bitrate and pixel size.
 */
package com.bravovio.ad.modules;

import annotation.ParsableClass;

@ParsableClass
public class ApiVastAdResult {
    public String adSystem;
    public String adTitle;
    public String description;
    public String adId;
    /**
     * Arrays and object references stay null when unset, so readers must null-check before
     * iterating.
     */
    public String[] impressionUrls;
    public String[] errorUrls;
    public Creative[] creatives;
    public Wrapper wrapper;

    public int width;
    public int height;
    public String videoUrl;
    /**
     * Timing values are floats, while Creative keeps its duration as an unparsed String.
     */
    public float progressOffset;
    public float duration;
    public float skipOffset;

    @ParsableClass
    public static class Wrapper {
        public String wrapperAdSystem;
        public String wrapperTagUrl;
        public String[] vastTagUrls;
        public Creative[] wrapperCreatives;
    }

    @ParsableClass
    public static class Creative {
        public String creativeId;
        public String sequence;
        public String creativeDuration;
        public String[] clickUrls;
        public TrackingEvent[] trackingEvents;
        public MediaFile[] mediaFiles;
    }

    @ParsableClass
    public static class MediaFile {
        public String mediaUrl;
        public String mediaType;
        public int bitrate;
        public int mediaWidth;
        public int mediaHeight;
    }

    @ParsableClass
    public static class TrackingEvent {
        public String eventName;
        public String eventUrl;
    }
}
