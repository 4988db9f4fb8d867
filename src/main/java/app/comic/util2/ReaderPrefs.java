/*
 * Stores three reader settings in the shared Preferences store under fixed keys: screen
 * orientation, click-to-turn-page and the sensitive-content prompt.
 */
package app.comic.util2;

import android.content.Context;

import app.storage.Preferences;

public abstract class ReaderPrefs {
    public static int getScreenOrientation(final Context context) {
        // Returns 0 when nothing has been saved; otherwise it returns the value exactly as
        // setScreenOrientation stored it.
        return Preferences.getInt("screen_orientation", 0);
    }

    public static boolean isClickTurnPage(final Context context) {
        return Preferences.getBoolean("click_turn_page", false);
    }

    public static boolean isSensitivePromptEnabled(final Context context) {
        // Defaults to true, so the prompt stays on until it is turned off. The click-to-turn-page
        // setting, by contrast, defaults to false.
        return Preferences.getBoolean("comic_sensitive_prompt", true);
    }

    public static void setClickTurnPage(final Context context, final boolean enabled) {
        Preferences.putBoolean("click_turn_page", enabled);
    }

    public static void setScreenOrientation(final Context context, final int orientation) {
        Preferences.putInt("screen_orientation", orientation);
    }

    public static void setSensitivePromptEnabled(final Context context, final boolean enabled) {
        Preferences.putBoolean("comic_sensitive_prompt", enabled);
    }
}
