/*
 * Builds and caches a one-line JSON object describing the device and app install for the tracker.
 * getDeviceInfoJson gathers each value from Build, system services, package metadata, preferences
 * and a helper class in app.storage. It keeps the result in a static field until setChannel,
 * setReferrer or a newly loaded stored referrer clears it. The identifier, channel and referrer
 * are also cached in static fields. The identifier is mirrored between preferences and a file on
 * external storage so it can be recovered from either.
 */
package app.tracker;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.Writer;
import java.util.Locale;
import java.util.UUID;


abstract class DeviceInfo {
    /**
     * Lazily filled from preferences, the storage file or a new random value; once set, nothing in
     * this class resets it.
     */
    private static String udid;
    private static String referrer;
    private static String channel;
    /**
     * Cached result of getDeviceInfoJson; null means the next call rebuilds it.
     */
    private static String deviceInfoJson;

    /**
     * Always writes a trailing comma, so only the final "mac" pair in getDeviceInfoJson calls
     * appendJsonPair directly with the last flag set.
     */
    private static void appendField(StringBuilder sb, String key, String value) {
        appendJsonPair(sb, key, value, false);
    }

    // Appends "key":"value", skipping empty values; adds a trailing comma unless this is the last pair.
    private static void appendJsonPair(StringBuilder sb, String key, String value, boolean append) {
        if (TextUtils.isEmpty(value)) return;
        sb.append("\"");
        sb.append(key);
        sb.append("\":\"");
        sb.append(value);
        sb.append("\"");
        if (!append) sb.append(",");
    }

    private static String createUdid() {
        // A random UUID with its four hyphens removed, giving 32 hex characters.
        return UUID.randomUUID().toString().replace("-", "");
    }

    private static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    private static String getAppVersion(Context ctx) {
        try {
            PackageInfo pi = ctx.getPackageManager().getPackageInfo(
                    ctx.getPackageName(), 16384);
            return pi.versionName;
        } catch (Exception e) {
            // Any lookup failure yields an empty string, which appendField then leaves out of the
            // JSON.
            return "";
        }
    }

    private static String getBrand() {
        return Build.BRAND;
    }

    private static String getCarrierName(Context ctx) {
        TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
        if (tm == null) return "";
        return tm.getNetworkOperatorName();
    }

    private static String getChannel(Context ctx) {
        // Resolved once per process; a missing metadata bundle or key, or any lookup exception,
        // falls back to "default".
        if (channel == null) {
            try {
                ApplicationInfo info = ctx.getPackageManager().getApplicationInfo(
                        ctx.getPackageName(), PackageManager.GET_META_DATA);
                channel = info.metaData.getString("TCCLICK_CHANNEL");
                if (channel == null) channel = "default";
            } catch (Exception e) {
                channel = "default";
            }
        }
        return channel;
    }

    private static String getStorageDir() {
        try {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        catch (Throwable err) {
            // Used only if the environment call throws.
            return new File("/sdcard/").getAbsolutePath();
        }
    }

    static String getLocale() {
        Locale loc = Locale.getDefault();
        // For example "en_US"; a locale without a country gives "en_".
        return loc.getLanguage() + "_" + loc.getCountry();
    }

    static String getDeviceInfoJson(Context ctx) {
        // Returns the cached string even if values such as carrier or network have changed since
        // it was built.
        if (deviceInfoJson != null) return deviceInfoJson;
        StringBuilder sb = new StringBuilder();
        sb.append("{");
        appendField(sb, "udid", getUdid(ctx));
        appendField(sb, "channel", getChannel(ctx));
        appendField(sb, "model", getModel());
        appendField(sb, "brand", getBrand());
        appendField(sb, "os_version", getOsVersion());
        appendField(sb, "app_version", getAppVersion(ctx));
        appendField(sb, "carrier", getCarrierName(ctx));
        appendField(sb, "resolution", getResolution(ctx));
        appendField(sb, "locale", getLocale());
        appendField(sb, "network", getNetworkType());
        appendField(sb, "android_id", getAndroidId(ctx));
        appendField(sb, "referrer", getReferrer(ctx));
        // Passes the last flag so no comma is written before the closing brace.
        appendJsonPair(sb, "mac", app.storage.DeviceInfo.getMacAddress(ctx), true);
        sb.append("}");
        deviceInfoJson = sb.toString();
        return deviceInfoJson;
    }

    static String getModel() {
        return Build.MODEL;
    }

    private static String getNetworkType() {
        return app.storage.DeviceInfo.getNetworkType();
    }

    private static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    private static String getReferrer(Context ctx) {
        if (referrer == null) {
            String storedReferrer = PrefStore.getStoredReferrer(ctx);
            if (!TextUtils.isEmpty(storedReferrer)) {
                referrer = storedReferrer;
                // Invalidates the cache; when reached from getDeviceInfoJson, that call still
                // stores its rebuilt string at the end.
                deviceInfoJson = null;
            }
        }
        // Stays null when nothing was stored, and appendField then drops the key.
        return referrer;
    }

    private static String getResolution(Context ctx) {
        WindowManager wm = (WindowManager) ctx.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) return "";
        Display display = wm.getDefaultDisplay();
        DisplayMetrics metrics = new DisplayMetrics();
        display.getMetrics(metrics);
        int width, height;
        // Orders the sides so the shorter one comes first whatever the rotation, e.g. landscape
        // metrics 1920 wide by 1080 high give "1080x1920".
        if (metrics.heightPixels > metrics.widthPixels) {
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        } else {
            height = metrics.widthPixels;
            width = metrics.heightPixels;
        }
        return width + "x" + height;
    }

    private static String getUdid(Context ctx) {
        // Lookup order is memory, then preferences, then the storage file, and only then a new
        // random value.
        if (udid != null) return udid;
        udid = PrefStore.getStoredUdid(ctx);
        if (TextUtils.isEmpty(udid)) {
            udid = readUdidFile();
            if (TextUtils.isEmpty(udid)) {
                udid = createUdid();
                writeUdidFile(udid);
            }
            // A value recovered from the file or freshly created is saved back to preferences.
            PrefStore.storeUdid(ctx, udid);
        }
        else writeUdidFile(udid);
        return udid;
    }

    private static String readUdidFile() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(
                    getStorageDir() + File.separator + ".tcclick.udid"
            ));
            // Only the first line is read; a missing or unreadable file returns null, which leads
            // getUdid to create a new value.
            String udid = reader.readLine();
            reader.close();
            return udid;
        }
        catch (Exception err) {
            return null;
        }
    }

    private static void writeUdidFile(String uuid) {
        try {
            Writer fw = new FileWriter(getStorageDir() + File.separator + ".tcclick.udid");
            fw.append(uuid);
            fw.flush();
            fw.close();
        }
        catch (Exception e) {
            // best effort: the UDID is also kept in preferences
        }
    }

    static void setChannel(String ch) {
        channel = ch;
        // Clears the cache so the next getDeviceInfoJson includes the new channel; unlike
        // setReferrer, the value is not persisted.
        deviceInfoJson = null;
    }

    static void setReferrer(Context ctx, String ref) {
        // Held in memory and persisted for later processes, and the cached JSON is dropped.
        referrer = ref;
        deviceInfoJson = null;
        PrefStore.storeReferrer(ctx, ref);
    }
}
