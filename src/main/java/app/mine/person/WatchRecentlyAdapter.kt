/*
 * Binds recently watched entries: cover image, title, author, a status line built from the entry's
 * type, status and episode count, and at most three tag labels created in code. The tags are
 * rebuilt from scratch on every bind. Tapping anywhere on the row reports a click event and then
 * opens the entry's action URL.
 */
package app.mine.person

import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.api.AppRouter
import app.comic.util2.SpmReporter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.fragments.person.entity.PersonCenterWatchRecentlyItem
import com.sysato.comic.mine.R
import com.bravovio.comic.base.res.R as BaseR
import com.drakeet.multitype.ItemViewBinder

class WatchRecentlyAdapter :
    ItemViewBinder<PersonCenterWatchRecentlyItem, WatchRecentlyAdapter.WatchRecentlyViewHolder>() {
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): WatchRecentlyViewHolder {
        val itemView = inflater.inflate(R.layout.person_watch_recently_item, parent, false)
        return WatchRecentlyViewHolder(itemView)
    }

    override fun onBindViewHolder(holder: WatchRecentlyViewHolder, item: PersonCenterWatchRecentlyItem) {
        holder.bind(item)
    }

    inner class WatchRecentlyViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        private val coverView by lazy {
            itemView.findViewById<SimpleDraweeView>(R.id.C2)
        }
        private val titleView by lazy {
            itemView.findViewById<TextView>(R.id.F2)
        }
        private val authorView by lazy {
            itemView.findViewById<TextView>(R.id.B2)
        }
        private val statusView by lazy {
            itemView.findViewById<TextView>(R.id.G2)
        }
        private val tagsLayout by lazy {
            itemView.findViewById<LinearLayout>(R.id.E2)
        }

        /**
         * Picks a unit string from type, then a format from status, and fills that format with the
         * episode count and the unit. Types 3 and 4 share one unit, while type 2, null and any
         * unlisted value share another.
         */
        private fun buildStatusText(type: Int?, status: Int?, episodeCount: Int?): String {
            val res = itemView.resources
            val unit = when (type) {
                1 -> {
                    res.getString(com.sysato.comic.base.ui.R.string.E)
                }
                3 -> {
                    res.getString(com.sysato.comic.base.ui.R.string.z)
                }
                2 -> {
                    res.getString(com.sysato.comic.base.ui.R.string.A)
                }
                4 -> {
                    res.getString(com.sysato.comic.base.ui.R.string.z)
                }
                else -> {
                    res.getString(com.sysato.comic.base.ui.R.string.A)
                }
            }
            // Status 0 selects one format; every other status, including null, selects the other.
            val text = when (status) {
                0 -> {
                    // A null episodeCount becomes the text null, since toString is called on a
                    // nullable Int.
                    res.getString(com.sysato.comic.base.ui.R.string.C, episodeCount.toString(), unit)
                }
                else -> {
                    res.getString(com.sysato.comic.base.ui.R.string.D, episodeCount.toString(), unit)
                }
            }
            return text
        }

        private fun bindTags(tags: ArrayList<String>?) {
            // Cleared first so a recycled holder does not keep the previous entry's tags. A null
            // list leaves the row with no tags.
            tagsLayout.removeAllViews()
            tags?.let {
                val rightMargin = itemView.resources.getDimension(BaseR.dimen.dimenRef15).toInt()
                for (tag in tags) {
                    // Each tag is a new centered 12sp TextView with the label background, spaced
                    // from the next tag by the right margin read above.
                    val tagView = TextView(itemView.context).apply {
                        text = tag
                        setBackgroundResource(R.drawable.mine_trend_label)
                        setTextSize(TypedValue.COMPLEX_UNIT_SP, 12f)
                        setTextColor(itemView.resources.getColor(com.sysato.comic.base.ui.R.color.m))
                        gravity = Gravity.CENTER
                    }
                    val lp = LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    lp.rightMargin = rightMargin
                    tagsLayout.addView(tagView, lp)
                    // Checked after each add, so with five tags the loop stops once three views
                    // exist, while fewer than three tags are all shown.
                    if (tagsLayout.childCount >= 3) {
                        //最多显示3个标签
                        break
                    }
                }
            }
        }

        private fun onItemClick(model: PersonCenterWatchRecentlyItem, v: View) {
            SpmReporter.reportClick("person_center_recently.watch_recently.item")
            AppRouter.openUrl(
                v.context,
                model.action_url,
                SpmReporter.buildMainSpm("person_center_recently.watch_recently.item")
            )
        }

        fun bind(model: PersonCenterWatchRecentlyItem) {
            coverView.setImageURI(model.image_url)
            titleView.text = model.title
            authorView.text = model.author
            statusView.text = buildStatusText(model.type, model.status, model.episode_count)
            bindTags(model.tags)
            // The whole row is clickable, and the listener is replaced on each bind so it opens
            // the entry currently shown.
            itemView.setOnClickListener { onItemClick(model, it) }
        }
    }
}
