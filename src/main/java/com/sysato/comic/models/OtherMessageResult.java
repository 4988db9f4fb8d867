package com.sysato.comic.models;

import json.JsonField;
import json.JsonClass;

import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.PageData;

/**
 *
 * 其他消息
 */
@JsonClass
@ExtraPageCache
public class OtherMessageResult {
    @JsonField(name = "status")
    public String status;

    /**
     * The message entries of the current page.
     */
    @JsonField(name = "data")
    @PageData
    public MessageItem[] data;

    @JsonField(name = "message")
    public String message;

    @JsonClass
    public static class MessageItem {
        @JsonField(name = "id")
        public int id;
        @JsonField(name = "message")
        public String message;
        /**
         * Read as long here. The created_at fields of other models are int.
         */
        @JsonField(name = "created_at")
        public long createdAt;
        @JsonField(name = "image")
        public String image;
        @JsonField(name = "nickname")
        public String nickname;
        @JsonField(name = "comment_id")
        public int commentId;

        @JsonField(name = "comment_status")
        public int commentStatus;// 0:评论正常

        @JsonField(name = "click_url")
        public String clickUrl;// 点击链接
        /**
         * Null when the message carries no "cartoon" object.
         */
        @JsonField(name = "cartoon")
        public CartoonBrief cartoon;// 简要漫画信息

        /**
         * Only status 0 is a normal comment. Any other value, including a missing key, is not.
         */
        public boolean isCommentNormal() {
            return commentStatus == 0;
        }
    }

    @JsonClass
    public static class CartoonBrief {
        @JsonField(name = "id")
        public int id;

        @JsonField(name = "title")
        public String title;// 标题

        @JsonField(name = "image")
        public String image;

        @JsonField(name = "episode_title")
        public String episodeTitle;

        @JsonField(name = "comment_count")
        public int commentCount;

        @JsonField(name = "like_count")
        public int likeCount;

    }
}
