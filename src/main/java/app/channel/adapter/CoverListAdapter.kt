/*
 * Binds a ComicListResult.ComicItem into a ComicCardView cell for a MultiType list. It pushes the
 * cover, title, status, mark and corner icon into the card, then stamps the row view with the item
 * and its position for a shared click listener.
 */
package app.channel.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.home.model.ComicListResult
import app.ui.card.ComicCardView
import com.sysato.comic.channel.R
import com.drakeet.multitype.ItemViewBinder

class CoverListAdapter(private val itemClickListener: View.OnClickListener) :
    ItemViewBinder<ComicListResult.ComicItem, CoverListAdapter.CoverViewHolder>() {

    inner class CoverViewHolder(view: ComicCardView) : RecyclerView.ViewHolder(view) {
        val content: ComicCardView = view
    }

    /**
     * Untyped entry point: both casts throw ClassCastException when given another holder or item
     * type.
     */
    fun bindItem(holder: RecyclerView.ViewHolder, item: Any?) {
        onBindViewHolder(holder as CoverViewHolder, item as ComicListResult.ComicItem)
    }

    override fun onBindViewHolder(holder: CoverViewHolder, item: ComicListResult.ComicItem) {
        val content = holder.content
        content.setCover(item.imageUrl)
        content.setTitle(item.title)
        content.setStatusByCode(item.type, item.status, item.episodesCount)
        content.setMark(item.superscriptImage)
        content.setLeftTopImg(item.coverTopLeftIconUrl)

        holder.itemView.setTag(item)
        // The position is read at bind time and stored under key R.id.h beside the item tag, so
        // one listener can recover both from the clicked view.
        holder.itemView.setTag(R.id.h, holder.getAdapterPosition())
        
        holder.itemView.setOnClickListener(itemClickListener)
        content.resetLayout()
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): CoverViewHolder {
        return CoverViewHolder(ComicCardView(inflater.getContext()))
    }
}
