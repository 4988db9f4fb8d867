package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.List;

/**
 * The status and message keys map to status3 and message2. total is read separately from the data
 * array length.
 */
@json.JsonClass
public class CommentListResult extends RequestResult {

    @json.JsonField(name = "data")
    public CommentItem2[] data;


    @json.JsonField(name = "total")
    public int total;

    @json.JsonField(name = "status")
    public String status3;
    @json.JsonField(name = "message")
    public String message2;

    @json.JsonClass
    public static class CommentItem2 {
        @json.JsonField(name = "id")
        public int id;

        @json.JsonField(name = "nickname")
        public String nickname;

        @json.JsonField(name = "level")
        public int level;

        @json.JsonField(name = "image_url")
        public String imageUrl;

        @json.JsonField(name = "content")
        public String content;

        @json.JsonField(name = "type")
        public int type;

        @json.JsonField(name = "rice")
        public int rice;

        @json.JsonField(name = "created_at")
        public long createdAt;

        /**
         * The VIP flags are ints read from is_vip and is_av_vip.
         */
        @json.JsonField(name = "is_vip")
        public int isVip;

        @json.JsonField(name = "is_av_vip")
        public int isAvVip;

        @json.JsonField(name = "comment_count")
        public int commentCount;

        @json.JsonField(name = "like_count")
        public int likeCount;

        /**
         * An int flag for whether the current user liked this comment.
         */
        @json.JsonField(name = "is_like")
        public int isLike;
        @json.JsonField(name = "user_id")
        public int userId;
        @json.JsonField(name = "label_image")
        public String labelImage;

        @json.JsonField(name = "episode_name")
        public String episodeName;

        @json.JsonField(name = "role")
        public int role;

        /**
         * Medals come as a list of plain strings.
         */
        @json.JsonField(name = "medals")
        public List<String> medals;


    }


}
