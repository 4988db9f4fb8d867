package com.sysato.comic.models.comment;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

@JSONType
public class ApiCommentDetail {
    @JSONField(name = "data")
    public CommentItem[] data;
    @JSONField(name = "status")
    public String status;
    @JSONField(name = "message")
    public String message;
    @JSONField(name = "current_page")
    public int currentPage;

    @JSONType
    public static class CommentItem {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "user_id")
        public int user_id;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "nickname")
        public String nickname;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "cover_frame_url")
        public String coverFrameUrl;
        @JSONField(name = "like_count")
        public int like_count;
        /**
         * Flags such as is_like, is_vip and is_av_vip are ints rather than booleans and stay 0
         * when the key is missing.
         */
        @JSONField(name = "is_like")
        public int is_like;
        @JSONField(name = "reply_count")
        public int reply_count;
        @JSONField(name = "is_vip")
        public int is_vip;
        @JSONField(name = "is_av_vip")
        public int is_av_vip;
        @JSONField(name = "role")
        public int role;
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "head_icon")
        public String head_icon;
        /**
         * Stays null, not an empty array, when "reply_data" is absent, so check before iterating.
         */
        @JSONField(name = "reply_data")
        public ReplyItem[] reply_data;
        @JSONField(name = "created_at")
        public long created_at;
        @JSONField(name = "is_author")
        public int is_author;
        @JSONField(name = "medals")
        public List<String> medals;
    }

    @JSONType
    public static class ReplyItem {
        @JSONField(name = "user_id")
        public int user_id;
        @JSONField(name = "nickname")
        public String nickname;
        @JSONField(name = "be_reply_nickname")
        public String be_reply_nickname;
        @JSONField(name = "content")
        public String content;
    }
}
