package viewutil

import android.graphics.Rect
import android.view.View

/**
 * Whether a point in the parent's coordinates falls on the view.
 */
object ViewHitTester {
    fun isPointInView(view: View, x: Int, y: Int): Boolean {
        val rect = Rect()
        view.getHitRect(rect)
        return rect.contains(x, y)
    }
}
