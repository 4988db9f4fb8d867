/*
 * Shows recently watched comics as list rows. Each row has a cover, title, author, a status line
 * and at most three tag labels. The inflate method builds a ViewHolder from the item layout, and k
 * passes each item to bindItem. Clicking a row reports a click event and opens the comic with a
 * tracking extra. Child views are looked up lazily on first use and then reused each time the
 * holder is bound to another item.
 */
package com.sysato.comic.apps.fragments.person.binder

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.mine.R
import com.sysato.comic.router.Navigator
import com.sysato.comic.utils.TrackUtils
import h.g.a.c

class PersonCenterWatchRecentlyBinder : c<RecentlyWatchedItem, PersonCenterWatchRecentlyBinder.ViewHolder>() {
    // Binds the item to its holder
    override fun k(holder: ViewHolder, item: RecentlyWatchedItem) {
        holder.bindItem(item)
    }

    // Creates the holder
    override fun m(inflater: LayoutInflater, parent: ViewGroup): ViewHolder {
        val layout =
            inflater.inflate(
                R.layout.mine_fragment_person_center_watch_recently_item_layout,
                parent,
                false
            )
        return ViewHolder(layout)
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val mCoverView by lazy {
            itemView.findViewById<SimpleDraweeView>(R.id.watch_recently_cover)
        }

        private val mTitleView by lazy {
            itemView.findViewById<TextView>(R.id.watch_recently_title)
        }

        private val mAuthor by lazy {
            itemView.findViewById<TextView>(R.id.watch_recently_author)
        }

        private val mUpdateStatusView by lazy {
            itemView.findViewById<TextView>(R.id.watch_recently_update_status)
        }

        private val mTagContainer by lazy {
            itemView.findViewById<LinearLayout>(R.id.watch_recently_tag_container)
        }

        /**
         * The unit depends on type: 1 gives words, 3 or 4 gives chapter, and anything else,
         * including null, gives episode. A status of 0 picks the ended template; any other status,
         * including null, picks the updating template. For example, type 3, status 0 and count 12
         * fill the ended template with "12" and the chapter unit. A null count is formatted as the
         * text "null".
         */
        private fun formatStatus(type: Int?, status: Int?, count: Int?): String {
            val resources = itemView.resources
            val countUnit = when (type) {
                1 -> resources.getString(R.string.base_ui_cmui_cartoon_grid_item_words)
                3, 4 -> resources.getString(R.string.base_ui_cmui_cartoon_grid_item_chapter)
                else -> resources.getString(R.string.base_ui_cmui_cartoon_grid_item_episode)
            }
            return if (0 == status) {
                resources.getString(
                    R.string.base_ui_cmui_cartoon_grid_item_status_end,
                    count.toString(),
                    countUnit
                )
            } else {
                resources.getString(
                    R.string.base_ui_cmui_cartoon_grid_item_status_update,
                    count.toString(),
                    countUnit
                )
            }
        }

        /**
         * Each call sets a new click listener. This way a recycled holder opens the comic it is
         * showing now, not one it showed before.
         */
        fun bindItem(item: RecentlyWatchedItem) {
            mCoverView.setImageURI(item.cover())
            mTitleView.text = item.title()
            mAuthor.text = item.author()
            mUpdateStatusView.text = formatStatus(item.type(), item.status(), item.count())
            bindTags(item.tags())
            itemView.setOnClickListener {
                TrackUtils.reportClick("person_center_recently.watch_recently.item")
                Navigator.openComic(
                    it.context,
                    item.comicId(),
                    TrackUtils.buildSpmExtra("person_center_recently.watch_recently.item")
                )
            }
        }

        private fun bindTags(tags: ArrayList<String>?) {
            // The container is cleared first because holders are recycled; without this, tags from
            // an earlier item would stay. Null tags leave it empty.
            mTagContainer.removeAllViews()
            tags ?: return
            // The margin is read once per bind and set as the right margin of every tag.
            val horMargins = itemView.resources.getDimension(R.dimen.base_res_padding_x_large).toInt()
            for (tagName in tags) {
                val tagView = TextView(itemView.context)
                tagView.text = tagName
                tagView.setBackgroundResource(R.drawable.mine_person_center_trend_user_like_label_bg)
                tagView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                tagView.setTextColor(itemView.resources.getColor(R.color.base_ui_tag_text_color))
                tagView.gravity = Gravity.CENTER
                val layoutParams = LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
                )
                layoutParams.rightMargin = horMargins
                mTagContainer.addView(tagView, layoutParams)
                // The check runs after each add, so at most three tags are shown. With five tags,
                // the first three are added and the loop stops.
                if (mTagContainer.childCount >= 3) {
                    break
                }
            }
        }

    }
}
