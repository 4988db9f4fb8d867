/*
 * Models the home list response: an array of sections, each with category id, images, a more link,
 * layout counts, a rotation flag, a title and an array of cartoon items, some of which carry a
 * subscript holding words and a color. A section also has a page field with no JSONField
 * annotation, starting at 1, that callers can change after parsing. The toString methods print
 * sections using their JSON key names.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.Arrays;

/**
 * 首页列表 数据实体
 *
 */
@com.alibaba.fastjson2.annotation.JSONType
public class HomeListResult extends RequestResult {



    @com.alibaba.fastjson2.annotation.JSONType
    public static class HomeListData {

        @com.alibaba.fastjson2.annotation.JSONField(name = "category_id")
        public int categoryId;

        @com.alibaba.fastjson2.annotation.JSONField(name = "category_img")
        public String categoryImg;

        @com.alibaba.fastjson2.annotation.JSONField(name = "more_img")
        public String moreImg;

        @com.alibaba.fastjson2.annotation.JSONField(name = "more_link")
        public String moreLink;

        @com.alibaba.fastjson2.annotation.JSONField(name = "line_num")
        public int lineNum;

        @com.alibaba.fastjson2.annotation.JSONField(name = "list_num")
        public int listNum;

        @com.alibaba.fastjson2.annotation.JSONField(name = "take_turns")
        public int takeTurns;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;


        @com.alibaba.fastjson2.annotation.JSONField(name = "cartoon_data")
        public CartoonItem[] cartoonData;

        /**
         * Starts at 1 and, unlike the fields above, has no JSONField annotation naming a key.
         */
        public int page = 1;

        /**
         * 是否轮换展示
         */

        public boolean isTakeTurns() {
            // Only the value 1 counts as true; 0 or any other number returns false.
            return 1 == takeTurns;
        }

        @Override
        public String toString() {
            // Prints JSON key names such as category_id and line_num instead of the Java field
            // names, and expands cartoonData through Arrays.toString, which prints null when the
            // array is null.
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
     * CartoonItem defines no toString, so the section dump shows each item as the default class
     * name and hash.
     */
    @com.alibaba.fastjson2.annotation.JSONType
    public static class CartoonItem {
        @com.alibaba.fastjson2.annotation.JSONType
        public static class CartoonSubscript {
            /**
             * The JSON key is "words" but the field is named text.
             */
            @com.alibaba.fastjson2.annotation.JSONField(name = "words")
            public String text;

            @com.alibaba.fastjson2.annotation.JSONField(name = "color")
            public String color;

        }

        @com.alibaba.fastjson2.annotation.JSONField(name = "subscript")
        public CartoonSubscript subscript;


        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;
        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "img_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;

        @com.alibaba.fastjson2.annotation.JSONField(name = "superscript_image")
        public String superscriptImage;

        @com.alibaba.fastjson2.annotation.JSONField(name = "url")
        public String url;
    }

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public HomeListData[] data;

    @Override
    public String toString() {
        return "HomeListResult{" +
                "data=" + Arrays.toString(data) +
                '}';
    }
}
