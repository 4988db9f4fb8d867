/*
 * Recommendation list response: fastjson2 fills a list of items, each with display text, an image,
 * an action URL, a type and an optional subscript holding a color and words.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.List;

@com.alibaba.fastjson2.annotation.JSONType
public class RecommendListResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public List<RecommendItem> data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class RecommendItem {

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;

        @com.alibaba.fastjson2.annotation.JSONField(name = "img_url")
        public String imgUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "author")
        public String author;

        @com.alibaba.fastjson2.annotation.JSONField(name = "action_url")
        public String actionUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "subscript")
        public RecommendSubscript subscript;

        @com.alibaba.fastjson2.annotation.JSONField(name = "sub_title")
        public String subTitle;

        /**
         * Carries no JSONField annotation, unlike the parsed fields, and starts at 0; nothing in
         * this class sets it.
         */
        public int rank;

        /**
         * Same shape as CalendarItem.CalendarSubscript, a color and words, but a separate type, so
         * the two are not interchangeable.
         */
        @com.alibaba.fastjson2.annotation.JSONType
        public static class RecommendSubscript {
            @com.alibaba.fastjson2.annotation.JSONField(name = "color")
            public String color;

            @com.alibaba.fastjson2.annotation.JSONField(name = "words")
            public String words;
        }
    }
}
