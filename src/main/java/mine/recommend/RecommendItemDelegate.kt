/*
 * Binds one recommended entry as a cover image with a title. On tap it reports the click with the
 * entry's title and id, then opens its click_url. The bound MyCenterRecommendItem reaches the
 * click handler as the row view's tag, so a recycled holder acts on the entry it currently shows.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.os.bundleOf
import androidx.recyclerview.widget.RecyclerView
import app.api.AppRouter
import app.comic.util2.SpmReporter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.mine.R
import com.sysato.comic.person.model.MyCenterRecommendItem
import com.drakeet.multitype.ItemViewBinder

class RecommendItemDelegate :
    ItemViewBinder<RecommendItemWrapper, RecommendItemDelegate.RecommendItemHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): RecommendItemHolder {
        return RecommendItemHolder(inflater.inflate(R.layout.mine_recommend_item, parent, false))
    }

    override fun onBindViewHolder(holder: RecommendItemHolder, item: RecommendItemWrapper) {
        holder.titleView.text = item.recommendItem.title
        holder.cover.setImageURI(item.recommendItem.image)
        // Overwritten on each bind. onClick reads this tag rather than a stored field.
        holder.item.tag = item.recommendItem
    }

    class RecommendItemHolder(val item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        init {
            item.setOnClickListener(this)
        }

        val cover = item.findViewById<SimpleDraweeView>(R.id.F)
        val titleView = item.findViewById<TextView>(R.id.F1)

        override fun onClick(v: View?) {
            if (v == null) {
                return
            }
            val tag = v.tag
            // Only report and open the link from a BaseDialogActivity context
            if (tag == null || tag !is MyCenterRecommendItem || v.context !is BaseDialogActivity) {
                return
            }
            // The report carries the entry's title and id under the keys recommend_type_title and
            // recommend_item_id.
            SpmReporter.reportClick(
                "mine.recommend.item", bundleOf(
                    "recommend_type_title" to tag.title,
                    "recommend_item_id" to tag.id
                )
            )

            // buildMainSpm is given the same key as the click report.
            AppRouter.openUrl(
                v.context,
                tag.click_url,
                SpmReporter.buildMainSpm("mine.recommend.item")
            )
        }
    }
}
