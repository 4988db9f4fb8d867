/*
 * Parsed page of other messages: fastjson2 fills status, message and the @PageData array of
 * MessageItem from their JSON keys. Each item may carry a CartoonBrief with the comic's id, title,
 * image, episode title and counts. The class does not extend RequestResult and is marked
 * @ExtraPageCache.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;

import com.bravovio.web.annotations.ExtraPageCache;
import com.bravovio.web.annotations.PageData;

/**
 *
 * 其他消息
 */
@JSONType
@ExtraPageCache
public class OtherMessageResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "data")
    @PageData
    public MessageItem[] data;

    @JSONField(name = "message")
    public String message;

    @JSONType
    public static class MessageItem {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "message")
        public String message;
        /**
         * Held as a long here, while the feedback item's createdAt is an int.
         */
        @JSONField(name = "created_at")
        public long createdAt;
        @JSONField(name = "image")
        public String image;
        @JSONField(name = "nickname")
        public String nickname;
        @JSONField(name = "comment_id")
        public int commentId;

        @JSONField(name = "comment_status")
        public int commentStatus;// 0:评论正常

        @JSONField(name = "click_url")
        public String clickUrl;// 点击链接
        /**
         * Stays null when the message has no "cartoon" key, so check it before reading its fields.
         */
        @JSONField(name = "cartoon")
        public CartoonBrief cartoon;// 简要漫画信息

        /**
         * Only 0 counts as normal, so any other status code makes this false.
         */
        public boolean isCommentNormal() {
            return commentStatus == 0;
        }
    }

    @JSONType
    public static class CartoonBrief {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "title")
        public String title;// 标题

        @JSONField(name = "image")
        public String image;

        @JSONField(name = "episode_title")
        public String episodeTitle;

        @JSONField(name = "comment_count")
        public int commentCount;

        @JSONField(name = "like_count")
        public int likeCount;

    }
}
