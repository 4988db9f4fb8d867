package media.ake.showfun.main.history

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import media.ake.showfun.main.history.model.HistoryItem
import common.lib.core.util.DisplayUtil

internal class SpacingItemDecoration : RecyclerView.ItemDecoration() {

    private val topSpacing = DisplayUtil.dpToPx(20F)
    private val sideSpacing = DisplayUtil.dpToPx(20F)

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        super.getItemOffsets(outRect, view, parent, state)
        // This assumes the adapter is a MultiTypeAdapter; otherwise the cast throws. A row with
        // no adapter position (-1, one being removed) gets no insets.
        val pos = parent.getChildAdapterPosition(view)
        val adapter = parent.adapter as MultiTypeAdapter
        // Only history rows get the 20dp top and side insets. Bottom stays 0, so each gap between
        // rows is one 20dp top inset.
        if (adapter.items.getOrNull(pos) is HistoryItem) {
            outRect.top = topSpacing
            outRect.right = sideSpacing
            outRect.left = sideSpacing
        }
    }
}
