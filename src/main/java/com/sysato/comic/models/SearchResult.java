/*
 * Parses a search reply with three annotated parts: the "data" array of hits marked PageData,
 * "total_count" marked PageTotalCount, and "recommend_data" marked ExtraData. The class extends
 * RequestResult and is marked ExtraPageCache. Hits and recommendations share the SearchItemResult
 * shape.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.ExtraData;
import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.PageData;
import com.bravovio.web.annotations.PageTotalCount;

import java.util.ArrayList;

@JSONType
@ExtraPageCache
public class SearchResult extends RequestResult {

    /**
     * One comic entry: id, status, title, author, cover image, like and episode counts, icon URLs,
     * badge image and type.
     */
    @JSONType
    public static class SearchItemResult {

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "status")
        public int status;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "author")
        public String author;

        @JSONField(name = "img_url")
        public String imageUrl;

        @JSONField(name = "like_count")
        public int likeCount;

        @JSONField(name = "episodes_count")
        public int episodesCount;

        @JSONField(name = "cover_top_left_icon_url")
        public String coverTopLeftIconUrl;

        @JSONField(name = "title_icon_url")
        public String titleIconUrl;

        @JSONField(name = "superscript_image")
        public String superscriptImage;

        @JSONField(name = "type")
        public int type;
    }

    /**
     * Hits for this page, in response order; null when "data" is absent.
     */
    @JSONField(name = "data")
    @PageData
    public SearchItemResult[] data;

    /**
     * Total number of hits across all pages, which can be larger than data.length; it is 0 when
     * the key is missing.
     */
    @JSONField(name = "total_count")
    @PageTotalCount
    public int mTotalCount;

    /**
     * Uses an ArrayList of the same item type instead of an array, and is null when the key is
     * missing.
     */
    @JSONField(name = "recommend_data")
    @ExtraData
    public ArrayList<SearchItemResult> recommend_data;
}
