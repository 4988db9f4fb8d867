package com.sysato.comic.logics;

import com.sysato.comic.models.AppConfigResult;

/**
 * The app configuration the server gave this run (api/config/index), once a page has fetched it;
 * null until then.
 */
public final class AppConfigLogic {
    private static AppConfigResult.AppConfig config;

    private AppConfigLogic() {
    }

    public static AppConfigResult.AppConfig getConfig() {
        return config;
    }

    public static void setConfig(AppConfigResult.AppConfig appConfig) {
        config = appConfig;
    }
}
