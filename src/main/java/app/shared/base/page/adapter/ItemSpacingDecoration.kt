package app.shared.base.page.adapter

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * The gap around each row and card of the recommend page's grid.
 */
class ItemSpacingDecoration(private val spacing: Int = 8) : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val gap = (spacing * view.resources.displayMetrics.density / 2).toInt()
        outRect.set(gap, gap, gap, gap)
    }
}
