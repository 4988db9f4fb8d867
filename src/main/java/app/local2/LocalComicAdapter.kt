/*
 * Binds table-of-contents rows in a MultiType list. Each row is inflated from toc_item, and its
 * holder fills in the title and marks the current entry. Clicks from every row go to one shared
 * listener, which gets the clicked entry from the row view's tag.
 */
package app.local2

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.toc.TocItem
import com.sysato.comic.local.R
import com.bravovio.comic.base.res.R.color
import com.drakeet.multitype.ItemViewBinder

/**
 * itemClickListener receives the clicked row view, not the TocItem; read the item from view.tag.
 */
class LocalComicAdapter(private val itemClickListener: (View) -> Unit): ItemViewBinder<TocItem, LocalComicAdapter.ItemViewHolder>() {
    override fun onCreateViewHolder(
        layoutInflater: LayoutInflater,
        parent: ViewGroup
    ): ItemViewHolder {
        val convertView = layoutInflater.inflate(R.layout.toc_item, parent, false)
        return ItemViewHolder(convertView)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, item: TocItem) {
        holder.bind(item)
    }

    /**
     * The holder looks up its title and indicator views once; bind then reuses them for every item
     * the row shows.
     */
    inner class ItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val text: TextView = itemView.findViewById(R.id.toc_title)
        private val image: ImageView = itemView.findViewById(R.id.toc_indicator)
        fun bind(tocItem: TocItem) {
            text.text = tocItem.title
            // Because rows are recycled, both branches set the colour and the indicator
            // visibility, so no state carries over from an earlier item.
            if (tocItem.isCurrent()) {
                text.setTextColor(itemView.resources.getColor(color.colorRef9))
                image.visibility = View.VISIBLE
            } else {
                text.setTextColor(itemView.resources.getColor(color.colorRef14))
                image.visibility = View.GONE
            }
            // The tag must be set before any click can happen, because the shared listener depends
            // on it to know which entry was chosen.
            itemView.tag = tocItem
            itemView.setOnClickListener(itemClickListener)
        }
    }

}
