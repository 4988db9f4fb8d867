/*
 * Parses a "data" array of notices, each with an id, title, content, URL, creation time and an
 * integer is_new flag.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class NoticeResult {

    @JSONType
    public static class NoticeItem {

        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "url")
        public String url;

        @JSONField(name = "create_time")
        public long createTime;

        /**
         * Stored as an int, not a boolean; the code gives no meaning to its values.
         */
        @JSONField(name = "is_new")
        public int isNew;
    }

    @JSONField(name = "data")
    public NoticeItem[] items;
}
