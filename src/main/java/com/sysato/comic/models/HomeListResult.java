/*
 * Parses a home feed whose "data" array holds sections. Each section has a title, category and
 * more images, a more link, two layout counts (line_num and list_num) and a "cartoon_data" array
 * of entries. Each entry carries an id, title, image, corner badge image, target URL and type. The
 * class extends RequestResult and is marked LocalCache.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;

@JSONType
@LocalCache
public class HomeListResult extends RequestResult {

    /**
     * One entry inside a section's cartoon_data array; the integer type is kept as sent.
     */
    @JSONType
    public static class HomeListCartoonData {

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "img_url")
        public String imageUrl;

        @JSONField(name = "superscript_image")
        public String superscriptImage;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "type")
        public int type;
    }

    /**
     * One section of the feed; its entries are in cartoons, in the order the JSON gives them.
     */
    @JSONType
    public static class HomeListData {

        @JSONField(name = "category_img")
        public String categoryImage;

        @JSONField(name = "more_img")
        public String moreImage;

        @JSONField(name = "more_link")
        public String moreLink;

        @JSONField(name = "line_num")
        public int lineNum;

        @JSONField(name = "list_num")
        public int listNum;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "cartoon_data")
        public HomeListCartoonData[] cartoons;
    }

    /**
     * Top-level sections in response order; null when "data" is absent.
     */
    @JSONField(name = "data")
    public HomeListData[] items;

}
