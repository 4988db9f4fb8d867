/*
 * Binds FavoriteItemSortData entries into cells inflated from favorite_cell for a MultiType list,
 * working on the FavoriteItem held in each entry's data. A full bind fills the cover, title, meta
 * line and click handling. A partial bind, driven by an integer payload, changes only one aspect
 * of the cell. Callers can therefore toggle visibility or refresh the meta line without setting
 * the cover image again.
 */
package app.bookcase.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.TextFormatUtils
import app.favorites.FavoriteItem
import app.favorites.FavoriteItemSortData
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.bookcase.R
import com.drakeet.multitype.ItemViewBinder

class BookcaseItemAdapter(
    private val itemClickListener: (View) -> Unit,
) : ItemViewBinder<FavoriteItemSortData, BookcaseItemAdapter.BookcaseItemViewHolder>() {

    override fun onCreateViewHolder(
        inflater: LayoutInflater,
        parent: ViewGroup,
    ): BookcaseItemViewHolder =
        BookcaseItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(R.layout.favorite_cell, parent, false),
        )

    /**
     * This is the full bind path; it hands only the inner FavoriteItem to the holder.
     */
    override fun onBindViewHolder(holder: BookcaseItemViewHolder, item: FavoriteItemSortData) {
        holder.bind(item.data)
    }

    override fun onBindViewHolder(holder: BookcaseItemViewHolder, item: FavoriteItemSortData, payloads: List<Any>) {
        if (payloads.isEmpty()) {
            // With no payloads, MultiType's base implementation falls through to the two-argument
            // bind above, so a plain notify still gives a full rebind.
            super.onBindViewHolder(holder, item, payloads)
        } else {
            // Payload codes: 0/1 show/hide the container, 2/3 hide/show the item, 4 rebinds the meta line.
            when (payloads[0]) {
                // Only payloads[0] is read. With payloads [4, 1] only the meta line is rebound,
                // and a value outside 0..4 leaves the cell unchanged.
                0 -> holder.setContainerVisible(true)
                1 -> holder.setContainerVisible(false)
                // INVISIBLE keeps the cell's space in the layout, unlike GONE.
                2 -> holder.itemView.visibility = View.INVISIBLE
                3 -> holder.itemView.visibility = View.VISIBLE
                4 -> holder.bindMeta(item.data)
            }
        }
    }

    inner class BookcaseItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val container: FrameLayout = itemView.findViewById(R.id.s)
        val coverView: SimpleDraweeView = itemView.findViewById(R.id.q)
        private val titleView: TextView = itemView.findViewById(R.id.v)
        private val subtitleView: TextView = itemView.findViewById(R.id.t)
        private val badgeView: ImageView = itemView.findViewById(R.id.w)

        fun bind(item: FavoriteItem) {
            coverView.setImageURI(item.imgUrl)
            titleView.text = item.name
            bindMeta(item)
            // Every full bind starts with the container hidden, so payload 0 is needed to show it
            // afterwards.
            setContainerVisible(false)
            // The shared itemClickListener receives only the View, so it reads the bound
            // FavoriteItem back from this tag.
            itemView.tag = item
            // A recycled holder may still be INVISIBLE from payload 2, so a full bind makes it
            // visible again.
            itemView.visibility = View.VISIBLE
            itemView.setOnClickListener(itemClickListener)
        }

        fun bindMeta(item: FavoriteItem) {
            TextFormatUtils.setVolumeText(itemView.context, subtitleView, item.episodesCount, item.status, item.type)
            // The badge shows only when isShowNew is exactly 1. Any other value uses GONE, so the
            // badge takes no space.
            badgeView.visibility = if (item.isShowNew == 1) View.VISIBLE else View.GONE
        }

        fun setContainerVisible(visible: Boolean) {
            container.visibility = if (visible) View.VISIBLE else View.GONE
        }
    }
}
