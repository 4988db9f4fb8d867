/*
 * Copies each emitted list into the activity's items, redraws the adapter and refreshes the
 * select-all label; an empty list closes the screen.
 */
package com.sysato.comic.local.edit

import app.summary.BookSummary as LocalEditItem
import kotlinx.coroutines.flow.FlowCollector

internal class ItemsCollector(private val activity: LocalEditActivity) : FlowCollector<List<LocalEditItem>> {

    override suspend fun emit(value: List<LocalEditItem>) = updateItems(value)

    private fun updateItems(list: List<LocalEditItem>) {
        // Clears first, so each emission replaces the list rather than appending to it.
        activity.items.clear()
        activity.items.addAll(list)
        activity.adapter.notifyDataSetChanged()
        activity.updateSelectAll()
        if (activity.items.isEmpty()) {
            activity.finish()
        }
    }

}
