/*
 * Describes the JSON of a user profile reply: a top-level error code plus a profile object with
 * identity, balance, three membership flags and their expiries, linked account ids, alert counters
 * and a nested ShowFunInfo record. UserSession copies these fields into its own.
 */
package app.account2;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import com.alibaba.fastjson2.annotation.JSONType;
import com.alibaba.fastjson2.annotation.JSONField;

@JSONType
@MemoryCache
public class ProfileResponse extends RequestResult {

    @JSONField(name = "data")
    public ProfileData data;

    /**
     * Read from the top-level error_code key, beside data, not from inside the profile object.
     */
    @JSONField(name = "error_code")
    public int errorCode;

    @JSONType
    public static class ProfileData {
        @JSONField(name = "id")
        public int userId;

        @JSONField(name = "nickname")
        public String nickname;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "cover_frame_url")
        public String coverFrameUrl;

        @JSONField(name = "facebook_id")
        public String facebookId;

        @JSONField(name = "google_id")
        public String googleId;

        @JSONField(name = "balance")
        public int balance;

        /**
         * Membership flags arrive as ints; UserSession treats exactly 1 as active, so 0, 2 or any
         * other value reads as not a member.
         */
        @JSONField(name = "is_vip")
        public int vip;

        @JSONField(name = "is_av_vip")
        public int audioVisualVip;

        @JSONField(name = "is_en_vip")
        public int enVip;

        @JSONField(name = "vip_expire_time")
        public long vipExpireTime;

        @JSONField(name = "av_vip_expire_time")
        public long audioVisualVipExpireTime;

        @JSONField(name = "en_vip_expire_time")
        public long enVipExpireTime;

        @JSONField(name = "signin")
        public boolean signedIn;

        @JSONField(name = "signin_rice")
        public int signInRice;

        @JSONField(name = "month_card_expire_time")
        public long monthCardExpireTime;

        @JSONField(name = "return_mili")
        public int returnMili;

        @JSONField(name = "level")
        public int level;

        @JSONField(name = "gender")
        public int gender;

        @JSONField(name = "birthday")
        public String birthday;

        @JSONField(name = "email")
        public String email;

        @JSONField(name = "email_activated_at")
        public String emailActivatedAt;

        @JSONField(name = "readcoupon")
        public int readCoupon;

        @JSONField(name = "intro")
        public String intro;

        @JSONField(name = "bg_image_url")
        public String userBg;

        @JSONField(name = "showfun_info")
        public ShowFunInfo showFunInfo;

        /**
         * May be absent from the reply; UserSession then keeps its earlier coupon, signIn and
         * birthdayAlert values.
         */
        @JSONField(name = "alerts")
        public AlertsData alerts;
    }

    @JSONType
    public static class ShowFunInfo {
        @JSONField(name = "id")
        public int id;

        @JSONField(name = "name")
        public String name;

        @JSONField(name = "image_url")
        public String imageUrl;

        @JSONField(name = "gender")
        public int gender;

        @JSONField(name = "birthday")
        public String birthday;

        @JSONField(name = "intro")
        public String intro;
    }

    @JSONType
    public static class AlertsData {
        @JSONField(name = "coupon")
        public int coupon;

        @JSONField(name = "sign_in")
        public int signIn;

        @JSONField(name = "birthday")
        public int birthday;
    }
}
