/*
 * Binds one watched entry into a row of a MultiType list. onCreateViewHolder inflates the row
 * layout, and onBindViewHolder passes the entry to the holder, which shows its cover and title and
 * attaches a click listener. A click reports an exposure event and then opens a URL that the
 * hosting activity builds from the entry's id and type. Both steps run only when the row sits in a
 * BaseDialogActivity and both fields are non-null.
 */
package app.mine.person

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.AppRouter
import app.comic.util2.SpmReporter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchedChildItem
import com.sysato.comic.mine.R
import com.drakeet.multitype.ItemViewBinder

class WatchedChildAdapter :
    ItemViewBinder<PersonCenterWatchedChildItem, WatchedChildAdapter.WatchedChildHolder>() {
    inner class WatchedChildHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Looked up lazily on first use and then kept, so a recycled holder does not repeat
         * findViewById on later binds.
         */
        private val coverImage by lazy {
            view.findViewById<SimpleDraweeView>(R.id.H2)
        }
        private val titleText by lazy {
            view.findViewById<TextView>(R.id.I2)
        }

        private fun onItemClick(item: PersonCenterWatchedChildItem, view: View) {
            // For any other kind of host Context the safe cast yields null and the click is
            // silently ignored.
            val context = view.context as? BaseDialogActivity ?: return
            val id = item.id
            val type = item.type
            // An entry missing either id or type reports no event and opens nothing, although it
            // still shows a cover and title.
            if (id != null && type != null) {
                SpmReporter.reportExposure("person_center_watched_list.watched_list.item", null)
                AppRouter.openUrl(
                    context, context.buildUrlByType(id, type, false),
                    SpmReporter.buildMainSpm("person_center_watched_list.watched_list.item")
                )
            }
        }

        fun bindData(data: PersonCenterWatchedChildItem) {
            coverImage.setImageURI(data.imgUrl)
            titleText.text = data.title
            // Replaced on every bind, so a recycled row always opens the entry it currently
            // displays rather than an earlier one.
            itemView.setOnClickListener { onItemClick(data, it) }
        }
    }

    override fun onBindViewHolder(holder: WatchedChildHolder, data: PersonCenterWatchedChildItem) {
        holder.bindData(data)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WatchedChildHolder {
        return WatchedChildHolder(
            inflater.inflate(R.layout.person_watched_child_item, parent, false)
        )
    }
}
