/*
 * Parses a message list: a status, a "data" array of items, a total count and a description. The
 * class is marked MemoryCache. Each item holds content, a creation time, an id, a title and a URL,
 * plus a local isNew flag.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

import java.io.Serializable;

@JSONType
@MemoryCache
public class MangaMessageResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public MangaMessageItemResult[] items;

    @JSONField(name = "total_count")
    public int totalCount;

    @JSONField(name = "description")
    public String description;

    /**
     * Implements Serializable, and every field is a String, long, int or boolean.
     */
    @JSONType
    public static class MangaMessageItemResult implements Serializable{

        @JSONField(name = "content")
        public String content;

        /**
         * Keeps the snake-case Java name and is stored as a long.
         */
        @JSONField(name = "create_time")
        public long create_time;

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "url")
        public String url;

        /**
         * Has no JSONField annotation and starts as true on every new instance, including the ones
         * the parser builds.
         */
        public boolean isNew = true;

    }
}
