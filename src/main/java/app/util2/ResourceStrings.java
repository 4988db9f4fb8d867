package app.util2;

import app.context.AppContext;

/**
 * The app's strings, formatted with their arguments, for code that has no Context at hand.
 */
public final class ResourceStrings {
    private ResourceStrings() {
    }

    public static String getString(int resId, Object... args) {
        return AppContext.getApplication().getString(resId, args);
    }
}
