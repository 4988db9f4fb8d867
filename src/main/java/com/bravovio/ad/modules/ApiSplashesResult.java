/*
 * Maps a splash response for fastjson: a status, a message and a data array of splash items. Each
 * item has an id, a duration, an image, an end_at int, a click URL and two lists of URLs, and both
 * classes print themselves through toString.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.Arrays;

@JSONType
public class ApiSplashesResult {

    @JSONType
    public static class TCApiSplashesResultItem {

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "duration")
        public int duration;

        @JSONField(name = "image")
        public String image;

        @JSONField(name = "end_at")
        public int end_at;

        @JSONField(name = "click_url")
        public String click_url;

        @JSONField(name = "impressions")
        public String[] impressions;

        @JSONField(name = "click_impressions")
        public String[] click_impressions;

        /**
         * Arrays.toString prints a null array as null and any other array as a bracketed list, so
         * a missing impressions key stays visible.
         */
        @Override
        public final String toString() {
            return "TCApiSplashesResultItem{" +
                    "id=" + id +
                    ", duration=" + duration +
                    ", image='" + image + '\'' +
                    ", end_at=" + end_at +
                    ", click_url='" + click_url + '\'' +
                    ", impressions=" + Arrays.toString(impressions) +
                    ", click_impressions=" + Arrays.toString(click_impressions) +
                    '}';
        }
    }

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String message;

    /**
     * Read from the data key but named splashes; stays null when the response has no data array.
     */
    @JSONField(name = "data")
    public TCApiSplashesResultItem[] splashes;

    /**
     * Nests each item's own toString through Arrays.toString.
     */
    @Override
    public final String toString() {
        return "ApiSplashesResult{" +
                "status='" + status + '\'' +
                ", message='" + message + '\'' +
                ", splashes=" + Arrays.toString(splashes) +
                '}';
    }
}
