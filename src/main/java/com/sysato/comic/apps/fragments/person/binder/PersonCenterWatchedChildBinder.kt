/*
 * Shows comics in the watched list as list rows, each with a cover and title. The inflate method
 * builds a ViewHolder from the child layout, and k passes each item to bindItem. Clicking a row
 * opens the comic through a detail URL built by the hosting BaseActivity.
 */
package com.sysato.comic.apps.fragments.person.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseActivity
import com.sysato.comic.mine.R
import com.sysato.comic.router.Navigator
import com.sysato.comic.utils.TrackUtils
import h.g.a.c

class PersonCenterWatchedChildBinder : c<WatchedChildItem, PersonCenterWatchedChildBinder.ViewHolder>() {
    // Binds the item to its holder
    override fun k(holder: ViewHolder, item: WatchedChildItem) {
        holder.bindItem(item)
    }

    // Creates the holder
    override fun m(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val layout =
            inflater.inflate(R.layout.mine_person_center_watched_child_item_layout, parent, false)
        return ViewHolder(layout)
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val mCover by lazy {
            itemView.findViewById<SimpleDraweeView>(R.id.watched_child_item_cover)
        }

        private val mTitle by lazy {
            itemView.findViewById<TextView>(R.id.watched_child_item_title)
        }

        fun bindItem(item: WatchedChildItem) {
            mCover.setImageURI(item.cover())
            mTitle.text = item.title()

            // The listener is set again on each bind, so it always uses the item currently bound
            // to the holder.
            itemView.setOnClickListener {
                val activity = it.context as? BaseActivity
                val comicId = item.comicId()
                val extra = item.extra()
                // The click does nothing unless the view's context is a BaseActivity and both
                // comicId and extra are non-null. This also means no click is reported in those
                // cases.
                if (activity == null || comicId == null || extra == null) {
                    return@setOnClickListener
                }

                TrackUtils.reportClick("person_center_watched_list.watched_list.item")
                // Navigator gets the URL the activity builds from the id and extra, not the bare
                // comicId.
                val url = activity.buildDetailUrl(comicId, extra, false)
                Navigator.openComic(
                    activity, url,
                    TrackUtils.buildSpmExtra("person_center_watched_list.watched_list.item")
                )
            }
        }
    }
}
