/*
 * Holds one parsed list response. fastjson fills each public field from the JSON key named in its
 * @JSONField, turns each element of "data" into an ApiCalenderListItem, and turns each item's
 * "subscript" object into a Subscript. Keys missing from the JSON leave fields at Java defaults,
 * so ints read 0 and strings, arrays and lists read null.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

import java.util.List;

@JSONType
@LocalCache
@MemoryCache
public class ApiCalenderListResult extends RequestResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "timestamp")
    public int timestamp;

    @JSONField(name = "total_count")
    public int totalCount;

    @JSONField(name = "data")
    public List<ApiCalenderListItem> data;

    @JSONType
    public static class ApiCalenderListItem {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;

        /**
         * The JSON key is the singular "tag", but the field holds an array of strings.
         */
        @JSONField(name = "tag")
        public String[] tags;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "horizontal_image_url")
        public String horizontalImageUrl;

        @JSONField(name = "episodes_title")
        public String episodes_title;

        @JSONField(name = "episodes_count")
        public int episodes_count;

        @JSONField(name = "subscript")
        public Subscript subscript;

        @JSONType
        public static class Subscript {
            /**
             * Bound from the JSON key "words", not "text".
             */
            @JSONField(name = "words")
            public String text;

            @JSONField(name = "color")
            public String color;
        }
    }

    @Override
    public final String toString() {
        // Elements of data print through Object's default toString, because ApiCalenderListItem
        // does not override it.
        return "ApiCalenderListResult{" +
                "status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", totalCount=" + totalCount +
                ", data=" + data +
                '}';
    }
}
