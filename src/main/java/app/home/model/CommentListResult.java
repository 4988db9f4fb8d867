/*
 * Comment list response: fastjson2 maps a "data" array of CommentItem2 entries, a "total" count
 * and its own "status" and "message" keys onto the fields. Each entry describes one comment with
 * its author's nickname, level and image URL, integer flags and counters, a creation time and a
 * list of medal strings.
 */
package app.home.model;

import com.bravovio.web.RequestResult;

import java.util.List;

@com.alibaba.fastjson2.annotation.JSONType
public class CommentListResult extends RequestResult {

    @com.alibaba.fastjson2.annotation.JSONField(name = "data")
    public CommentItem2[] data;


    @com.alibaba.fastjson2.annotation.JSONField(name = "total")
    public int total;

    /**
     * Named status3 and message2 but bound to "status" and "message"; parsing matches the
     * JSONField names, so keep those when renaming the fields.
     */
    @com.alibaba.fastjson2.annotation.JSONField(name = "status")
    public String status3;
    @com.alibaba.fastjson2.annotation.JSONField(name = "message")
    public String message2;

    @com.alibaba.fastjson2.annotation.JSONType
    public static class CommentItem2 {
        @com.alibaba.fastjson2.annotation.JSONField(name = "id")
        public int id;

        @com.alibaba.fastjson2.annotation.JSONField(name = "nickname")
        public String nickname;

        @com.alibaba.fastjson2.annotation.JSONField(name = "level")
        public int level;

        @com.alibaba.fastjson2.annotation.JSONField(name = "image_url")
        public String imageUrl;

        @com.alibaba.fastjson2.annotation.JSONField(name = "content")
        public String content;

        @com.alibaba.fastjson2.annotation.JSONField(name = "type")
        public int type;

        @com.alibaba.fastjson2.annotation.JSONField(name = "rice")
        public int rice;

        /**
         * Read as a long here, while EpisodeComment reads its created_at as an int.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "created_at")
        public long createdAt;

        /**
         * is_vip, is_av_vip and is_like arrive as ints rather than booleans; EpisodeComment reads
         * the same is_like key and treats only 1 as liked.
         */
        @com.alibaba.fastjson2.annotation.JSONField(name = "is_vip")
        public int isVip;

        @com.alibaba.fastjson2.annotation.JSONField(name = "is_av_vip")
        public int isAvVip;

        @com.alibaba.fastjson2.annotation.JSONField(name = "comment_count")
        public int commentCount;

        @com.alibaba.fastjson2.annotation.JSONField(name = "like_count")
        public int likeCount;

        @com.alibaba.fastjson2.annotation.JSONField(name = "is_like")
        public int isLike;
        @com.alibaba.fastjson2.annotation.JSONField(name = "user_id")
        public int userId;
        @com.alibaba.fastjson2.annotation.JSONField(name = "label_image")
        public String labelImage;

        @com.alibaba.fastjson2.annotation.JSONField(name = "episode_name")
        public String episodeName;

        @com.alibaba.fastjson2.annotation.JSONField(name = "role")
        public int role;

        @com.alibaba.fastjson2.annotation.JSONField(name = "medals")
        public List<String> medals;


    }


}
