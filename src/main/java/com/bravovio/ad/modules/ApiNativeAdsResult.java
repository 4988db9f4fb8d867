/*
 * Maps a native ad response whose data key holds one ad for fastjson. The ad has an id, an image
 * with width and height, a position, a click URL, brand and ad flags, a name, a description, a
 * button title and a float score.
 */
package com.bravovio.ad.modules;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiNativeAdsResult {

    @JSONField(name = "data")
    public Data data;

    @JSONType
    public static class Data {

        /**
         * The int fields stay 0 when their keys are absent, so an explicit 0 cannot be told apart
         * from a missing value.
         */
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "image")
        public String image;

        @JSONField(name = "width")
        public int width;

        @JSONField(name = "height")
        public int height;

        @JSONField(name = "position")
        public int position;

        @JSONField(name = "click_url")
        public String click_url;

        @JSONField(name = "is_brand")
        public boolean is_brand;

        /**
         * Starts true, so an ad whose JSON has no is_ad key still reads as true; only an explicit
         * false clears it.
         */
        @JSONField(name = "is_ad")
        public boolean is_ad = true;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "description")
        public String description;

        @JSONField(name = "title_for_click_button")
        public String title_for_click_button;

        @JSONField(name = "score")
        public float score;

        /**
         * Prints every field but puts is_ad last rather than in declaration order; strings are
         * single-quoted, so a null shows as 'null'.
         */
        @Override
        public final String toString() {
            return "Data{" +
                    "id=" + id +
                    ", image='" + image + '\'' +
                    ", width=" + width +
                    ", height=" + height +
                    ", position=" + position +
                    ", click_url='" + click_url + '\'' +
                    ", is_brand=" + is_brand +
                    ", name='" + name + '\'' +
                    ", description='" + description + '\'' +
                    ", title_for_click_button='" + title_for_click_button + '\'' +
                    ", score=" + score +
                    ", is_ad=" + is_ad +
                    '}';
        }
    }
}
