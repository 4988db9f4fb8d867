/*
 * Inflates one grid cell per "also like" result, fills in its cover and title, and sets a click
 * that reports and then routes. The owning screen calls bind with the work it is showing. The
 * stored detail is read when a tap happens, not when the row is bound, so the reported cartoon_id
 * is whatever bind last set.
 */
package app.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.comic.util2.SpmReporter
import app.evaluation.ComicRouter
import com.drakeet.multitype.ItemViewBinder
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.detail.R
import com.sysato.comic.models.ApiCartoonContentAlsoLikesResult.ApiAlsoLikesResult
import com.sysato.comic.models.ComicDetailResult.ComicDetail

/**
 * One "also like" work in the info tab's grid: its cover and title; a tap opens its detail page
 * and is reported against the work whose page shows the grid (bind).
 */
class RecommendItemDelegate : ItemViewBinder<ApiAlsoLikesResult, RecommendItemDelegate.Holder>() {
    /**
     * Stays null until bind is called; a tap made then reports cartoon_id 0 through the elvis
     * fallback.
     */
    private var detail: ComicDetail? = null

    fun bind(detail: ComicDetail) {
        this.detail = detail
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder {
        return Holder(inflater.inflate(R.layout.detail_info_recommend_item, parent, false))
    }

    override fun onBindViewHolder(holder: Holder, item: ApiAlsoLikesResult) {
        holder.cover.setImageURI(item.image_url)
        holder.title.text = item.title
        // The listener is replaced on every bind, so a recycled row always opens the item it
        // currently shows.
        holder.itemView.setOnClickListener { v ->
            SpmReporter.reportClick("detail.also_like.item", bundleOf("cartoon_id" to (detail?.id ?: 0), "item_id" to item.id))
            ComicRouter.openComicDetail(v.context, item.id)
        }
    }

    /**
     * The views are looked up once per created holder and reused across binds.
     */
    class Holder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val cover: SimpleDraweeView = itemView.findViewById(R.id.detail_info_recommend_cover)
        val title: TextView = itemView.findViewById(R.id.detail_info_recommend_title)
    }
}
