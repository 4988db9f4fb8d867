/*
 * Holds the signed-in user's profile and access token in public fields of one shared instance,
 * mirrored into AppPreferences. loadFromPrefs fills the fields from storage. saveProfile and
 * updateProfile copy a server profile in and then write every field back. clear resets the fields
 * and writes them back, and the static checks read the shared instance. The mutating methods other
 * than loadFromPrefs act on getInstance(), not on the receiver.
 */
package com.sysato.comic.models;

import android.content.Context;
import android.text.TextUtils;

import com.sysato.comic.logics.AppPreferences;

public class UserSession {

    private static UserSession instance;

    /**
     * Creates the instance lazily; the second null check inside the lock keeps two racing threads
     * from each building one.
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

    public int userId;

    public String nickname;

    public String imageUrl;

    public int balance;

    public int vip;

    public long vipExpireTime;

    public String accessToken;

    public long monthCardExpireTime;

    public String birthday;

    public int level;

    /**
     * Starts at -1, the same value clear resets it to.
     */
    public int gender = -1;

    // fb登录的用户id
    public String facebookId;
    // google登录的用户id
    public String googleId;
    // 用户绑定邮箱
    public String email;
    // 邮箱激活时间（用来判断邮箱是否已经激活）
    public String emailActivatedAt;

    /**
     * Assigns to this object, so call it on getInstance() to affect the shared session. It does
     * not read level, gender or birthday, so those keep their current values (on a new instance,
     * 0, -1 and null).
     */
    public void loadFromPrefs(Context context) {
        userId = AppPreferences.getUserId(context);
        nickname = AppPreferences.getNickname(context);
        imageUrl = AppPreferences.getImageUrl(context);
        balance = AppPreferences.getBalance(context);
        vip = AppPreferences.getIsVip(context);
        vipExpireTime = AppPreferences.getVipExpireTime(context);
        accessToken = AppPreferences.getUserToken(context);
        monthCardExpireTime = AppPreferences.getMonthCardExpire(context);
        email = AppPreferences.getUserEmail(context);
        googleId = AppPreferences.getGoogleId(context);
        facebookId = AppPreferences.getFacebookId(context);
        emailActivatedAt = AppPreferences.getEmailActivatedTime(context);
    }

    /**
     * Updates the token on the shared instance whatever the receiver, then stores it right away.
     */
    public void setAccessToken(final Context context, final String accessToken) {
        UserSession session = UserSession.getInstance();
        session.accessToken = accessToken;
        AppPreferences.setUserToken(context, session.accessToken);
    }

    /**
     * Copies every profile field except the token, which UserProfileData does not carry.
     * saveToPrefs then writes all fields, including the current token; a null userData throws
     * NullPointerException.
     */
    public void saveProfile(Context context, UserProfileResult.UserProfileData userData) {
        UserSession session = UserSession.getInstance();

        session.balance = userData.balance;
        session.imageUrl = userData.imageUrl;
        session.nickname = userData.nickname;
        session.vip = userData.isVip;
        session.vipExpireTime = userData.vipExpireTime;
        session.userId = userData.id;
        session.monthCardExpireTime = userData.monthCardExpireTime;
        session.level = userData.level;
        session.birthday = userData.birthday;
        session.gender = userData.gender;
        session.email = userData.email;
        session.googleId = userData.googleId;
        session.facebookId = userData.facebookId;
        session.emailActivatedAt = userData.emailActivatedAt;

        saveToPrefs(context, session);
    }

    /**
     * Returns -1 if neither balance nor VIP status changed, 2 if only the balance changed, and 1
     * if VIP status changed. Example: balance 10 to 15 with vip 0 to 1 returns 1, because the VIP
     * check runs later and overwrites the 2.
     */
    public int updateProfile(Context context, UserProfileResult.UserProfileData userData) {
        int result = -1;

        UserSession session = UserSession.getInstance();

        // Each comparison must run before the field is overwritten, or it would always see equal
        // values.
        if (userData.balance != session.balance) {
            result = 2;
        }
        session.balance = userData.balance;

        session.imageUrl = userData.imageUrl;
        session.nickname = userData.nickname;


        if (session.vip != userData.isVip) {
            result = 1;
        }
        session.vip = userData.isVip;
        session.vipExpireTime = userData.vipExpireTime;
        session.userId = userData.id;
        session.monthCardExpireTime = userData.monthCardExpireTime;
        session.level = userData.level;
        session.birthday = userData.birthday;
        session.gender = userData.gender;
        session.email = userData.email;
        session.googleId = userData.googleId;
        session.facebookId = userData.facebookId;
        session.emailActivatedAt = userData.emailActivatedAt;

        saveToPrefs(context, session);
        return result;
    }

    /**
     * Writes gender through setUserSex and birthday through setUserAge; the token is written too,
     * so clear also stores a null token.
     */
    private void saveToPrefs(Context context, UserSession session) {
        AppPreferences.setUserId(context, session.userId);
        AppPreferences.setUserToken(context, session.accessToken);
        AppPreferences.setBalance(context, session.balance);
        AppPreferences.setImageUrl(context, session.imageUrl);
        AppPreferences.setNickname(context, session.nickname);
        AppPreferences.setIsVip(context, session.vip);
        AppPreferences.setVipExpireTime(context, session.vipExpireTime);
        AppPreferences.setMonthCardExpire(context, session.monthCardExpireTime);
        AppPreferences.setUserSex(context, session.gender);
        AppPreferences.setUserAge(context, session.birthday);
        AppPreferences.setUserLevel(context, session.level);
        AppPreferences.setFacebookId(context, session.facebookId);
        AppPreferences.setGoogleId(context, session.googleId);
        AppPreferences.setUserEmail(context, session.email);
        AppPreferences.setEmailActivatedTime(context, session.emailActivatedAt);
    }

    /**
     * Sets balance and level to -1, gender to -1, and vip, expiry times and userId to 0. It nulls
     * the token and the text fields, leaves imageUrl unchanged, then writes everything through
     * saveToPrefs.
     */
    public void clear(Context context) {
        UserSession session = UserSession.getInstance();
        session.balance = -1;
        session.nickname = null;
        session.vip = 0;
        session.vipExpireTime = 0;
        session.userId = 0;
        session.accessToken = null;
        session.monthCardExpireTime = 0;
        session.email = null;
        session.facebookId = null;
        session.level = -1;
        session.gender = -1;
        session.birthday = null;

        session.emailActivatedAt = null;
        session.facebookId = null;
        session.googleId = null;
        session.emailActivatedAt = null;
        saveToPrefs(context, session);
    }

    public static boolean isLoggedIn() {
        // TextUtils.isEmpty is true for both null and "", so a session counts as logged in only
        // with a non-empty token.
        return !TextUtils.isEmpty(UserSession.getInstance().accessToken);
    }

    public static boolean isVip() {
        // Only 1 counts; 0, the reset value, and any other number return false.
        return UserSession.getInstance().vip == 1;
    }

    public static boolean hasEmail() {
        return !TextUtils.isEmpty(UserSession.getInstance().email);
    }

    /**
     * Clears only the image URL, both in memory and in preferences, and leaves the other fields
     * unchanged.
     */
    public void clearImageUrl(Context context) {
        UserSession session = UserSession.getInstance();
        session.imageUrl = null;
        AppPreferences.setImageUrl(context, null);
    }

    public static boolean isEmailActivated() {
        // Any non-empty activation time counts as activated; null, as after clear, or "" does not.
        return !TextUtils.isEmpty(UserSession.getInstance().emailActivatedAt);
    }

}
