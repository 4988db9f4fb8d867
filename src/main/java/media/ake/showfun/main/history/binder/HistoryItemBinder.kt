/*
 * Binds a history row for a MultiType list from its HistoryItem's record, with a check box shown
 * only while editing. Each bind stores the item as the view's tag and sets the shared click and
 * long-click listeners, which read that tag to know which row was touched.
 */
package media.ake.showfun.main.history.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.main.R
import media.ake.showfun.main.history.model.HistoryItem

/**
 * A history row: cover, video title and the episode watched last; a check box while editing.
 * The row's tag is its item, for the click listeners.
 */
class HistoryItemBinder(
    private val click: View.OnClickListener,
    private val longClick: View.OnLongClickListener
) : ItemViewBinder<HistoryItem, HistoryItemBinder.Holder>() {

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: SimpleDraweeView = view.findViewById(R.id.sdv_cover)
        val title: TextView = view.findViewById(R.id.tv_title)
        val episode: TextView = view.findViewById(R.id.tv_episode)
        val check: CheckBox = view.findViewById(R.id.cb_select)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup) =
        Holder(inflater.inflate(R.layout.item_history, parent, false))

    override fun onBindViewHolder(holder: Holder, item: HistoryItem) {
        // record() hands back the HistoryRecord the row was built with, and the cover, title and
        // episode text all come from it.
        val record = item.record()
        holder.cover.setImageURI(record.imageUrl)
        holder.title.text = record.videoTitle
        holder.episode.text = record.episodeName
        // Visibility and checked state are both set on every bind, so a reused holder never keeps
        // the previous row's edit state.
        holder.check.visibility = if (item.isEditing()) View.VISIBLE else View.GONE
        holder.check.isChecked = item.isSelected()
        holder.itemView.tag = item
        holder.itemView.setOnClickListener(click)
        holder.itemView.setOnLongClickListener(longClick)
    }
}
