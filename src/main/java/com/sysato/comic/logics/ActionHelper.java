package com.sysato.comic.logics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * The old screens' click reports: each tap is logged as an analytics event with the id it concerns.
 */
public abstract class ActionHelper {

    /** The "continue reading" button of the detail page. */
    public static void reportHistoryClick(Context context, int detailId) {
        logEvent(context, "detail_history_click", "id", detailId);
    }

    /** The download button of the detail page. */
    public static void reportDownloadClick(Context context, int detailId) {
        logEvent(context, "detail_download_click", "id", detailId);
    }

    /** A tap in the detail page's "also like" rows, by the id of the view tapped. */
    public static void dispatchAction10(Context context, int viewId) {
        logEvent(context, "detail_also_likes_click", "view_id", viewId);
    }

    /** An author link of a detail page. */
    public static void reportLinkClick(Context context, int type) {
        logEvent(context, "detail_author_click", "type", type);
    }

    /** A tapped push message, by the link it opens. */
    public static void reportPushMessage(Context context, String url) {
        Bundle params = new Bundle();
        params.putString("url", url);
        FirebaseAnalytics.getInstance(context).logEvent("push_message_click", params);
    }

    private static void logEvent(Context context, String name, String key, int value) {
        Bundle params = new Bundle();
        params.putInt(key, value);
        FirebaseAnalytics.getInstance(context).logEvent(name, params);
    }
}
