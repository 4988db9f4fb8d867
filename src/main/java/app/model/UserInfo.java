/*
 * JSON model for a user profile or a user's post, parsed by fastjson2. It covers identity, VIP and
 * level data, avatar and frame URLs, a click target, counters, images, medals and special tags.
 * The nested types describe the list entries.
 */
package app.model;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

import java.util.List;

@JSONType
public class UserInfo {
    @JSONField(name = "id")
    public int userId;

    @JSONField(name = "title")
    public String title;

    @JSONField(name = "nickname")
    public String nickname;

    /**
     * The wire key is "level_n".
     */
    @JSONField(name = "level_n")
    public int levelN;

    @JSONField(name = "is_vip")
    public boolean isVip;

    /**
     * Parsed as a list of integers under "vip", separate from the isVip flag.
     */
    @JSONField(name = "vip")
    public List<Integer> vipLevels;

    @JSONField(name = "icon")
    public String icon;

    @JSONField(name = "role")
    public int role;

    /**
     * Boxed, so a missing "created_at" stays null, unlike the int fields, which default to 0.
     */
    @JSONField(name = "created_at")
    public Long createdAt;

    /**
     * Filled from "user_id", a separate key from "id", which fills userId.
     */
    @JSONField(name = "user_id")
    public int ownerUserId;

    @JSONField(name = "intro")
    public String intro;

    @JSONField(name = "cover_frame_url")
    public String coverFrameUrl;

    @JSONField(name = "lottery_status")
    public int lotteryStatus;

    @JSONField(name = "click_url")
    public String clickUrl;

    @JSONField(name = "follow_user")
    public int followUser;

    @JSONField(name = "images")
    public List<ImageInfo> images;

    @JSONField(name = "medals")
    public List<String> medals;
    @JSONField(name = "image")
    public String image;

    @JSONField(name = "bottom_str")
    public String bottomText;

    @JSONField(name = "liked")
    public boolean liked;

    @JSONField(name = "likeN")
    public int likeCount;

    @JSONField(name = "commentN")
    public int commentCount;

    @JSONField(name = "specials")
    public List<SpecialItem> specials;

    @JSONType
    public static class ImageInfo {
        @JSONField(name = "url")
        public String url;

        /**
         * width and height arrive as strings, so callers must parse them before doing any size
         * maths.
         */
        @JSONField(name = "width")
        public String width;

        @JSONField(name = "height")
        public String height;
    }

    @JSONType
    public static class SpecialItem {
        @JSONField(name = "type")
        public String type;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "click_url")
        public String clickUrl;
    }
}
