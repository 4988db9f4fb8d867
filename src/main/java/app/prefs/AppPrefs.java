/*
 * Reads and writes app-wide settings as key/value pairs through the static Preferences store, one
 * getter and setter per key. Each pair shares one key string, so a getter returns what its setter
 * last stored, or the default given here when nothing has been stored.
 */
package app.prefs;

import app.storage.Preferences;

import android.content.Context;

public abstract class AppPrefs {
    public static String getMangaActivityUrl(Context context) {
        // String settings fall back to an empty string, so an empty result means the key was never
        // written or was set to empty.
        return Preferences.getString("manga_activity_url", "");
    }

    public static void setMangaActivityUrl(Context context, String url) {
        Preferences.putString("manga_activity_url", url);
    }

    public static void setApplicationBrightness(Context context, int brightness) {
        Preferences.putInt("application_brightness_tag", brightness);
    }

    public static int getApplicationBrightness(Context context) {
        // Brightness defaults to 50 until set; the value is stored exactly as given, with no range
        // check.
        return Preferences.getInt("application_brightness_tag", 50);
    }

    public static void setFollowSystem(Context context, boolean followSystem) {
        Preferences.putBoolean("application_follow_system_tag", followSystem);
    }

    public static boolean isFollowSystem(Context context) {
        // Following the system setting defaults to true, so this reports true before
        // setFollowSystem has ever been called.
        return Preferences.getBoolean("application_follow_system_tag", true);
    }

    public static String getMangaOfflineUrl(Context context) {
        return Preferences.getString("manga_offline_url", "");
    }

    public static void setMangaOfflineUrl(Context context, String url) {
        Preferences.putString("manga_offline_url", url);
    }

    public static String getMangaPointUrl(Context context) {
        return Preferences.getString("manga_point_url", "");
    }

    public static void setMangaPointUrl(Context context, String url) {
        Preferences.putString("manga_point_url", url);
    }

    public static String getMangaReportUrl(Context context) {
        return Preferences.getString("manga_report_url", "");
    }

    public static void setMangaReportUrl(Context context, String url) {
        Preferences.putString("manga_report_url", url);
    }

    public static String getMangaPostRaffleAgreement(Context context) {
        return Preferences.getString("manga_post_raffle_agreement", "");
    }

    public static void setMangaPostRaffleAgreement(Context context, String agreement) {
        Preferences.putString("manga_post_raffle_agreement", agreement);
    }

    public static String getServiceWebBaseUrl(Context context) {
        return Preferences.getString("service_web_base_url", "");
    }

    public static void setServiceWebBaseUrl(Context context, String url) {
        Preferences.putString("service_web_base_url", url);
    }

    /**
     * The feedback index is kept as a string, not a number, and shares the empty default of the
     * other string keys.
     */
    public static void setFeedBackIndex(Context context, String feedBackIndex) {
        Preferences.putString("feed_back_index", feedBackIndex);
    }

    public static String getFeedBackIndex(Context context) {
        return Preferences.getString("feed_back_index", "");
    }
}
