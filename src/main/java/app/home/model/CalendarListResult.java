/*
 * Calendar list response parsed by fastjson2 and marked LocalCache and MemoryCache. It holds a
 * total count, a list of calendar items and its own copies of the "status" and "timestamp" keys.
 * Each item carries its images, episode details, a tag array and an optional subscript with a
 * color and words. toString builds a compact log line from the top-level fields.
 */
package app.home.model;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;
import com.bravovio.web.annotations.MemoryCache;

import java.util.List;

@com.alibaba.fastjson2.annotation.JSONType
@LocalCache
@MemoryCache
public class CalendarListResult extends RequestResult {


    @com.alibaba.fastjson2.annotation.JSONField(name = "total_count")
    public int totalCount;


    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public List<CalendarItem> data;

    /**
     * The Java name is status2 but parsing binds it to the JSON "status" key, so a rename is
     * harmless as long as the JSONField name stays.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status2;

    /**
     * Bound to the JSON "timestamp" key and held as a 32-bit int.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "timestamp")
    public int timestamp2;

    @Override
    public String toString() {
        // The label printed is ApiCalenderListResult, not the class name; data is printed with
        // List.toString, and CalendarItem has no toString override, so each item appears as its
        // default object string.
        return "ApiCalenderListResult{" +
                "status='" + status2 + '\'' +
                ", timestamp=" + timestamp2 +
                ", totalCount=" + totalCount +
                ", data=" + data +
                '}';
    }

    @com.alibaba.fastjson2.annotation.JSONType
    public static class CalendarItem {
        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "horizontal_image_url")
        public String horizontalImageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "episodes_count")
        public int episodesCount;

        @com.alibaba.fastjson2.annotation.JSONField(name = "episodes_title")
        public String episodesTitle;

        @com.alibaba.fastjson2.annotation.JSONField(name = "tag")
        public String[] tags;

        @com.alibaba.fastjson2.annotation.JSONField(name = "subscript")
        public CalendarSubscript subscript;


        @com.alibaba.fastjson2.annotation.JSONType
        public static class CalendarSubscript {
            @com.alibaba.fastjson2.annotation.JSONField(name = "color")
            public String color;

            @com.alibaba.fastjson2.annotation.JSONField(name = "words")
            public String words;
        }
    }


}
