/*
 * Converts dp to whole pixels with the system display density, rounded to nearest.
 */
package app.result;

import android.content.res.Resources;

public abstract class DisplayUtils {

    public static final int dp(float dp) {
        return (int)(dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

}
