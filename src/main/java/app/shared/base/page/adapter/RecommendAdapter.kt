/*
 * A RecyclerView adapter over a null-filtered list of page items. It picks one of three layouts
 * per item type and binds each row by hand with findViewById. setItems replaces the list and
 * redraws every row. setVideoInfo only stores the video whose collect count the header shows, so
 * the count appears after a later reload, full bind or payload bind. The header's collect button
 * can be rebound alone through the payload bind. Share, collect and card taps hand their data to
 * the constructor's callbacks.
 */
package app.shared.base.page.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.common.shared.video.recommend.LineTitleItem
import app.common.shared.video.recommend.PageHeader
import app.common.shared.video.recommend.PageHeaderItem
import app.common.shared.video.recommend.PageItem
import app.common.shared.video.recommend.RecommendItem
import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.model.VideoInfo
import media.ake.showfun.video.R

/**
 * The rows of the page after an episode ends: the ended video (collect, share), titles over the
 * cards, and the recommended videos' cards, which open their links.
 */
class RecommendAdapter(
    private val onItemAction: (String?) -> Unit,
    private val onCollect: (PageHeader?) -> Unit,
    private val onShare: (PageHeader?) -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Never holds null entries, because setItems drops them.
     */
    private var items: List<PageItem> = emptyList()
    /**
     * Read only by bindCollect; while null, the header shows a count of 0.
     */
    private var videoInfo: VideoInfo? = null

    fun setVideoInfo(videoInfo: VideoInfo?) {
        this.videoInfo = videoInfo
    }

    /**
     * A null list becomes empty, and null entries are removed; for example, [header, null, card]
     * is stored as [header, card].
     */
    fun setItems(items: List<PageItem?>?) {
        this.items = items?.filterNotNull() ?: emptyList()
        notifyDataSetChanged()
    }

    fun reload() = notifyDataSetChanged()

    /**
     * Returns -1 when the list has no header row, which is what indexOfFirst returns when nothing
     * matches.
     */
    fun headerPosition(): Int = items.indexOfFirst { it is PageHeaderItem }

    override fun getItemCount(): Int = items.size

    /**
     * This when has no else branch, so it compiles only because these three types cover every
     * PageItem.
     */
    override fun getItemViewType(position: Int): Int = when (items[position]) {
        is PageHeaderItem -> TYPE_HEADER
        is LineTitleItem -> TYPE_LINE_TITLE
        is RecommendItem -> TYPE_RECOMMEND
    }

    /**
     * Any view type other than header or line title gets the card layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val layout = when (viewType) {
            TYPE_HEADER -> R.layout.recommend_page_header
            TYPE_LINE_TITLE -> R.layout.recommend_page_line_title
            else -> R.layout.recommend_page_item
        }
        // The holder is an empty anonymous subclass, so each bind looks up its views again.
        return object : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(layout, parent, false)) {}
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val view = holder.itemView
        when (val item = items[position]) {
            is PageHeaderItem -> {
                view.findViewById<SimpleDraweeView>(R.id.recommend_header_cover).setImageURI(item.header.cover)
                view.findViewById<TextView>(R.id.recommend_header_title).text = item.header.title
                view.findViewById<View>(R.id.recommend_header_share).setOnClickListener { onShare(item.header) }
                bindCollect(view, item.header)
            }
            is LineTitleItem -> (view as TextView).text = item.title
            is RecommendItem -> {
                view.findViewById<SimpleDraweeView>(R.id.recommend_item_cover).setImageURI(item.data.cover)
                view.findViewById<TextView>(R.id.recommend_item_title).text = item.data.title
                // The card passes its actionUrl, which may be null, to onItemAction unchanged.
                view.setOnClickListener { onItemAction(item.data.actionUrl) }
            }
        }
    }

    /** The header's collect button and count; a "UPDATE_HEAD_PAYLOAD" change rebinds only these. */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int, payloads: MutableList<Any>) {
        val item = items[position]
        // Any other row, or a change without this payload, falls back to the full bind.
        if (item is PageHeaderItem && payloads.contains("UPDATE_HEAD_PAYLOAD")) {
            bindCollect(holder.itemView, item.header)
        } else {
            onBindViewHolder(holder, position)
        }
    }

    private fun bindCollect(view: View, header: PageHeader) {
        val collect = view.findViewById<TextView>(R.id.recommend_header_collect)
        // A null isCollected counts as not collected, both for the text and for the selected
        // state.
        collect.setText(if (header.isCollected == true) R.string.recommend_page_collected else R.string.recommend_page_collect)
        collect.isSelected = header.isCollected == true
        collect.setOnClickListener { onCollect(header) }
        // The count comes from videoInfo, not from the header; a null videoInfo or a null count
        // both show "0".
        view.findViewById<TextView>(R.id.recommend_header_collect_count).text = (videoInfo?.collectCount ?: 0L).toString()
    }

    companion object {
        // The view types the page's span lookup gives the whole row (header, line title) or one cell (card).
        const val TYPE_HEADER = -1343861187
        const val TYPE_LINE_TITLE = 156528205
        const val TYPE_RECOMMEND = -1030801226
    }
}
