package dimension;

import android.content.res.Resources;

/**
 * Density-independent pixels as screen pixels, unrounded (for animations and touch offsets).
 */
public final class DimensionUtils {
    private DimensionUtils() {
    }

    public static float dpToPx(int dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
