/*
 * Keeps the signed-in user's profile and access token in one shared in-memory object and mirrors
 * its fields into UserPrefs. load copies stored values into the fields; setProfile,
 * updateFromProfileData and updateProfileIfChanged copy a server profile in and then write the
 * fields back through saveAll; clear resets them to signed-out defaults and saves those. The
 * single-field setters change memory and UserPrefs together. The static checks read the shared
 * instance, so login state follows the in-memory token, which stays null until load or
 * setAccessToken sets it.
 */
package app.account2;

import android.content.Context;
import android.text.TextUtils;

import com.sysato.comic.account.model.Alerts;
import com.sysato.comic.account.model.ShowFunUserInfo;
import com.sysato.comic.account.model.UserProfileData;

import app.user.UserPrefs;

public class UserSession {

    /**
     * Volatile so the double-checked read in getInstance never sees a reference to an object that
     * is not yet fully built.
     */
    private static volatile UserSession instance;

    /**
     * The first null check avoids locking once the object exists; the second, under the class
     * lock, stops two threads that both saw null from each creating one.
     */
    public static UserSession getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new UserSession();
                }
            }
        }
        return instance;
    }

    /**
     * These static helpers delegate to the shared instance, so they reflect whatever its fields
     * hold at the moment of the call.
     */
    public static boolean isAudioVip() {
        return getInstance().isAudioVipEnabled();
    }

    public static boolean isEnVip() {
        return getInstance().isEnVipEnabled();
    }

    public static boolean isVip() {
        return getInstance().isVipEnabled();
    }

    /**
     * True only for a non-null, non-empty token; at process start the field is null, so this is
     * false until load or setAccessToken fills it.
     */
    public static boolean isLoggedIn() {
        return !TextUtils.isEmpty(getInstance().accessToken);
    }

    /** The name most callers ask under: the same check as isLoggedIn. */
    public static boolean hasAccessToken() {
        return isLoggedIn();
    }

    /**
     * Activation is judged by a non-empty timestamp string alone; clear sets it to null, which
     * turns this false.
     */
    public static boolean isEmailActivated() {
        return !TextUtils.isEmpty(getInstance().emailActivatedAt);
    }

    public static boolean hasEmail() {
        return !TextUtils.isEmpty(getInstance().email);
    }

    public int userId;

    public String nickname;
    public String imageUrl;
    public String coverFrameUrl;

    public int vip;
    public long vipExpireTime;

    public int audioVisualVip;
    public long audioVisualVipExpireTime;

    public int enVip;
    public long enVipExpireTime;

    public long monthCardExpireTime;

    public int level;
    /**
     * Starts at -1, the same value clear restores, so an unset gender is told apart from 0.
     */
    public int gender = -1;
    /**
     * clear sets this to -1 rather than 0, as it does with level.
     */
    public int balance;
    public String accessToken;
    public String birthday;
    public String email;
    public String googleId;
    public String facebookId;
    public String emailActivatedAt;

    public int readCouponCount;

    public String intro;

    public String userBg;

    /**
     * This and the next two fields come from the profile's alerts object and keep their old values
     * when a profile arrives without one.
     */
    public int coupon;

    public int signIn;

    public int birthdayAlert;

    /**
     * Neither saveAll nor load touches this field, so it lives only in memory and is null again
     * after a restart.
     */
    public ProfileResponse.ShowFunInfo showFunInfo;

    /**
     * Exact match on 1: a flag of 2 or -1 returns false; the other two enabled checks follow the
     * same rule.
     */
    public boolean isAudioVipEnabled() {
        return audioVisualVip == 1;
    }

    public boolean isEnVipEnabled() {
        return enVip == 1;
    }

    public boolean isVipEnabled() {
        return vip == 1;
    }

    // 清空内存中的用户数据并写入持久层
    public void clear(Context context) {
        // Works on the shared instance rather than the receiver, so calling clear on any
        // UserSession resets the global session.
        UserSession userInfo = getInstance();

        // balance and level drop to -1 while the other numbers drop to 0.
        userInfo.balance = -1;
        // The two image URLs become empty strings while the other text fields become null, and
        // saveAll stores them that way.
        userInfo.coverFrameUrl = "";
        userInfo.imageUrl = "";

        userInfo.nickname = null;
        userInfo.vip = 0;

        userInfo.audioVisualVip = 0;
        userInfo.enVip = 0;

        userInfo.vipExpireTime = 0;
        userInfo.audioVisualVipExpireTime = 0;
        userInfo.enVipExpireTime = 0;

        userInfo.userId = 0;
        // A null token makes isLoggedIn and hasAccessToken return false from here on.
        userInfo.accessToken = null;
        userInfo.monthCardExpireTime = 0;

        userInfo.level = -1;
        userInfo.gender = -1;
        userInfo.birthday = null;
        userInfo.email = null;
        userInfo.facebookId = null;
        userInfo.googleId = null;
        userInfo.emailActivatedAt = null;

        userInfo.intro = null;
        userInfo.userBg = null;

        userInfo.coupon = 0;
        userInfo.signIn = 0;
        userInfo.birthdayAlert = 0;
        userInfo.readCouponCount = 0;
        userInfo.showFunInfo = null;

        // Writes the reset values, including the null token, into UserPrefs through the same path
        // used after a profile update.
        saveAll(context, userInfo);
    }

    public void clearCoverAndImage(Context context) {
        UserSession session = getInstance();
        session.imageUrl = null;
        UserPrefs.setImageUrl(context, null);
        session.coverFrameUrl = null;
        UserPrefs.setCoverFrameUrl(context, "");
    }

    // 只将内存中变量存到持久层
    private void saveAll(Context context, UserSession userInfo) {
        // Takes the session to save explicitly and calls one UserPrefs setter per field;
        // showFunInfo has no counterpart here, so it is never persisted.
        UserPrefs.setUserId(context, userInfo.userId);
        UserPrefs.setUserToken(context, userInfo.accessToken);
        UserPrefs.setBalance(context, userInfo.balance);
        UserPrefs.setCoverFrameUrl(context, userInfo.coverFrameUrl);
        UserPrefs.setImageUrl(context, userInfo.imageUrl);
        UserPrefs.setNickname(context, userInfo.nickname);

        UserPrefs.setIsVip(context, userInfo.vip);
        UserPrefs.setIsAudioVisualVip(context, userInfo.audioVisualVip);
        UserPrefs.setIsEnVip(context, userInfo.enVip);

        UserPrefs.setVipExpireTime(context, userInfo.vipExpireTime);
        UserPrefs.setAudioVisualVipExpireTime(context, userInfo.audioVisualVipExpireTime);
        UserPrefs.setEnVipExpireTime(context, userInfo.enVipExpireTime);

        UserPrefs.setMonthCardExpire(context, userInfo.monthCardExpireTime);

        UserPrefs.setUserSex(context, userInfo.gender);
        // Birthday text is stored through the setUserAge setter and read back by getUserAge in
        // load, and gender likewise through the Sex pair.
        UserPrefs.setUserAge(context, userInfo.birthday);
        UserPrefs.setUserLevel(context, userInfo.level);

        UserPrefs.setFacebookId(context, userInfo.facebookId);
        UserPrefs.setGoogleId(context, userInfo.googleId);
        UserPrefs.setUserEmail(context, userInfo.email);
        UserPrefs.setEmailActivatedTime(context, userInfo.emailActivatedAt);

        UserPrefs.setUserReadCoupon(context, userInfo.readCouponCount);

        UserPrefs.setUserIntro(context, userInfo.intro);
        UserPrefs.setUserCenterBg(context, userInfo.userBg);

        UserPrefs.setUserAlertCoupon(context, userInfo.coupon);
        UserPrefs.setUserAlertSignIn(context, userInfo.signIn);
        UserPrefs.setUserAlertBirthday(context, userInfo.birthdayAlert);
    }

    // 内存数据初始化
    public void load(Context context) {
        // Fills the receiver's fields, not getInstance's, so it must run on the shared instance
        // for the static checks to see the result; showFunInfo is left unchanged.
        userId = UserPrefs.getUserId(context);
        nickname = UserPrefs.getNickname(context);

        coverFrameUrl = UserPrefs.getCoverFrameUrl(context);
        imageUrl = UserPrefs.getImageUrl(context);
        balance = UserPrefs.getBalance(context);

        vip = UserPrefs.getIsVip(context);
        audioVisualVip = UserPrefs.getIsAudioVisualVip(context);
        enVip = UserPrefs.getIsEnVip(context);

        vipExpireTime = UserPrefs.getVipExpireTime(context);
        audioVisualVipExpireTime = UserPrefs.getAudioVisualVipExpireTime(context);
        enVipExpireTime = UserPrefs.getEnVipExpireTime(context);

        // The token restored here is what the static login checks read.
        accessToken = UserPrefs.getUserToken(context);
        monthCardExpireTime = UserPrefs.getMonthCardExpire(context);

        email = UserPrefs.getUserEmail(context);
        googleId = UserPrefs.getGoogleId(context);
        facebookId = UserPrefs.getFacebookId(context);
        emailActivatedAt = UserPrefs.getEmailActivatedTime(context);

        readCouponCount = UserPrefs.getUserReadCoupon(context);

        birthday = UserPrefs.getUserAge(context);
        gender = UserPrefs.getUserSex(context);
        intro = UserPrefs.getUserIntro(context);
        userBg = UserPrefs.getUserCenterBg(context);
        level = UserPrefs.getUserLevel(context);

        coupon = UserPrefs.getUserAlertCoupon(context);
        signIn = UserPrefs.getUserAlertSignIn(context);
        birthdayAlert = UserPrefs.getUserAlertBirthday(context);
    }

    /**
     * Each single-field setter updates the receiver and its UserPrefs entry together, so memory
     * and storage stay in step without a full saveAll.
     */
    public void setUserBg(Context context, String userBg) {
        this.userBg = userBg;
        UserPrefs.setUserCenterBg(context, userBg);
    }

    public void setBirthday(Context context, String birthday) {
        this.birthday = birthday;
        UserPrefs.setUserAge(context, birthday);
    }

    public void setGender(Context context, int gender) {
        this.gender = gender;
        UserPrefs.setUserSex(context, gender);
    }

    public void setImageUrl(Context context, String imageUrl) {
        this.imageUrl = imageUrl;
        UserPrefs.setImageUrl(context, imageUrl);
    }

    public void setNickname(Context context, String nickname) {
        this.nickname = nickname;
        UserPrefs.setNickname(context, nickname);
    }

    public void setIntro(Context context, String intro) {
        this.intro = intro;
        UserPrefs.setUserIntro(context, intro);
    }

    /**
     * Ignores a null profile; otherwise overwrites the shared instance field by field with the
     * server values, including nulls, then persists them.
     */
    public void setProfile(Context context, ProfileResponse.ProfileData profileData) {
        if (profileData == null) {
            return;
        }

        UserSession session = UserSession.getInstance();
        session.balance = profileData.balance;
        session.coverFrameUrl = profileData.coverFrameUrl;
        session.imageUrl = profileData.imageUrl;
        session.nickname = profileData.nickname;

        session.vip = profileData.vip;

        session.audioVisualVip = profileData.audioVisualVip;
        session.enVip = profileData.enVip;

        session.vipExpireTime = profileData.vipExpireTime;
        session.audioVisualVipExpireTime = profileData.audioVisualVipExpireTime;
        session.enVipExpireTime = profileData.enVipExpireTime;

        session.userId = profileData.userId;
        session.monthCardExpireTime = profileData.monthCardExpireTime;
        session.level = profileData.level;
        session.birthday = profileData.birthday;
        session.gender = profileData.gender;

        session.email = profileData.email;
        session.googleId = profileData.googleId;
        session.facebookId = profileData.facebookId;

        session.emailActivatedAt = profileData.emailActivatedAt;

        session.readCouponCount = profileData.readCoupon;

        session.intro = profileData.intro;
        session.userBg = profileData.userBg;

        // Replaced even when the reply carries null, unlike updateFromProfileData, which keeps the
        // old value in that case.
        session.showFunInfo = profileData.showFunInfo;
        if (profileData.alerts != null) {
            session.coupon = profileData.alerts.coupon;
            session.signIn = profileData.alerts.signIn;
            session.birthdayAlert = profileData.alerts.birthday;
        }

        // Persists after every field is set, so UserPrefs receives the whole updated profile in
        // one pass.
        saveAll(context, session);
    }

    /**
     * Same mapping as setProfile, but from the UserProfileData model through its getters; null
     * input is ignored.
     */
    public void updateFromProfileData(Context context, UserProfileData profileResponse) {
        if (profileResponse == null) {
            return;
        }

        UserSession session = UserSession.getInstance();
        session.balance = profileResponse.getBalance();
        session.coverFrameUrl = profileResponse.getCoverFrameUrl();
        session.imageUrl = profileResponse.getImage_url();
        session.nickname = profileResponse.getNickname();

        session.vip = profileResponse.is_vip();
        session.audioVisualVip = profileResponse.is_audio_visual_vip();
        session.enVip = profileResponse.is_en_vip();

        session.vipExpireTime = profileResponse.getVip_expire_time();
        session.audioVisualVipExpireTime = profileResponse.getAudio_visual_vip_expire_time();
        session.enVipExpireTime = profileResponse.getEn_vip_expire_time();

        session.userId = profileResponse.getId();
        session.monthCardExpireTime = profileResponse.getMonthCardExpire();
        session.level = profileResponse.getLevel();
        session.birthday = profileResponse.getBirthday();
        session.gender = profileResponse.getGender();

        session.email = profileResponse.getEmail();
        session.googleId = profileResponse.getGoogle_id();
        session.facebookId = profileResponse.getFacebook_id();

        session.emailActivatedAt = profileResponse.getEmail_activated_at();

        session.readCouponCount = profileResponse.getRead_coupon_count();

        session.intro = profileResponse.getIntro();
        session.userBg = profileResponse.getUser_bg();

        // Builds a fresh ShowFunInfo copy from the other model; when the source is null the
        // previous showFunInfo stays.
        ShowFunUserInfo showFunUserInfo = profileResponse.getShowFunUserInfo();
        if (showFunUserInfo != null) {
            session.showFunInfo = new ProfileResponse.ShowFunInfo();
            session.showFunInfo.id = showFunUserInfo.getId();
            session.showFunInfo.name = showFunUserInfo.getName();
            session.showFunInfo.imageUrl = showFunUserInfo.getImage_url();
            session.showFunInfo.gender = showFunUserInfo.getGender();
            session.showFunInfo.birthday = showFunUserInfo.getBirthday();
            session.showFunInfo.intro = showFunUserInfo.getIntro();
        }

        // As in setProfile, a missing alerts object leaves the three alert counters unchanged.
        Alerts alerts = profileResponse.getAlerts();
        if (alerts != null) {
            session.coupon = alerts.getCoupon();
            session.signIn = alerts.getSignIn();
            session.birthdayAlert = alerts.getBirthday();
        }

        saveAll(context, session);
    }

    /**
     * Returns -1 when neither balance nor the vip flag changed, or the profile was null; 2 when
     * balance changed; 1 when the vip flag changed, which wins over 2 because it is checked later.
     * Example: old balance 10 and vip 0, new balance 15 and vip 1, sets 2 then 1, so 1 is
     * returned.
     */
    public int updateProfileIfChanged(Context context, ProfileResponse.ProfileData profileData) {
        int updateCode = -1;
        if (null != profileData) {
            UserSession session = UserSession.getInstance();

            // The old value is captured before the overwrite so the comparison can see the change.
            int oldBalance = session.balance;
            session.balance = profileData.balance;
            if (session.balance != oldBalance) {
                updateCode = 2;
            }
            session.coverFrameUrl = profileData.coverFrameUrl;
            session.imageUrl = profileData.imageUrl;
            session.nickname = profileData.nickname;

            int oldVip = session.vip;
            session.vip = profileData.vip;
            if (session.vip != oldVip) {
                updateCode = 1;
            }

            // Changes to these and the remaining fields are saved but never reflected in the
            // returned code.
            session.audioVisualVip = profileData.audioVisualVip;
            session.enVip = profileData.enVip;
            session.vipExpireTime = profileData.vipExpireTime;
            session.audioVisualVipExpireTime = profileData.audioVisualVipExpireTime;
            session.enVipExpireTime = profileData.enVipExpireTime;

            session.userId = profileData.userId;

            session.monthCardExpireTime = profileData.monthCardExpireTime;
            session.level = profileData.level;
            session.birthday = profileData.birthday;
            session.gender = profileData.gender;

            session.email = profileData.email;
            session.googleId = profileData.googleId;
            session.facebookId = profileData.facebookId;

            session.emailActivatedAt = profileData.emailActivatedAt;

            session.readCouponCount = profileData.readCoupon;

            session.intro = profileData.intro;
            session.userBg = profileData.userBg;

            // showFunInfo is not refreshed by this method, unlike setProfile; the alert counters
            // follow the same keep-if-absent rule.
            if (profileData.alerts != null) {
                session.coupon = profileData.alerts.coupon;
                session.signIn = profileData.alerts.signIn;
                session.birthdayAlert = profileData.alerts.birthday;
            }

            // Saves even when the returned code is -1, since fields other than balance and vip may
            // still have changed.
            saveAll(context, session);
        }

        return updateCode;
    }


    /**
     * Writes the token to the shared instance and to UserPrefs; passing null or an empty string
     * makes isLoggedIn report the user as logged out.
     */
    public void setAccessToken(Context context, String accessToken) {
        UserSession session = UserSession.getInstance();
        session.accessToken = accessToken;
        UserPrefs.setUserToken(context, accessToken);
        if (!TextUtils.isEmpty(accessToken)) {
        }
    }
}
