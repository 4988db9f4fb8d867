package app.result

import androidx.recyclerview.widget.GridLayoutManager
import app.ui.list.ErrorMoreItem
import app.ui.list.GridSpanItem
import app.ui.list.LoadingItem
import app.ui.list.MessageItem
import app.ui.list.TitleItem
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Spans of a grid whose list has status rows: a title, message, loading, load-more-error or span row
 * takes the whole row, any other item what [getSpanSize] gives (one column unless overridden).
 */
open class GridSpanSizeLookup(private val spanCount: Int, private val adapter: MultiTypeAdapter) :
    GridLayoutManager.SpanSizeLookup() {

    override fun getSpanSize(position: Int): Int {
        return when (val item = adapter.items[position]) {
            is TitleItem, is MessageItem, is LoadingItem, is ErrorMoreItem, is GridSpanItem -> spanCount
            else -> getSpanSize(item)
        }
    }

    open fun getSpanSize(item: Any): Int = 1
}
