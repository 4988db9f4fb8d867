package com.sysato.comic.logics;

import android.content.Context;

import app.account2.UserSession;
import app.storage.Preferences;
import app.user.UserPrefs;

/**
 * The old screens' preferences: the signed-in user's profile is UserPrefs', the rest lives in
 * the same shared Preferences store under literal keys. Int values read as 0 when unset.
 */
public abstract class AppPreferences extends UserPrefs {

    public static int getIntPreference(Context context, String key) {
        return Preferences.getInt(key, 0);
    }

    public static void setIntPreference(Context context, String key, int value) {
        Preferences.putInt(key, value);
    }

    public static void setDockHeight(Context context, int height) {
        Preferences.putInt("dock_height", height);
    }

    /** The detail page's guide shows until it is tapped once. */
    public static boolean shouldShowDetailGuide(Context context) {
        return Preferences.getBoolean("detail_guide_shown", true);
    }

    public static void setShowDetailGuide(Context context, boolean show) {
        Preferences.putBoolean("detail_guide_shown", show);
    }

    /** The episode count (less one) at which the title's update tip was dismissed, or -1. */
    public static int getUpdateTipEpisode(Context context, String title) {
        return Preferences.getInt("update_tip_episode_" + title, -1);
    }

    public static void setUpdateTipEpisode(Context context, String title, int episode) {
        Preferences.putInt("update_tip_episode_" + title, episode);
    }

    /** Banners show to readers who are not VIP. */
    public static boolean isBannerAdEnabled(Context context) {
        return !UserSession.isVip();
    }
}
