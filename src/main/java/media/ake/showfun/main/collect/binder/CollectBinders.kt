/*
 * Binds the collect tab's rows for a MultiType list: a logged-out row whose tap runs a callback,
 * and a collected-video row. The video row's holder gets its click and long-click listeners once,
 * when it is created. Each bind stores the row's NewCollectItem as the view's tag, so those shared
 * listeners act on whichever row the reused view shows at that moment.
 */
package media.ake.showfun.main.collect.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import media.ake.showfun.main.R
import media.ake.showfun.main.collect.model.NewCollectItem

/** The collect tab's only row while logged out: a tap asks the user to log in. */
class LoadingTag

class LoadingTagBinder(private val click: () -> Unit) : ItemViewBinder<LoadingTag, RecyclerView.ViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecyclerView.ViewHolder =
        object : RecyclerView.ViewHolder(inflater.inflate(R.layout.binder_collect_login, parent, false)) {}

    /**
     * The click lambda is set again on each bind but captures nothing from the item, so every
     * logged-out row runs the same callback.
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, item: LoadingTag) {
        holder.itemView.setOnClickListener { click() }
    }
}

/**
 * A collected video: cover, name, update tag, the episode last watched, and in edit mode its check
 * box. Its view carries the row as its tag, which [click] and [longClick] read.
 */
class NewCollectItemViewBinder(private val click: View.OnClickListener, private val longClick: View.OnLongClickListener) :
    ItemViewBinder<NewCollectItem, NewCollectItemViewBinder.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: SimpleDraweeView = view.findViewById(R.id.collect_cover)
        val name: TextView = view.findViewById(R.id.collect_name)
        val tag: TextView = view.findViewById(R.id.collect_tag)
        val history: TextView = view.findViewById(R.id.collect_history)
        val check: CheckBox = view.findViewById(R.id.collect_check)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.binder_collect_item, parent, false)).also {
            it.itemView.setOnClickListener(click)
            it.itemView.setOnLongClickListener(longClick)
        }

    override fun onBindViewHolder(holder: Holder, item: NewCollectItem) {
        val collect = item.collectItem
        holder.itemView.tag = item
        holder.cover.setImageURI(collect.videoInfo?.cover)
        holder.name.text = collect.videoName
        val tag = collect.tag
        // The badge shows only when the server marks the video updated and the user hasn't watched
        // it since. A null tag, isUpdated false or shouldTagHidden true each give GONE; the text
        // is set either way.
        holder.tag.visibility = if (tag?.isUpdated == true && !collect.shouldTagHidden) View.VISIBLE else View.GONE
        holder.tag.text = tag?.text
        holder.history.text = collect.historyText
        // The check box follows edit mode, and isChecked is set on every bind so a reused holder
        // doesn't keep the previous row's check.
        holder.check.visibility = if (item.isEditing) View.VISIBLE else View.GONE
        holder.check.isChecked = item.isChecked
    }
}
