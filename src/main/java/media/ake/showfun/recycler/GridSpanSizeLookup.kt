package media.ake.showfun.recycler

import androidx.recyclerview.widget.GridLayoutManager
import media.ake.showfun.list.ItemAdapter

/**
 * Spans of a grid of an [ItemAdapter]'s items, by item ([getSpanSize]); its state row takes the
 * whole row, as do items the subclass doesn't size.
 */
open class GridSpanSizeLookup(private val spanCount: Int, private val adapter: ItemAdapter) :
    GridLayoutManager.SpanSizeLookup() {
    override fun getSpanSize(position: Int): Int =
        if (position < adapter.items.size) getSpanSize(adapter.items[position]) else spanCount

    open fun getSpanSize(item: Any): Int = spanCount
}
