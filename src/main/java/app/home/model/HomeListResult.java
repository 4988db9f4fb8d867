package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.Arrays;

/**
 * 首页列表 数据实体
 *
 */
@json.JsonClass
public class HomeListResult extends RequestResult {



    @json.JsonClass
    public static class HomeListData {

        @json.JsonField(name = "category_id")
        public int categoryId;

        @json.JsonField(name = "category_img")
        public String categoryImg;

        @json.JsonField(name = "more_img")
        public String moreImg;

        @json.JsonField(name = "more_link")
        public String moreLink;

        @json.JsonField(name = "line_num")
        public int lineNum;

        @json.JsonField(name = "list_num")
        public int listNum;

        @json.JsonField(name = "take_turns")
        public int takeTurns;

        @json.JsonField(name = "title")
        public String title;


        @json.JsonField(name = "cartoon_data")
        public CartoonItem[] cartoonData;

        /**
         * Not mapped from JSON; client-side paging state that starts at 1 in every new instance.
         */
        public int page = 1;

        /**
         * 是否轮换展示
         */

        public boolean isTakeTurns() {
            // Only 1 turns rotation on; any other number, including an unassigned 0, means no
            // rotation.
            return 1 == takeTurns;
        }

        @Override
        public String toString() {
            // Labels use the JSON key names; page is included even though it is never parsed.
            return "HomeListData{" +
                    "category_id=" + categoryId +
                    ", category_img='" + categoryImg + '\'' +
                    ", more_img='" + moreImg + '\'' +
                    ", more_link='" + moreLink + '\'' +
                    ", line_num=" + lineNum +
                    ", list_num=" + listNum +
                    ", take_turns=" + takeTurns +
                    ", title='" + title + '\'' +
                    ", cartoon_data=" + Arrays.toString(cartoonData) +
                    ", page=" + page +
                    '}';
        }
    }

    /**
     * Links through the url key, while RecommendItem uses action_url for the same purpose.
     */
    @json.JsonClass
    public static class CartoonItem {
        @json.JsonClass
        public static class CartoonSubscript {
            @json.JsonField(name = "words")
            public String text;

            @json.JsonField(name = "color")
            public String color;

        }

        /**
         * Same words and color shape as RecommendSubscript, but kept as a separate class.
         */
        @json.JsonField(name = "subscript")
        public CartoonSubscript subscript;


        @json.JsonField(name = "id")
        public int id;
        @json.JsonField(name = "title")
        public String title;

        @json.JsonField(name = "img_url")
        public String imageUrl;

        @json.JsonField(name = "type")
        public int type;

        @json.JsonField(name = "superscript_image")
        public String superscriptImage;

        @json.JsonField(name = "url")
        public String url;
    }

    @json.JsonField(name = "data")
    public HomeListData[] data;

    @Override
    public String toString() {
        // A null data array prints as null instead of throwing.
        return "HomeListResult{" +
                "data=" + Arrays.toString(data) +
                '}';
    }
}
