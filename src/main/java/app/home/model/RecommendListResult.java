package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.List;

@json.JsonClass
public class RecommendListResult extends RequestResult {

    @json.JsonField(name = "data")
    public List<RecommendItem> data;

    /**
     * Most fields come from JSON. rank does not and is filled in locally.
     */
    @json.JsonClass
    public static class RecommendItem {

        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "title")
        public String title;

        @json.JsonField(name = "type")
        public int type;

        @json.JsonField(name = "img_url")
        public String imgUrl;

        @json.JsonField(name = "author")
        public String author;

        @json.JsonField(name = "action_url")
        public String actionUrl;

        @json.JsonField(name = "subscript")
        public RecommendSubscript subscript;

        @json.JsonField(name = "sub_title")
        public String subTitle;

        /**
         * Not a JSON field. It stays 0 until code sets it.
         */
        public int rank;

        /**
         * The color and words strings are both kept exactly as the response sends them.
         */
        @json.JsonClass
        public static class RecommendSubscript {
            @json.JsonField(name = "color")
            public String color;

            @json.JsonField(name = "words")
            public String words;
        }
    }
}
