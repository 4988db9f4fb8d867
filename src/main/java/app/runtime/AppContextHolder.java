/*
 * Keeps one static Context; setContext throws NullPointerException on null and otherwise
 * overwrites the stored value.
 */
package app.runtime;

import android.content.Context;

public abstract class AppContextHolder {
    static Context context;

    public static void setContext(Context context) {
        if (context == null) {
            throw new NullPointerException();
        }
        AppContextHolder.context = context;
    }
}
