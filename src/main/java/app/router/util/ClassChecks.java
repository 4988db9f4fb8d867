/*
 * Null-tolerant checks of whether a class is an activity or fragment type, and the builder of a
 * route table's key.
 */
package app.router.util;

import android.app.Activity;

import androidx.fragment.app.Fragment;

public final class ClassChecks {
    private ClassChecks() {
    }

    public static boolean isActivityClass(Class<?> clazz) {
        return clazz != null && Activity.class.isAssignableFrom(clazz);
    }

    public static boolean isFragmentClass(Class<?> clazz) {
        return clazz != null && Fragment.class.isAssignableFrom(clazz);
    }

    /**
     * Key of a route table: scheme and host, e.g. "manga://app".
     */
    public static String buildKey(String scheme, String host) {
        return scheme + "://" + (host == null ? "" : host);
    }
}
