package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.List;

/**
 * 推荐列表-数据实体
 */
@json.JsonClass()
public class RecommendListResult2 extends RequestResult {

    @json.JsonClass()
    public static class RecommendItem {
        @json.JsonClass()
        public static class RecommendSubscript {
            /**
             * The JSON key is words but the Java field is text; CartoonSubscript in HomeListResult
             * has the same shape.
             */
            @json.JsonField(name = "words")
            public String text;

            @json.JsonField(name = "color")
            public String color;
        }

        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "title")
        public String title;

        @json.JsonField(name = "type")
        public int type;

        @json.JsonField(name = "img_url")
        public String imageUrl;

        @json.JsonField(name = "author")
        public String author;

        @json.JsonField(name = "action_url")
        public String actionUrl;

        @json.JsonField(name = "subscript")
        public RecommendSubscript subscript;

        @json.JsonField(name = "sub_title")
        public String subTitle;

    }

    /**
     * Declared as List, so the concrete list class is whatever the parser creates.
     */
    @json.JsonField(name = "data")
    public List<RecommendItem> data;
}
