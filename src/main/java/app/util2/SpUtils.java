/*
 * A single shared instance whose putBoolean and getBoolean pass each key and value straight to the
 * utilcode library's SPUtils.getInstance().
 */
package app.util2;

import com.blankj.utilcode.util.SPUtils;

/**
 * Flags kept in the app's default preference file.
 */
public final class SpUtils {
    private static final SpUtils INSTANCE = new SpUtils();

    private SpUtils() {
    }

    public static SpUtils getInstance() {
        return INSTANCE;
    }

    public void putBoolean(String key, boolean value) {
        SPUtils.getInstance().put(key, value);
    }

    public boolean getBoolean(String key) {
        return SPUtils.getInstance().getBoolean(key);
    }
}
