/*
 * Extension functions that keep status rows in a MultiTypeAdapter's items. A trailing GridSpanItem
 * and ErrorMoreItem swap for each other, with leading versions of the same swap. Other functions
 * replace the whole list with a single TitleItem, MessageItem or LoadingItem. Every mutator acts
 * only when items is an ArrayList, editing it in place, and does nothing otherwise; the edge
 * functions also skip an empty list. Binders for these types must be registered first through
 * showErrorState or showErrorStateWithMore. The variants differ in how they notify: a full
 * refresh, per-item remove and insert calls, or none at all.
 */
package app.list.status

import app.ui.list.ErrorMoreItem
import app.ui.list.ErrorMoreItemAdapter
import app.ui.list.GridSpanItem
import app.ui.list.GridSpanItemAdapter
import app.ui.list.LoadingItem
import app.ui.list.LoadingItemAdapter
import app.ui.list.MessageItem
import app.ui.list.MessageItemAdapter
import app.ui.list.TitleItem
import app.ui.list.TitleItemAdapter
import com.drakeet.multitype.MultiTypeAdapter

// True when the last entry of the list is one of the status items.
fun MultiTypeAdapter.hasStatusItem(): Boolean {
    val list = items
    // A non-ArrayList items list reports false even when it is non-empty, matching the mutators
    // that ignore such lists.
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        return last is ErrorMoreItem
                || last is GridSpanItem
                || last is TitleItem
                || last is LoadingItem
                || last is MessageItem
    }
    return false
}

fun MultiTypeAdapter.showErrorState(errorClick: () -> Unit) {
    // Registers only the whole-list status types; GridSpanItem and ErrorMoreItem, which the edge
    // functions add, get binders only from showErrorStateWithMore.
    register(TitleItem::class.java, TitleItemAdapter())
    register(MessageItem::class.java, MessageItemAdapter(errorClick))
    register(LoadingItem::class.java, LoadingItemAdapter())
}

fun MultiTypeAdapter.showErrorStateWithMore(errorClick: () -> Unit, errorMoreClick: () -> Unit) {
    register(TitleItem::class.java, TitleItemAdapter())
    register(MessageItem::class.java, MessageItemAdapter(errorClick))
    register(LoadingItem::class.java, LoadingItemAdapter())
    register(GridSpanItem::class.java, GridSpanItemAdapter())
    register(ErrorMoreItem::class.java, ErrorMoreItemAdapter(errorMoreClick))
}

/**
 * Drops every row, data included, leaving only emptyItem; by default a fresh TitleItem is made on
 * each call.
 */
fun MultiTypeAdapter.showEmpty(emptyItem: TitleItem = TitleItem()) {
    val list = items
    if (list is ArrayList) {
        list.clear()
        list.add(emptyItem)
        notifyDataSetChanged()
    }
}

fun MultiTypeAdapter.showErrorPlaceholder() {
    val list = items
    if (list is ArrayList) {
        list.clear()
        list.add(MessageItem())
        notifyDataSetChanged()
    }
}

fun MultiTypeAdapter.showErrorMore() {
    val list = items
    // If the last row is already an ErrorMoreItem, nothing happens; a GridSpanItem is replaced,
    // and any other last row gets an ErrorMoreItem appended after it.
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        if (last !is ErrorMoreItem) {
            if (last is GridSpanItem) {
                list.remove(last)
            }
            list.add(ErrorMoreItem())
            notifyDataSetChanged()
        }
    }
}

fun MultiTypeAdapter.showErrorMoreAnimated() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        if (last !is ErrorMoreItem) {
            if (last is GridSpanItem) {
                // The position is read before removal because itemCount drops afterwards. With 10
                // rows, the GridSpanItem at 9 is reported removed, and the new row is then
                // reported inserted at 9.
                val position = itemCount - 1
                list.remove(last)
                notifyItemRemoved(position)
            }
            list.add(ErrorMoreItem())
            notifyItemInserted(itemCount - 1)
        }
    }
}

fun MultiTypeAdapter.prependErrorMore() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val first = list.first()
        if (first !is ErrorMoreItem) {
            // Both notifications use index 0, because the removal shifts the remaining rows up and
            // the insert puts a row back in front.
            if (first is GridSpanItem) {
                list.remove(first)
                notifyItemRemoved(0)
            }
            list.add(0, ErrorMoreItem())
            notifyItemInserted(0)
        }
    }
}

/**
 * Replaces all rows with a single LoadingItem and refreshes the whole list.
 */
fun MultiTypeAdapter.showNoMore() {
    val list = items
    if (list is ArrayList) {
        list.clear()
        list.add(LoadingItem())
        notifyDataSetChanged()
    }
}

fun MultiTypeAdapter.showLoading() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        // Mirror of showErrorMore: an existing GridSpanItem is kept, a trailing ErrorMoreItem is
        // replaced, and otherwise a GridSpanItem is appended.
        if (last !is GridSpanItem) {
            if (last is ErrorMoreItem) {
                list.remove(last)
            }
            list.add(GridSpanItem())
            notifyDataSetChanged()
        }
    }
}

fun MultiTypeAdapter.showLoadingAnimated() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        if (last !is GridSpanItem) {
            if (last is ErrorMoreItem) {
                val position = itemCount - 1
                list.remove(last)
                notifyItemRemoved(position)
            }
            list.add(GridSpanItem())
            notifyItemInserted(itemCount - 1)
        }
    }
}

fun MultiTypeAdapter.prependLoading() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val first = list.first()
        if (first !is GridSpanItem) {
            if (first is ErrorMoreItem) {
                list.remove(first)
                notifyItemRemoved(0)
            }
            list.add(0, GridSpanItem())
            notifyItemInserted(0)
        }
    }
}

fun MultiTypeAdapter.removeStatusItem() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        if (last is ErrorMoreItem
            || last is GridSpanItem
            || last is TitleItem
            || last is LoadingItem
            || last is MessageItem
        ) {
            // Nothing is notified here, so the caller must notify the adapter afterwards.
            list.remove(last)
        }
    }
}

fun MultiTypeAdapter.removeStatusItemNotify() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        if (last is ErrorMoreItem
            || last is GridSpanItem
            || last is TitleItem
            || last is LoadingItem
            || last is MessageItem
        ) {
            list.remove(last)
        }
        // A full refresh runs whenever the list is a non-empty ArrayList, even when the last row
        // was data and nothing was removed.
        notifyDataSetChanged()
    }
}

fun MultiTypeAdapter.removeStatusItemAnimated() {
    val list = items
    if (!list.isNullOrEmpty() && list is ArrayList) {
        val last = list.last()
        if (last is ErrorMoreItem
            || last is GridSpanItem
            || last is TitleItem
            || last is LoadingItem
            || last is MessageItem
        ) {
            // Read before removal, since afterwards itemCount - 1 would point one row earlier.
            val position = itemCount - 1
            list.remove(last)
            notifyItemRemoved(position)
        }
    }
}
