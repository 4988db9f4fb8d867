/*
 * Parses the "data" array into the field mRecommendItems, with one BookCaseRecommendItem per
 * element holding an id, title, type, image link and action link.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class BookCaseRecommendResult extends RequestResult {
    @JSONField(name = "data")
    public BookCaseRecommendItem[] mRecommendItems;

    public static class BookCaseRecommendItem {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;

        /**
         * The key img_url fills image_url.
         */
        @JSONField(name = "img_url")
        public String image_url;

        @JSONField(name = "action_url")
        public String action_url;

        @JSONField(name = "type")
        public int type;
    }
}
