package media.ake.showfun.main.collect

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.MultiTypeAdapter
import common.lib.core.util.DisplayUtil
import media.ake.showfun.main.collect.model.NewCollectItem

/**
 * Adds 20 dp of top, left and right spacing around NewCollectItem rows and no offsets around other
 * rows.
 */
class SpacingItemDecoration : RecyclerView.ItemDecoration() {

    private val verticalSpacing = DisplayUtil.dpToPx(20f)
    private val horizontalSpacing = DisplayUtil.dpToPx(20f)

    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        super.getItemOffsets(outRect, view, parent, state)
        // getChildAdapterPosition can return NO_POSITION, which is -1; getOrNull then gives null,
        // so such a view gets no spacing.
        val itemPosition = parent.getChildAdapterPosition(view)
        // The RecyclerView's adapter must be a MultiTypeAdapter, or this cast throws.
        val adapter = parent.adapter as MultiTypeAdapter
        val itemViewType = adapter.items.getOrNull(itemPosition)

        // Only the top gets space, so the gap between two rows is 20 dp rather than 40, and the
        // last row has no bottom spacing.
        if (itemViewType is NewCollectItem) {
            outRect.top = verticalSpacing
            outRect.right = horizontalSpacing
            outRect.left = horizontalSpacing
        }
    }
}
