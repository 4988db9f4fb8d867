package app.util2;

import androidx.core.content.ContextCompat;

import app.context.AppContext;

/**
 * The app's colours, for code that has no Context at hand.
 */
public final class ColorResolver {
    private ColorResolver() {
    }

    public static int getColor(int resId) {
        return ContextCompat.getColor(AppContext.getApplication(), resId);
    }
}
