/*
 * Notice list response that does not extend RequestResult: a status, a message and an array of
 * notices mapped by fastjson2, each with its text, a link, a creation time, a language and an
 * integer new flag.
 */
package app.home.model;

@com.alibaba.fastjson2.annotation.JSONType
public class NoticeListResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;

    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public Notice[] data;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class Notice {
        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "title")
        public String title;

        @com.alibaba.fastjson2.annotation.JSONField(name = "content")
        public String content;

        @com.alibaba.fastjson2.annotation.JSONField(name = "url")
        public String url;

        @com.alibaba.fastjson2.annotation.JSONField(name = "create_time")
        public long createTime;

        /**
         * Arrives as an int rather than a boolean, and reads 0 when the key is absent.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "is_new")
        public int isNew;

        @com.alibaba.fastjson2.annotation.JSONField(name = "language")
        public String language;
    }
}
