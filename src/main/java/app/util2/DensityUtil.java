package app.util2;

import android.content.res.Resources;

/**
 * Converts dp to pixels with the display's density, rounded to the nearest pixel.
 */
public abstract class DensityUtil {
    public static int dp(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    public static int dp(int dp) {
        return dp((float) dp);
    }

    public static int dpToPx(float dp) {
        return dp(dp);
    }

    public static int dpToPx(int dp) {
        return dp((float) dp);
    }
}
