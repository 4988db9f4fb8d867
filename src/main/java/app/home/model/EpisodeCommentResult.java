/*
 * Episode comment list parsed by fastjson2 that does not extend RequestResult: a status, a
 * timestamp, a total and a list of comments. Each EpisodeComment holds its author, content,
 * counters and like flag, plus a list of replies and medals. isLiked and markLiked read and change
 * that like flag in place.
 */
package app.home.model;

import java.util.List;

@com.alibaba.fastjson2.annotation.JSONType
public class EpisodeCommentResult {


    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status;


    @com.alibaba.fastjson2.annotation.JSONField(name = "timestamp")
    public int timestamp;


    @com.alibaba.fastjson2.annotation.JSONField(name = "total")
    public int total;

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public List<EpisodeComment> data;


    @Override
    public String toString() {
        // data is printed with List.toString, which uses each EpisodeComment's own toString.
        return "ApiEpisodeCommentResult{" +
                "status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", total=" + total +
                ", data=" + data +
                '}';
    }

    @com.alibaba.fastjson2.annotation.JSONType
    public static class EpisodeComment {

        /**
         * Carries no JSONField annotation and starts at 0; nothing in this class sets it.
         */
        public int position;

        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "nickname")
        public String nickname;


        /**
         * is_vip and is_av_vip are integer flags, not booleans.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "is_vip")
        public int isVip;

        @com.alibaba.fastjson2.annotation.JSONField(name = "is_av_vip")
        public int isAvVip;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "cover_frame_url")
        public String coverFrameUrl;


        @com.alibaba.fastjson2.annotation.JSONField(name = "content")
        public String content;

        @com.alibaba.fastjson2.annotation.JSONField(name = "user_id")
        public int userId;

        @com.alibaba.fastjson2.annotation.JSONField(name = "level")
        public int level;

        @com.alibaba.fastjson2.annotation.JSONField(name = "like_count")
        public int likeCount;

        @com.alibaba.fastjson2.annotation.JSONField(name = "comment_count")
        public int commentCount;

        @com.alibaba.fastjson2.annotation.JSONField(name = "is_like")
        public int isLike;

        /**
         * Only the value 1 counts as liked; 0, which is also the value when the key is absent, or
         * any other number gives false.
         */
        public boolean isLiked() {
            return isLike == 1;
        }

        /**
         * Sets the flag to 1 without changing likeCount, so any view that shows the count must
         * adjust it separately; nothing here sets the flag back.
         */
        public void markLiked() {
            this.isLike = 1;
        }


        /**
         * Read as an int here, while ReplyComment and CommentListResult items read created_at as a
         * long.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "created_at")
        public int createdAt;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;


        @com.alibaba.fastjson2.annotation.JSONField(name = "label_image")
        public String labelImage;

        /**
         * Null when the key is absent; each ReplyComment records the replier's nickname, the
         * content, the nickname replied to and a time.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "reply_data")
        public List<ReplyComment> replyData;

        @com.alibaba.fastjson2.annotation.JSONField(name = "role")
        public int role;

        @com.alibaba.fastjson2.annotation.JSONField(name = "medals")
        public List<String> medals;

        @Override
        public String toString() {
            // Leaves out isAvVip, coverFrameUrl, replyData, role, medals and position.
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

        @com.alibaba.fastjson2.annotation.JSONType
        public static class ReplyComment {

            @com.alibaba.fastjson2.annotation.JSONField(name = "nickname")
            public String nickname;

            @com.alibaba.fastjson2.annotation.JSONField(name = "content")
            public String content;


            @com.alibaba.fastjson2.annotation.JSONField(name = "be_reply_nickname")
            public String beReplyNickname;

            @com.alibaba.fastjson2.annotation.JSONField(name = "created_at")
            public long createdAt;
        }
    }
}
