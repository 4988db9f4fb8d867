/*
 * Maps a comment page. fastjson fills status, timestamp and total, turns each element of "data"
 * into an ApiEpisodeComment, and turns each "reply_data" array into a list of ReplyItem. Most
 * fields bind camel-case names to snake-case keys through @JSONField. A Java field can therefore
 * be renamed without changing parsing, but editing a name string changes which key is read.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;

import java.util.List;

/**
 * 章节评论接口数据模型
 */
@JSONType
public class ApiEpisodeCommentResult {
    @JSONField(name = "status")
    public String status;

    @JSONField(name = "timestamp")
    public int timestamp;

    //总数
    @JSONField(name = "total")
    public int total;

    @JSONField(name = "data")
    public List<ApiEpisodeComment> data;

    @JSONType
    public static class ApiEpisodeComment {
        //评论id
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "nickname")
        public String nickname;

        @JSONField(name = "is_vip")
        public int isVip;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "cover_frame_url")
        public String coverFrameUrl;

        @JSONField(name = "is_av_vip")
        public int is_av_vip;

        @JSONField(name = "content")
        public String content;

        @JSONField(name = "user_id")
        public int userId;

        @JSONField(name = "level")
        public int level;

        @JSONField(name = "role")
        public int role;

        @JSONField(name = "label_image")
        public String labelImage;

        @JSONField(name = "medals")
        public List<String> medals;

        @JSONField(name = "like_count")
        public int likeCount;

        @JSONField(name = "comment_count")
        public int commentCount;

        /**
         * Null when the response has no reply_data key; each ReplyItem keeps only the names, the
         * time and the text.
         */
        @JSONField(name = "reply_data")
        public List<ReplyItem> replyItems;

        @JSONField(name = "is_like")
        public int isLike;

        public int index;

        /**
         * Parsed as an int here, while ReplyItem.createdAt uses a long.
         */
        @JSONField(name = "created_at")
        public int createdAt;

        @JSONField(name = "type")
        public int type;

        @JSONType
        public static class ReplyItem {
            @JSONField(name = "nickname")
            public String nickname;

            @JSONField(name = "be_reply_nickname")
            public String beReplyNickname;

            @JSONField(name = "created_at")
            public long createdAt;

            @JSONField(name = "content")
            public String content;
        }

        /**
         * Only the exact value 1 counts as liked. For example, 0, 2 or a missing key (which leaves
         * 0) all return false.
         */
        public final boolean isLiked() {
            return isLike == 1;
        }

        @Override
        public final String toString() {
            // Leaves out coverFrameUrl, is_av_vip, role, medals, replyItems and index, so none of
            // these show in the printed text.
            return "ApiEpisodeComment{" +
                    "id=" + id +
                    ", nickname='" + nickname + '\'' +
                    ", isVip=" + isVip +
                    ", imageUrl='" + imageUrl + '\'' +
                    ", content='" + content + '\'' +
                    ", userId=" + userId +
                    ", level=" + level +
                    ", likeCount=" + likeCount +
                    ", commentCount=" + commentCount +
                    ", isLike=" + isLike +
                    ", createdAt=" + createdAt +
                    ", type=" + type +
                    ", labelImage='" + labelImage + '\'' +
                    '}';
        }
    }

    @Override
    public final String toString() {
        // data is a List, so its toString prints each comment through the ApiEpisodeComment
        // override.
        return "ApiEpisodeCommentResult{" +
                "status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", total=" + total +
                ", data=" + data +
                '}';
    }
}
