/*
 * Models a recommendation list response: fastjson2 fills "data" into a List of items, each with
 * id, title, type, image URL, author, action URL, an optional subscript object and a subtitle. The
 * class extends RequestResult but carries no cache annotation.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.List;

/**
 * 推荐列表-数据实体
 */
@com.alibaba.fastjson2.annotation.JSONType
public class RecommendListResult2 extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONType
    public static class RecommendItem {
        @com.alibaba.fastjson2.annotation.JSONType
        public static class RecommendSubscript {
            /**
             * The JSON key is "words" while the field is text; color is kept as the raw string
             * sent.
             */
            @com.alibaba.fastjson2.annotation.JSONField(name = "words")
            public String text;

            @com.alibaba.fastjson2.annotation.JSONField(name = "color")
            public String color;
        }

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;

        @com.alibaba.fastjson2.annotation.JSONField(name = "img_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "author")
        public String author;

        @com.alibaba.fastjson2.annotation.JSONField(name = "action_url")
        public String actionUrl;

        /**
         * Null when the JSON omits the subscript object.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "subscript")
        public RecommendSubscript subscript;

        @com.alibaba.fastjson2.annotation.JSONField(name = "sub_title")
        public String subTitle;

    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public List<RecommendItem> data;
}
