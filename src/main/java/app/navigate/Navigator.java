package app.navigate;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Counts how the user leaves for a link: each kind of opening is one analytics event, with the
 * link when there is one. The opening itself is done by the caller.
 */
public final class Navigator {
    private Navigator() {
    }

    /** The splash ad's link. */
    public static void openType8(Context context, String url) {
        log(context, "open_type_8", url);
    }

    /** A work just favorited; {@code id} is the work's id. */
    public static void openType9(Context context, int id) {
        Bundle params = new Bundle();
        params.putInt("id", id);
        FirebaseAnalytics.getInstance(context).logEvent("open_type_9", params);
    }

    /** A manga message; {@code id} is the message's id. */
    public static void openType18(Context context, int id) {
        Bundle params = new Bundle();
        params.putInt("id", id);
        FirebaseAnalytics.getInstance(context).logEvent("open_type_18", params);
    }

    /** A work of a home recommend section; {@code id} is the work's id. */
    public static void openType2(Context context, int id, String url) {
        Bundle params = new Bundle();
        params.putInt("id", id);
        params.putString("url", url);
        FirebaseAnalytics.getInstance(context).logEvent("open_type_2", params);
    }

    /** A home banner's link; {@code id} is the banner's id. */
    public static void onBannerClicked(Context context, String url, int id) {
        Bundle params = new Bundle();
        params.putInt("id", id);
        params.putString("url", url);
        FirebaseAnalytics.getInstance(context).logEvent("banner_click", params);
    }

    /** The mission page; {@code from} tells which entry opened it. */
    public static void openType13(Context context, int from) {
        Bundle params = new Bundle();
        params.putInt("from", from);
        FirebaseAnalytics.getInstance(context).logEvent("open_type_13", params);
    }

    /** A picture ad's link among a comic's pages; {@code id} is the work's id, {@code position} the page. */
    public static void openType12(Context context, int id, int position, String url) {
        Bundle params = new Bundle();
        params.putInt("id", id);
        params.putInt("position", position);
        params.putString("url", url);
        FirebaseAnalytics.getInstance(context).logEvent("open_type_12", params);
    }

    /** An interstitial ad shown in the reader. */
    public static void openType15Zero(Context context) {
        log(context, "open_type_15_0", null);
    }

    /** The link of an in-app push banner. */
    public static void onInnerPushClick(Context context, String url) {
        log(context, "inner_push_click", url);
    }

    public static void onInnerPushClose(Context context) {
        log(context, "inner_push_close", null);
    }

    private static void log(Context context, String event, String url) {
        Bundle params = new Bundle();
        if (url != null) {
            params.putString("url", url);
        }
        FirebaseAnalytics.getInstance(context).logEvent(event, params);
    }
}
