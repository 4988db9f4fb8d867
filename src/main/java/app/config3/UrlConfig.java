package app.config3;

import android.content.Context;

import app.auth.AppConfig;
import app.home.model.ConfigResult;
import app.storage.Preferences;

import com.sysato.comic.configure.models.ApiConfiguration;

/**
 * The web pages' base URLs that the server's configuration gives, kept between launches, and the
 * user configuration of the last sync.
 */
public final class UrlConfig {
    private static final String KEY_PAY_WEB_BASE_URL = "pay_web_base_url";
    private static final String KEY_FEEDBACK_URL = "feedback_base_url";

    private static ConfigResult.ConfigData listener;

    private UrlConfig() {
    }

    /**
     * Takes the web URLs of a configuration and keeps them; with none (no configuration yet, or
     * none in it) the ones kept from an earlier launch apply.
     */
    public static void initUrls(Context context, ApiConfiguration config) {
        Preferences.init(context);
        if (config != null && config.web_urls != null) {
            Preferences.putString(KEY_PAY_WEB_BASE_URL, config.web_urls.service_web_base_url);
            Preferences.putString(KEY_FEEDBACK_URL, config.web_urls.feedback_url);
        }
        AppConfig.payWebBaseUrl = Preferences.getString(KEY_PAY_WEB_BASE_URL, AppConfig.payWebBaseUrl);
        AppConfig.feedbackBaseUrl = Preferences.getString(KEY_FEEDBACK_URL, AppConfig.feedbackBaseUrl);
    }

    /** The user configuration of the last sync, or null before one arrived. */
    public static ConfigResult.ConfigData getListener() {
        return listener;
    }

    public static void setListener(ConfigResult.ConfigData data) {
        listener = data;
    }
}
