package app.tracker;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

/**
 * Install-referrer handling: the channel the app was installed from, and the referring user named
 * in the Play referrer ("uid=..."), which is bound once and then marked handled.
 */
public final class ReferrerHandler {

    public interface ReferrerCallback {
        void markHandled();

        boolean isHandled();
    }

    public interface BindListener {
        void onBind(String referrerUserId);
    }

    private static final ReferrerHandler INSTANCE = new ReferrerHandler();

    private static String channel;
    private static String uploadUrl;
    private static ReferrerCallback callback;
    private static BindListener bindListener;

    private ReferrerHandler() {
    }

    public static void init(String appChannel) {
        channel = appChannel;
    }

    public static void init(Context context, ReferrerCallback referrerCallback, BindListener listener) {
        callback = referrerCallback;
        bindListener = listener;
    }

    public static void setUploadUrl(String url) {
        uploadUrl = url;
    }

    public static String getChannel() {
        return channel;
    }

    public static String getUploadUrl() {
        return uploadUrl;
    }

    public static ReferrerHandler getInstance(Context context) {
        return INSTANCE;
    }

    /**
     * The referrer is a query string ("utm_source=...&uid=..."). A referrer seen once is not
     * handled again.
     */
    public void handleReferrer(String referrer) {
        if (TextUtils.isEmpty(referrer) || (callback != null && callback.isHandled())) {
            return;
        }
        String userId = Uri.parse("?" + referrer).getQueryParameter("uid");
        if (!TextUtils.isEmpty(userId) && bindListener != null) {
            bindListener.onBind(userId);
        }
        if (callback != null) {
            callback.markHandled();
        }
    }
}
