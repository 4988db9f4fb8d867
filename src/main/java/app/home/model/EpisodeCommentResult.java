package app.home.model;

import java.util.List;

@json.JsonClass
public class EpisodeCommentResult {


    @json.JsonField(name = "status")
    public String status;


    @json.JsonField(name = "timestamp")
    public int timestamp;


    @json.JsonField(name = "total")
    public int total;

    @json.JsonField(name = "data")
    public List<EpisodeComment> data;


    @Override
    public String toString() {
        return "ApiEpisodeCommentResult{" +
                "status='" + status + '\'' +
                ", timestamp=" + timestamp +
                ", total=" + total +
                ", data=" + data +
                '}';
    }

    /**
     * Most fields come from JSON. position does not and is set locally.
     */
    @json.JsonClass
    public static class EpisodeComment {

        /**
         * Not a JSON field. It stays 0 until code sets it.
         */
        public int position;

        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "nickname")
        public String nickname;


        @json.JsonField(name = "is_vip")
        public int isVip;

        @json.JsonField(name = "is_av_vip")
        public int isAvVip;

        @json.JsonField(name = "image_url")
        public String imageUrl;

        @json.JsonField(name = "cover_frame_url")
        public String coverFrameUrl;


        @json.JsonField(name = "content")
        public String content;

        @json.JsonField(name = "user_id")
        public int userId;

        @json.JsonField(name = "level")
        public int level;

        @json.JsonField(name = "like_count")
        public int likeCount;

        @json.JsonField(name = "comment_count")
        public int commentCount;

        @json.JsonField(name = "is_like")
        public int isLike;

        /**
         * Only 1 counts as liked.
         */
        public boolean isLiked() {
            return isLike == 1;
        }

        /**
         * Sets only the local flag. likeCount is left unchanged, so any displayed count must be
         * raised separately.
         */
        public void markLiked() {
            this.isLike = 1;
        }


        /**
         * An int here, while ReplyComment.createdAt is a long.
         */
        @json.JsonField(name = "created_at")
        public int createdAt;

        @json.JsonField(name = "type")
        public int type;


        @json.JsonField(name = "label_image")
        public String labelImage;

        @json.JsonField(name = "reply_data")
        public List<ReplyComment> replyData;

        @json.JsonField(name = "role")
        public int role;

        @json.JsonField(name = "medals")
        public List<String> medals;

        /**
         * Leaves out position, isAvVip, coverFrameUrl, replyData, role and medals.
         */
        @Override
        public String toString() {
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

        /**
         * Nested reply shown under a comment. beReplyNickname names the user being answered.
         */
        @json.JsonClass
        public static class ReplyComment {

            @json.JsonField(name = "nickname")
            public String nickname;

            @json.JsonField(name = "content")
            public String content;


            @json.JsonField(name = "be_reply_nickname")
            public String beReplyNickname;

            @json.JsonField(name = "created_at")
            public long createdAt;
        }
    }
}
