/*
 * Keeps process-wide settings in static fields: a Context and cache path set by init, an enabled
 * flag, a public ready flag, a version that starts at 1, and a config client that is created
 * lazily when none was supplied. Nothing here is synchronized, and callers are expected to call
 * init before reading the context or cache directory.
 */
package app.config2;

import android.content.Context;
import android.text.TextUtils;

import com.bytedance.sdk.component.rdk.BUe.nQY;

import java.io.File;
import java.util.concurrent.TimeUnit;

public abstract class AppConfig {
    private static nQY configClient;
    private static Context context;
    private static String cacheDir;
    public static boolean ready;
    private static boolean enabled;
    private static int version = 1;

    public static Context getContext() {
        return context;
    }

    public static void setVersion(int v) {
        version = v;
    }

    public static void init(Context ctx, String path) {
        context = ctx;
        cacheDir = path;
    }

    public static void setConfigClient(nQY client) {
        configClient = client;
    }

    public static void setEnabled(boolean e) {
        enabled = e;
    }

    public static boolean isEnabled() {
        return enabled;
    }

    /**
     * Builds the client on first call with the name "v_config" and three 10000 ms durations,
     * unless setConfigClient already supplied one; later calls return that same instance.
     */
    public static nQY getConfigClient() {
        if (configClient == null) {
            configClient = new nQY.BUe("v_config")
                    .BUe(10000L, TimeUnit.MILLISECONDS)
                    .rdk(10000L, TimeUnit.MILLISECONDS)
                    .SX(10000L, TimeUnit.MILLISECONDS)
                    .BUe();
        }
        return configClient;
    }

    public static boolean isReady() {
        return ready;
    }

    /**
     * When init gave a null or empty path, this falls back to a ttad_dir folder under the app's
     * files directory, creating it if absent, and caches its absolute path. Without a context from
     * init, the exception is swallowed and the null or empty value is returned.
     */
    public static String getCacheDir() {
        if (TextUtils.isEmpty(cacheDir)) {
            try {
                File dir = new File(getContext().getFilesDir(), "ttad_dir");
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                cacheDir = dir.getAbsolutePath();
            } catch (Throwable ignored) {
            }
        }
        return cacheDir;
    }

    public static int getVersion() {
        return version;
    }

}
