/*
 * Parses two separate top-level arrays from one response. "data" holds posters, each an id, image
 * URL, link URL and type. "menu" holds menu entries, each a name, URL and two image paths, one
 * small and one full. Nothing in the code links the two arrays; the class extends RequestResult
 * and is marked LocalCache.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;

@JSONType
@LocalCache
public class HomePosterListResult extends RequestResult {

    @JSONType
    public static class HomePosterMenuData {
        @JSONField(name = "name")
        public String name;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "tiny_image_path")
        public String tinyImagePath;

        @JSONField(name = "image_path")
        public String imagePath;
    }

    @JSONType
    public static class HomePosterListData {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "link_url")
        public String linkUrl;

        @JSONField(name = "type")
        public int type;
    }

    /**
     * Posters, in response order.
     */
    @JSONField(name = "data")
    public HomePosterListData[] items;

    /**
     * Menu entries, read from the "menu" key rather than from "data".
     */
    @JSONField(name = "menu")
    public HomePosterMenuData[] menus;

}
