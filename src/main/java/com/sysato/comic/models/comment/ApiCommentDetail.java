/*
 * Binds one page of comments. Top-level fields give the status, message and page number. Each
 * comment carries its author's profile flags, counts, a creation time and an array of replies
 * typed as ReplyItem. The class does not extend RequestResult and has no memory-cache annotation,
 * so status and message are declared here.
 */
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
        public int userId;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "nickname")
        public String nickname;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "cover_frame_url")
        public String coverFrameUrl;
        @JSONField(name = "like_count")
        public int likeCount;
        @JSONField(name = "is_like")
        public int isLike;
        @JSONField(name = "reply_count")
        public int replyCount;
        @JSONField(name = "is_vip")
        public int isVip;
        @JSONField(name = "is_av_vip")
        public int isAvVip;
        @JSONField(name = "role")
        public int role;
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "head_icon")
        public String headIcon;
        /**
         * Bound from reply_data; fastjson leaves it null when the key is absent, so check for null
         * before iterating.
         */
        @JSONField(name = "reply_data")
        public ReplyItem[] replyData;
        @JSONField(name = "created_at")
        public long createdAt;
        @JSONField(name = "is_author")
        public int isAuthor;
        @JSONField(name = "medals")
        public List<String> medals;

        /**
         * True for any nonzero is_like, so 1 and also 2 read as liked; 0, including the default
         * left by a missing key, reads as not liked.
         */
        public boolean isLiked() {
            return isLike != 0;
        }
    }

    /** A reply under a comment: the one reply row of the thread, CommentModel's. */
    @JSONType
    public static class ReplyItem extends model.CommentModel.ReplyModel {
    }
}
