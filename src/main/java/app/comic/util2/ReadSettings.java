/*
 * Getters and setters for reader preferences, each key with its own default. The defaults are
 * colour 0, guide flag true, text size 1, read-aloud speed 1.0, screen orientation 1 and turn-page
 * mode 2. Each value is read straight from Preferences on every call, so a setter's value is what
 * the matching getter returns next.
 */
package app.comic.util2;

import android.content.Context;

import app.storage.Preferences;

public abstract class ReadSettings {
    public static int getReadColor(Context context) {
        return Preferences.getInt("book_read_color", 0);
    }


    public static boolean isGuideShown(Context context) {
        // Returns true until setGuideShown stores another value.
        return Preferences.getBoolean("book_read_guide_show_tag", true);
    }


    public static int getTextSize(Context context) {
        return Preferences.getInt("book_read_text_size", 1);
    }


    public static float getAloudSpeed() {
        return Preferences.getFloat("fiction_read_aloud_speed", 1.0F);
    }


    /**
     * Stored under a fiction-specific key, separate from any other orientation setting.
     */
    public static int getScreenOrientation(Context context) {
        return Preferences.getInt("screen_orientation_fiction", 1);
    }


    /**
     * The mode is stored as an index, 2 unless set.
     */
    public static int getTurnPageMode() {
        return Preferences.getInt("turn_page_mode", 2);
    }


    public static void setReadColor(Context context, int color) {
        Preferences.putInt("book_read_color", color);
    }


    public static void setGuideShown(Context context, boolean isShow) {
        Preferences.putBoolean("book_read_guide_show_tag", isShow);
    }


    public static void setTextSize(Context context, int size) {
        Preferences.putInt("book_read_text_size", size);
    }


    public static void setAloudSpeed(float speed) {
        Preferences.putFloat("fiction_read_aloud_speed", speed);
    }


    public static void setScreenOrientation(Context context, int orientation) {
        Preferences.putInt("screen_orientation_fiction", orientation);
    }


    public static void setTurnPageMode(int index) {
        Preferences.putInt("turn_page_mode", index);
    }
}
