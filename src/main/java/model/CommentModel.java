package model;

import com.alibaba.fastjson2.annotation.JSONField;
import com.alibaba.fastjson2.annotation.JSONType;
import com.bravovio.web.RequestResult;

import java.util.List;

/**
 * One page of a comment's thread: the comment itself first, then the replies to it.
 */
@JSONType
public class CommentModel extends RequestResult {

    @JSONField(name = "data")
    public OptionItem[] items;

    @JSONField(name = "current_page")
    public int page;

    /**
     * A row of the thread: type 1 is the comment, type 2 a reply to it.
     */
    @JSONType
    public static class OptionItem {
        @JSONField(name = "id")
        public int id;
        @JSONField(name = "type")
        public int type;
        @JSONField(name = "user_id")
        public int userId;
        @JSONField(name = "nickname")
        public String nickname;
        @JSONField(name = "image_url")
        public String avatar;
        @JSONField(name = "cover_frame_url")
        public String avatarFrame;
        @JSONField(name = "content")
        public String content;
        @JSONField(name = "created_at")
        public long updateTime;
        @JSONField(name = "level")
        public int level;
        @JSONField(name = "role")
        public int role;
        @JSONField(name = "medals")
        public List<String> medals;
        @JSONField(name = "like_count")
        public int likeCount;
        @JSONField(name = "is_like")
        public int isLike;
        @JSONField(name = "reply_count")
        public int replyCount;
        @JSONField(name = "reply_data")
        public ReplyModel[] replies;
        @JSONField(name = "is_deleted")
        public int deleted;

        public boolean isDeleted() {
            return deleted == 1;
        }
    }

    /**
     * A reply shown under a row: who wrote it, to whom, and what.
     */
    @JSONType
    public static class ReplyModel {
        @JSONField(name = "user_id")
        public int userId;
        @JSONField(name = "nickname")
        public String nickname;
        @JSONField(name = "be_reply_nickname")
        public String targetNickname;
        @JSONField(name = "content")
        public String content;
    }
}
