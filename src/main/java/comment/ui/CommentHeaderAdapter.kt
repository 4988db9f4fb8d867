/*
 * Binds the sort header row with its "hot" and "new" tabs. The holder wires both tab click
 * listeners once when it is created, and bind only recolors the tabs from the header's type, so
 * exactly one tab has the selected color.
 */
package comment.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.comment2.CommentHeader
import app.util2.ColorResolver
import com.sysato.comic.comment.R
import com.drakeet.multitype.ItemViewBinder

class CommentHeaderAdapter(
    private val hotClickListener: (View) -> Unit,
    private val newClickListener: (View) -> Unit
) : ItemViewBinder<CommentHeader, CommentHeaderAdapter.HeaderViewHolder>() {

    override fun onBindViewHolder(holder: HeaderViewHolder, item: CommentHeader) {
        holder.bind(item)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): HeaderViewHolder {
        val itemView = inflater.inflate(R.layout.commentHeaderItem, parent, false)
        return HeaderViewHolder(itemView)
    }

    inner class HeaderViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        private val hotTab: TextView = itemView.findViewById(R.id.hotTab)
        private val newTab: TextView = itemView.findViewById(R.id.newTab)

        /**
         * Listeners are set in init because they do not depend on the bound item. Each lambda
         * receives the tapped tab's TextView.
         */
        init {
            hotTab.setOnClickListener { v ->
                hotClickListener(v)
            }
            newTab.setOnClickListener { v ->
                newClickListener(v)
            }
        }

        fun bind(commentHeader: CommentHeader) {
            // This is an exact, case-sensitive match on "hot". Any other type, including null,
            // highlights the new tab.
            if (commentHeader.type == "hot") {
                hotTab.setTextColor(ColorResolver.getColor(R.color.tabSelectedColor))
                newTab.setTextColor(ColorResolver.getColor(R.color.tabNormalColor))
            } else {
                hotTab.setTextColor(ColorResolver.getColor(R.color.tabNormalColor))
                newTab.setTextColor(ColorResolver.getColor(R.color.tabSelectedColor))
            }
        }
    }
}
