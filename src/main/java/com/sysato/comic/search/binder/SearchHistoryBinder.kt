/*
 * Renders a search-history row: j inflates the row layout into a ViewHolder, and h fills the
 * holder's flow layout with one tappable text chip per history string and wires up the delete
 * icon. All taps go through the holder's onClick, which sends a chip's string to callback or fires
 * deleteListener for the icon.
 */
package com.sysato.comic.search.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.search.R
import com.sysato.comic.view.FlowLayout
import searchmodel.SearchHistoryItem
import u3.b_2

class SearchHistoryBinder(
    private val callback: (String) -> Unit,
    private val deleteListener: () -> Unit
) : b_2() {

    override fun h(viewHolder: RecyclerView.ViewHolder, item: Any) {
        (viewHolder as ViewHolder).apply {
            (item as SearchHistoryItem).searchHistory.run {
                // Clear first because RecyclerView reuses holders, and without this the chips from
                // an earlier bind would pile up next to the new ones.
                mHistoryLayout.removeAllViews()
                for (history in this) {
                    LayoutInflater.from(itemView.context).inflate(
                        R.layout.search_history_item_view,
                        mHistoryLayout,
                        false
                    ).apply {
                        this as TextView
                        text = history
                        // The tag carries the history string so that onClick can read it back from
                        // the clicked view alone.
                        tag = history
                        setOnClickListener(viewHolder as ViewHolder)
                        mHistoryLayout.addView(this)
                    }
                }
            }
            mHistoryDelete.setOnClickListener(this)
        }

    }

    override fun j(
        inflater: LayoutInflater,
        parent: ViewGroup
    ): RecyclerView.ViewHolder {
        return ViewHolder(inflater.inflate(R.layout.search_history_layout, parent, false))
    }

    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val mHistoryLayout by lazy {
            view.findViewById<FlowLayout>(R.id.history_flow_layout)
        }
        val mHistoryDelete by lazy {
            view.findViewById<ImageView>(R.id.history_delete)
        }

        override fun onClick(v: View?) {
            // Branches on the view type: chips are TextViews and the delete button is an
            // ImageView. A chip whose tag is null or not a String is ignored.
            if (v is TextView) {
                v.tag?.let {
                    if (it is String) {
                        callback.invoke(it)
                    }
                }
            } else if (v is ImageView) {
                deleteListener.invoke()
            }
        }
    }
}
