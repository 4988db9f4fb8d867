/*
 * Maps the "data" array into an ArrayList with one CategoryItem per element. Each item carries
 * ids, counters, text and image URLs under the key names spelled in @JSONField. The counters
 * episodes_count, reward_rice, watch_count and like_count read 0 when their keys are absent.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import java.util.ArrayList;

@JSONType
@MemoryCache
public class CategoryResult extends RequestResult {

    @JSONField(name = "data")
    public ArrayList<CategoryItem> data;

    @JSONType
    public static class CategoryItem {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "author")
        public String author;

        @JSONField(name = "type")
        public int type;

        /**
         * An int code for each item, unlike the string status fields on other responses in this
         * package.
         */
        @JSONField(name = "status")
        public int status;

        @JSONField(name = "episodes_count")
        public int episodes_count;

        @JSONField(name = "reward_rice")
        public int reward_rice;

        @JSONField(name = "watch_count")
        public int watch_count;

        @JSONField(name = "like_count")
        public int like_count;

        /**
         * Parsed as a number into an int, not as a formatted date string.
         */
        @JSONField(name = "update_time")
        public int update_time;

        @JSONField(name = "update_prompt_str")
        public String update_prompt_str;

        @JSONField(name = "description")
        public String description;

        @JSONField(name = "img_url")
        public String img_url;

        @JSONField(name = "cover_top_left_icon_url")
        public String cover_top_left_icon_url;

        @JSONField(name = "title_icon_url")
        public String title_icon_url;

        @JSONField(name = "superscript_image")
        public String superscript_image;
    }
}
