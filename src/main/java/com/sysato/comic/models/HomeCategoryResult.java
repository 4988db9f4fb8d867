/*
 * Maps a response whose "data" array lists categories, each an id and a name, into
 * HomeCategoryItem objects; the class extends RequestResult and is marked LocalCache.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.LocalCache;

@JSONType
@LocalCache
public class HomeCategoryResult extends RequestResult {

    /**
     * If the response has no "data" key, fastjson leaves this null rather than an empty array.
     */
    @JSONField(name = "data")
    public HomeCategoryItem[] items;

    @JSONType
    public static class HomeCategoryItem {

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "name")
        public String name;
    }
}
