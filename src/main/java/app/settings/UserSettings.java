/*
 * Static getters and setters over Preferences for user gender, per-kind message ids, the new-user
 * recommendation flag and the month card expiry, plus generic int and boolean access by any key.
 */
package app.settings;

import app.storage.Preferences;

import android.content.Context;

public abstract class UserSettings {

    protected static final String KEY_USER_GENDER = "user_gender";
    protected static final String KEY_TREND_MESSAGE_ID = "message_trend_id";
    protected static final String KEY_PRAISE_MESSAGE_ID = "message_praise_id";
    protected static final String KEY_MANGA_MESSAGE_ID = "message_manga_id";
    protected static final String KEY_NEW_USER_RECOMMEND_SHOWED = "new_user_recommend_showed";

    /**
     * Returns 2 until a gender is stored.
     */
    public static int getUserGender(Context context) {
        return Preferences.getInt(KEY_USER_GENDER, 2);
    }

    public static void setUserGender(Context context, int value) {
        Preferences.putInt(KEY_USER_GENDER, value);
    }

    /**
     * Each message id defaults to 0 when unset.
     */
    public static int getTrendMessageId(Context context) {
        return Preferences.getInt(KEY_TREND_MESSAGE_ID, 0);
    }

    public static void setTrendMessageId(Context context, int value) {
        Preferences.putInt(KEY_TREND_MESSAGE_ID, value);
    }

    public static int getPraiseMessageId(Context context) {
        return Preferences.getInt(KEY_PRAISE_MESSAGE_ID, 0);
    }

    public static void setPraiseMessageId(Context context, int value) {
        Preferences.putInt(KEY_PRAISE_MESSAGE_ID, value);
    }

    public static int getMangaMessageId(Context context) {
        return Preferences.getInt(KEY_MANGA_MESSAGE_ID, 0);
    }

    public static void setMangaMessageId(Context context, int value) {
        Preferences.putInt(KEY_MANGA_MESSAGE_ID, value);
    }

    /**
     * The generic accessors use their own defaults, -1 for ints and true for booleans, so a
     * missing key reads differently here than through the named getters.
     */
    public static int getIntPref(Context context, String key) {
        return Preferences.getInt(key, -1);
    }

    public static void setIntPref(Context context, String key, int value) {
        Preferences.putInt(key, value);
    }

    public static boolean getBooleanPref(Context context, String key) {
        return Preferences.getBoolean(key, true);
    }

    public static void setBooleanPref(Context context, String key, boolean value) {
        Preferences.putBoolean(key, value);
    }

    public static void setNewUserRecommendShowed(Context context, boolean value) {
        Preferences.putBoolean(KEY_NEW_USER_RECOMMEND_SHOWED, value);
    }

    /**
     * Defaults to false, so the recommendation counts as not shown until it is set.
     */
    public static boolean isNewUserRecommendShowed(Context context) {
        return Preferences.getBoolean(KEY_NEW_USER_RECOMMEND_SHOWED, false);
    }

    /**
     * Reads month_card_expire as a long with default -1. Any value of 0 or below, including a
     * missing key, counts as expired. Any positive value, such as 1, returns false without being
     * compared to the current time.
     */
    public static boolean isMonthCardExpired(Context context) {
        long expireTime = Preferences.getLong("month_card_expire", -1L);
        return expireTime <= 0L;
    }
}
