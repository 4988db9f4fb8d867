package media.ake.showfun.video.utils

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2

/** Sets up the player's pagers: their pages end without an overscroll glow. */
object PagerHelper {
    fun setup(pager: ViewPager2) {
        (pager.getChildAt(0) as? RecyclerView)?.overScrollMode = View.OVER_SCROLL_NEVER
    }
}
