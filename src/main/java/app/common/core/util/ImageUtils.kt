/*
 * Sets a drawable resource directly as the view's image.
 */
package app.common.core.util

import com.facebook.drawee.view.SimpleDraweeView

object ImageUtils {
    fun setImageRes(view: SimpleDraweeView, resId: Int) {
        view.setActualImageResource(resId)
    }
}
