/*
 * Wraps a single record rather than a list. fastjson fills message and status, and maps the "data"
 * object into one DetailForumResult holding author, time, text, image array and link fields. It
 * does not extend RequestResult.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

@JSONType
public class ApiDetailForumResult {
    @JSONField(name = "message")
    public String message;

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    public DetailForumResult data;

    @JSONType
    public static class DetailForumResult {
        /**
         * Read as a long, so the parsed number is not narrowed to an int.
         */
        @JSONField(name = "created_at")
        public long created_at;

        @JSONField(name = "nickname")
        public String nickname;

        /**
         * 用户头像
         */
        @JSONField(name = "user_image_url")
        public String user_image_url;

        /**
         * 论坛介绍文字
         */
        @JSONField(name = "intro")
        public String intro;

        /**
         * 封面图片
         */
        @JSONField(name = "images")
        public String[] images;

        /**
         * 帖子标题
         */
        @JSONField(name = "title")
        public String title;

        /**
         * 帖子链接
         */
        @JSONField(name = "url")
        public String url;

        /**
         * 封面旁更多帖子链接
         */
        @JSONField(name = "more_url")
        public String more_url;

        /**
         * The key cover_frame_url is stored under the camel-case name coverFrameUrl, unlike the
         * snake-case fields above it.
         */
        @JSONField(name = "cover_frame_url")
        public String coverFrameUrl;
    }
}
