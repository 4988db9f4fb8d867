/*
 * Converts dp to whole pixels at the system density, rounding to nearest: 3 dp at density 1.5
 * gives 5.
 */
package common.lib.core.util

import android.content.res.Resources

object DisplayUtil {
    fun dpToPx(dp: Int): Int = dp(dp.toFloat())

    fun dpToPx(dp: Float): Int = dp(dp)

    fun dpInt(dp: Int): Int = dpToPx(dp)

    fun dp(dp: Float): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
