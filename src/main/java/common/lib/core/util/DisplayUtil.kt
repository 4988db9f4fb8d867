package common.lib.core.util

import android.content.res.Resources

object DisplayUtil {
    fun dpToPx(dp: Int): Int = (dp * Resources.getSystem().displayMetrics.density + 0.5f).toInt()
}
