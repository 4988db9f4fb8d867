package com.sysato.comic.logics;

import android.content.Context;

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
}
