/*
 * Parses a profile reply: status, message and error_code at the top level, and the user's profile
 * under "data". The class is marked MemoryCache. UserSession.saveProfile and updateProfile copy
 * UserProfileData field by field into the session and persist it.
 */
package com.sysato.comic.models;

import com.alibaba.fastjson.annotation.JSONField;
import com.alibaba.fastjson.annotation.JSONType;
import com.bravovio.web.annotations.MemoryCache;

@JSONType
@MemoryCache
public class UserProfileResult {
    @JSONType
    public static class UserProfileData {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "nickname")
        public String nickname;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "facebook_id")
        public String facebookId;

        @JSONField(name = "google_id")
        public String googleId;

        /**
         * Compared with the session balance in UserSession.updateProfile to detect a change.
         */
        @JSONField(name = "balance")
        public int balance;

        /**
         * Stored as an int; UserSession.isVip treats only the value 1 as VIP.
         */
        @JSONField(name = "is_vip")
        public int isVip;

        /**
         * A long, copied unchanged into UserSession.vipExpireTime.
         */
        @JSONField(name = "vip_expire_time")
        public long vipExpireTime;

        /**
         * A long, copied unchanged into UserSession.monthCardExpireTime.
         */
        @JSONField(name = "month_card_expire_time")
        public long monthCardExpireTime;

        @JSONField(name = "level")
        public int level;            //用户等级

        @JSONField(name = "gender")
        public int gender;

        /**
         * Kept as a string; UserSession saves it through AppPreferences.setUserAge.
         */
        @JSONField(name = "birthday")
        public String birthday;

        /**
         * UserSession.hasEmail treats null or empty as no email.
         */
        @JSONField(name = "email")
        public String email;

        // 邮箱验证 未验证为null
        @JSONField(name = "email_activated_at")
        public String emailActivatedAt;
    }

    @JSONField(name = "status")
    public String status;

    @JSONField(name = "message")
    public String message;

    @JSONField(name = "data")
    public UserProfileData userData;

    /**
     * An int at the top level, beside status and message.
     */
    @JSONField(name = "error_code")
    public int errorCode;
}
