/*
 * Renders one search-history entry as a row of clickable word tags plus a delete icon, under
 * MultiType's ItemViewBinder contract. onCreateViewHolder inflates the row, and onBindViewHolder
 * forwards through bindHistory to bindTags, which rebuilds the tags from the item's list. The
 * holder is an inner class, so its single click handler can reach the adapter's callback and
 * deleteListener.
 */
package app.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.sysato.comic.search.R
import com.sysato.comic.view.FlowLayout
import com.drakeet.multitype.ItemViewBinder

@Suppress("unused")
class SearchHistoryAdapter(
    val callback: (String) -> Unit,
    val deleteListener: () -> Unit
): ItemViewBinder<SearchHistoryItem, SearchHistoryAdapter.HistoryViewHolder>() {
    override fun onBindViewHolder(holder: HistoryViewHolder, item: SearchHistoryItem) {
        bindHistory(holder, item)
    }

    fun bindHistory(holder: HistoryViewHolder, item: SearchHistoryItem) {
        holder.bindTags(item.history)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HistoryViewHolder {
        val view = inflater.inflate(R.layout.search_history, parent, false)
        return HistoryViewHolder(view)
    }

    inner class HistoryViewHolder(view: View): RecyclerView.ViewHolder(view), View.OnClickListener {
        /**
         * Both lookups are lazy and first run inside bindTags, after the row has been inflated.
         */
        private val tagsLayout: FlowLayout by lazy { view.findViewById(R.id.k) }
        private val deleteIcon: ImageView by lazy { view.findViewById(R.id.j) }

        fun bindTags(history: List<String>) {
            // Clearing first stops a recycled holder from keeping the previous item's tags; an
            // empty history leaves the layout empty.
            tagsLayout.removeAllViews()
            for (tag in history) {
                val v = LayoutInflater.from(itemView.context).inflate(R.layout.search_word_tag, tagsLayout, false)
                val textView = v as TextView
                textView.text = tag
                // The word is stored as the view's tag so onClick can read it back without
                // tracking positions.
                textView.tag = tag
                textView.setOnClickListener(this)
                tagsLayout.addView(textView)
            }
            // The same holder listener serves the tags and the icon; onClick tells them apart by
            // view type.
            deleteIcon.setOnClickListener(this)
        }

        /**
         * A TextView is a word tag and an ImageView is the delete icon; any other view is ignored.
         */
        override fun onClick(view: View?) {
            when (view) {
                is TextView -> {
                    val word = view.tag
                    if (word != null) {
                        // Only a non-null String tag is passed on, so a TextView with no word does
                        // nothing.
                        if (word is String) {
                            callback(word)
                        }
                    }
                }
                is ImageView -> {
                    deleteListener()
                }
            }
        }
    }
}
