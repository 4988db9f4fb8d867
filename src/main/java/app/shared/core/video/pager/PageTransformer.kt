package app.shared.core.video.pager

import android.view.View
import androidx.viewpager2.widget.ViewPager2
import kotlin.math.abs

/** An episode page fades as it slides away. */
class PageTransformer : ViewPager2.PageTransformer {
    override fun transformPage(page: View, position: Float) {
        page.alpha = 1f - minOf(abs(position), 1f) / 2
    }
}
