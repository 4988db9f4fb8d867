package app.auth;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import java.util.UUID;

import api.RequestCodes;
import app.storage.DeviceInfo;
import app.storage.Preferences;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Process-wide device, app, user and network state. BaseApplication fills it through init and
 * keeps the network fields current; the user fields follow the session.
 */
public final class AppConfig {
    public static String uid;
    public static String udid;
    public static String accessToken;
    public static String osVersion;
    public static String appId;
    public static String channel;
    public static String referrer;
    public static String androidId;
    public static String carrier;
    public static String resolution;
    public static String packageName;
    public static String appVersion;
    public static String advertisingId;
    public static String language;
    public static boolean limitAdTracking;

    /** The app's edition by its language: English readers have the EN edition. */
    public static com.sysato.comic.i18n.AppTypeConfig getAppType() {
        return language != null && language.startsWith("en")
                ? com.sysato.comic.i18n.AppTypeConfig.EN : com.sysato.comic.i18n.AppTypeConfig.ZH;
    }

    /** Limited mode (set under "limited_mode" in the shared store) hides other readers' profiles. */
    public static boolean isLimitedMode() {
        return Preferences.getBoolean("limited_mode", false);
    }

    /** Base URLs of the web pages; the server's configuration replaces them (UrlConfig). */
    public static String payWebBaseUrl = "https://pay.comicreader.example/";
    public static String feedbackBaseUrl = "https://feedback.comicreader.example/";
    public static String appConfigBaseUrl = "https://app.comicreader.example/api/config/app";

    public static boolean networkAvailable;
    /** Whether the user let the app use mobile data without asking; the base screens read it. */
    public static boolean usingMobileAllowed;
    /** Whether screens are opened through their routes rather than with extras (the float button reads them). */
    public static boolean useUriRoute;
    public static boolean forceUriRoute;
    public static boolean wifiConnected;
    public static String networkType;

    /** Downloads go to externalDir when useExternalDir is set. */
    public static boolean useExternalDir;
    public static String externalDir;

    /** Request codes of the comment requests that are replayed once the network is back. */
    public static final int REQUEST_DELETE_COMMENT = 901;
    public static final int REQUEST_LIKE_COMMENT = 902;

    /** The start syncs domain, line config and user config from the servers while this holds. */
    public static boolean startupSyncEnabled = true;

    private static AppConfig instance;

    private AppConfig() {
    }

    public static AppConfig getInstance(Context context) {
        if (instance == null) {
            instance = new AppConfig();
        }
        return instance;
    }

    /** The id that stands for this install of the app. */
    public String getIdentifier() {
        return udid;
    }

    public static void init(Context context, String aid, String defaultChannel) {
        appId = aid;
        if (channel == null) {
            channel = defaultChannel;
        }
        packageName = context.getPackageName();
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            appVersion = info.versionName;
        } catch (Exception e) {
            appVersion = "";
        }
        androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        carrier = tm != null ? tm.getNetworkOperatorName() : "";
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        resolution = metrics.widthPixels + "x" + metrics.heightPixels;

        udid = Preferences.getString("udid", null);
        if (TextUtils.isEmpty(udid)) {
            udid = UUID.randomUUID().toString().replace("-", "");
            Preferences.putString("udid", udid);
        }
        referrer = Preferences.getString("referrer", null);

        networkAvailable = DeviceInfo.isConnected(context);
        wifiConnected = DeviceInfo.isWifi(context);
        networkType = DeviceInfo.getNetworkType();
    }

    public static void setChannel(String value) {
        channel = value;
    }

    /** Keeps the install referrer that the store hands over; it is sent from then on. */
    public static void saveReferrer(Context context, String value) {
        referrer = value;
        Preferences.putString("referrer", value);
    }

    /** True in the novels app, whose package is the book one. */
    public static boolean isBookApp() {
        return "com.book.fiction".equals(packageName);
    }

    public static String getBaseUrl() {
        return RequestCodes.getApiBaseUrl();
    }

    public static void setUserId(String userId) {
        uid = userId;
    }

    public static void setAccessToken(String token) {
        accessToken = token;
    }

    public static void setLanguageCode(String code) {
        language = code;
    }

    /** Binds the user who referred this install; it is sent as the referrer from then on. */
    public static void bindUserId(Context context, String referrerUserId) {
        if (!TextUtils.isEmpty(referrerUserId)) {
            saveReferrer(context, referrerUserId);
        }
    }

    /**
     * Adds the app's common query parameters (install id, version, channel, language and the
     * signed-in user's token) to a request that does not carry them yet.
     */
    public static Request rewriteUrl(Request request) {
        HttpUrl url = request.url();
        HttpUrl.Builder builder = url.newBuilder();
        addIfAbsent(builder, url, "_udid", udid);
        addIfAbsent(builder, url, "_v", appVersion);
        addIfAbsent(builder, url, "_channel", channel);
        addIfAbsent(builder, url, "_lang", language);
        addIfAbsent(builder, url, "access_token", accessToken);
        return request.newBuilder().url(builder.build()).build();
    }

    private static void addIfAbsent(HttpUrl.Builder builder, HttpUrl url, String name, String value) {
        if (!TextUtils.isEmpty(value) && url.queryParameter(name) == null) {
            builder.addQueryParameter(name, value);
        }
    }
}
