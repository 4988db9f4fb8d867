package app.account2;

import com.bravovio.web.RequestResult;
import com.bravovio.web.annotations.MemoryCache;

import app.json.JsonClass;
import app.json.JsonField;

/**
 * Profile payload. The fields of data are what UserSession copies into memory and UserPrefs.
 */
@JsonClass
@MemoryCache
public class ProfileResponse extends RequestResult {

    @JsonField(name = "data")
    public ProfileData data;

    @JsonField(name = "error_code")
    public int errorCode;

    @JsonClass
    public static class ProfileData {
        @JsonField(name = "id")
        public int userId;

        @JsonField(name = "nickname")
        public String nickname;

        @JsonField(name = "image_url")
        public String imageUrl;

        @JsonField(name = "cover_frame_url")
        public String coverFrameUrl;

        @JsonField(name = "facebook_id")
        public String facebookId;

        @JsonField(name = "google_id")
        public String googleId;

        @JsonField(name = "balance")
        public int balance;

        /**
         * These flags are ints rather than booleans, and UserSession treats only 1 as enabled.
         */
        @JsonField(name = "is_vip")
        public int vip;

        @JsonField(name = "is_av_vip")
        public int audioVisualVip;

        @JsonField(name = "is_en_vip")
        public int enVip;

        @JsonField(name = "vip_expire_time")
        public long vipExpireTime;

        @JsonField(name = "av_vip_expire_time")
        public long audioVisualVipExpireTime;

        @JsonField(name = "en_vip_expire_time")
        public long enVipExpireTime;

        @JsonField(name = "signin")
        public boolean signedIn;

        @JsonField(name = "signin_rice")
        public int signInRice;

        @JsonField(name = "month_card_expire_time")
        public long monthCardExpireTime;

        @JsonField(name = "return_mili")
        public int returnMili;

        @JsonField(name = "level")
        public int level;

        @JsonField(name = "gender")
        public int gender;

        @JsonField(name = "birthday")
        public String birthday;

        @JsonField(name = "email")
        public String email;

        @JsonField(name = "email_activated_at")
        public String emailActivatedAt;

        @JsonField(name = "readcoupon")
        public int readCoupon;

        @JsonField(name = "intro")
        public String intro;

        /**
         * The key bg_image_url lands in userBg, which UserSession stores as the user center
         * background.
         */
        @JsonField(name = "bg_image_url")
        public String userBg;

        /**
         * May be absent. setProfile copies it as it is, null included.
         */
        @JsonField(name = "showfun_info")
        public ShowFunInfo showFunInfo;

        /**
         * May be absent. UserSession keeps its earlier alert counts when it is null.
         */
        @JsonField(name = "alerts")
        public AlertsData alerts;
    }

    /**
     * UserSession also builds this by hand from the account model's ShowFun user data.
     */
    @JsonClass
    public static class ShowFunInfo {
        @JsonField(name = "id")
        public int id;

        @JsonField(name = "name")
        public String name;

        @JsonField(name = "image_url")
        public String imageUrl;

        @JsonField(name = "gender")
        public int gender;

        @JsonField(name = "birthday")
        public String birthday;

        @JsonField(name = "intro")
        public String intro;
    }

    @JsonClass
    public static class AlertsData {
        @JsonField(name = "coupon")
        public int coupon;

        /**
         * The key here is sign_in, while the profile's own signin key is a separate boolean.
         */
        @JsonField(name = "sign_in")
        public int signIn;

        @JsonField(name = "birthday")
        public int birthday;
    }
}
