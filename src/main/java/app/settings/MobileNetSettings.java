/*
 * Static getters and setters over Preferences for the mobile-network notice, the warning and the
 * 3G download flags, each stored under a fixed key.
 */
package app.settings;

import app.storage.Preferences;

import android.content.Context;

public abstract class MobileNetSettings {

    protected static final String KEY_USE_MOBILE_NETWORK_NOTIFY = "use_mobile_notify";
    protected static final String KEY_CAN_DOWNLOAD_BY_3G = "can_download_by_3g";
    protected static final String KEY_IS_MOBILE_WARN = "is_mobile_Warn";

    public static void setMobileNotifyEnabled(Context context, boolean value) {
        Preferences.putBoolean(KEY_USE_MOBILE_NETWORK_NOTIFY, value);
    }

    /**
     * Returns true until setMobileNotifyEnabled stores false.
     */
    public static boolean isMobileNotifyEnabled(Context context) {
        return Preferences.getBoolean(KEY_USE_MOBILE_NETWORK_NOTIFY, true);
    }

    public static void setCanDownloadBy3g(Context context, boolean value) {
        Preferences.putBoolean(KEY_CAN_DOWNLOAD_BY_3G, value);
    }

    /**
     * Also defaults to true when the key has never been written.
     */
    public static boolean isMobileWarnEnabled(Context context) {
        return Preferences.getBoolean(KEY_IS_MOBILE_WARN, true);
    }

    public static void setMobileWarnEnabled(Context context, boolean value) {
        Preferences.putBoolean(KEY_IS_MOBILE_WARN, value);
    }
}
