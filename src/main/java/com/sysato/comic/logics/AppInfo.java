package com.sysato.comic.logics;

import app.auth.AppConfig;

/**
 * The app's id as the points server takes it: the id the application starts with (AppConfig.appId)
 * as a number, 0 where it starts without a numeric one.
 */
public final class AppInfo {
    public static final int appId = parse(AppConfig.appId);

    private AppInfo() {
    }

    private static int parse(String id) {
        try {
            return Integer.parseInt(id);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
