/*
 * Maps a comment response. fastjson fills total, message and status, and builds one CommentItem
 * for each element of "data". Flags such as is_vip, is_av_vip and is_like arrive as ints, not
 * booleans, so a missing key reads 0.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.List;

@JSONType
public class ApiCommentsList extends RequestResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "total")
    public int total;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "data")
    public CommentItem[] data;

    @JSONType
    public static class CommentItem {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "nickname")
        public String nickname;

        @JSONField(name = "is_vip")
        public int is_vip;

        @JSONField(name = "is_av_vip")
        public int is_av_vip;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "is_like")
        public int is_like;

        @JSONField(name = "image_url")
        public String image_url;

        @JSONField(name = "episode_name")
        public String episode_name;

        /**
         * The key user_id maps to the camel-case field userId, while most fields in this class
         * keep the JSON spelling.
         */
        @JSONField(name = "user_id")
        public int userId;

        @JSONField(name = "type")
        public int type;

        @JSONField(name = "level")
        public int level;

        @JSONField(name = "label_image")
        public String label_image;

        /**
         * Null when the key is absent, so code that iterates it must check for null first.
         */
        @JSONField(name = "medals")
        public List<String> medals;

        @JSONField(name = "role")
        public int role;

        @JSONField(name = "rice")
        public int rice;

        /**
         * The JSON key like_count lands in upvote_count, so code that looks for a likeCount field
         * will not find one here.
         */
        @JSONField(name = "like_count")
        public int upvote_count;

        /**
         * Declared long, so a number outside the int range still parses without narrowing.
         */
        @JSONField(name = "created_at")
        public long created_at;

        @JSONField(name = "comment_count")
        public int comment_count;
    }
}
