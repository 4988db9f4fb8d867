/*
 * Builds each episode row in code as a bare, padded TextView. On every bind it sets the row's text
 * and colour, and a click listener that passes that row's item to the constructor's lambda.
 */
package app.video.episodes

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder

/** The episode list dialog's row: the episode's title (or number), the playing one marked; a tap hands the item on. */
class ItemClickBinder(private val onClick: (VideoEpisodeBinderItem) -> Unit) : ItemViewBinder<VideoEpisodeBinderItem, ItemClickBinder.Holder>() {
    class Holder(val text: TextView) : RecyclerView.ViewHolder(text)

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        val text = TextView(inflater.context)
        /**
         * 12 dp in pixels, truncated: at a density of 2.75 this gives 33.
         */
        val padding = (12 * parent.resources.displayMetrics.density).toInt()
        text.setPadding(padding, padding, padding, padding)
        text.layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        return Holder(text)
    }

    override fun onBindViewHolder(holder: Holder, item: VideoEpisodeBinderItem) {
        holder.text.text = item.episode.title ?: item.episode.index.toString()
        holder.text.setTextColor(if (item.playing) Color.rgb(0xE9, 0x1E, 0x63) else Color.DKGRAY)
        // The listener is replaced on each bind, so a recycled row hands on the item it now shows.
        holder.text.setOnClickListener { onClick(item) }
    }
}
