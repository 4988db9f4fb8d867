/*
 * Binds a banner entry to an image cell and opens the banner's click_url when the cell is tapped.
 * The bound MyCenterBanner is stored as the row view's tag. This lets the holder's one click
 * listener read whichever banner the recycled row currently shows.
 */
package mine.recommend

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.api.AppRouter
import app.comic.util2.SpmReporter
import com.facebook.drawee.view.SimpleDraweeView
import com.sysato.comic.apps.BaseDialogActivity
import com.sysato.comic.mine.R
import com.sysato.comic.person.model.MyCenterBanner
import com.drakeet.multitype.ItemViewBinder

class BannerDelegate : ItemViewBinder<BannerItem, BannerDelegate.BannerHolder>() {

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): BannerHolder {
        return BannerHolder(inflater.inflate(R.layout.L, parent, false))
    }

    override fun onBindViewHolder(holder: BannerHolder, item: BannerItem) {
        holder.cover.setImageURI(item.banner.image)
        // The tag is replaced on every bind, so a recycled holder opens the link of the banner it
        // now displays.
        holder.item.tag = item.banner
    }

    class BannerHolder(val item: View) : RecyclerView.ViewHolder(item), View.OnClickListener {
        init {
            item.setOnClickListener(this)
        }

        val cover = item.findViewById<SimpleDraweeView>(R.id.k1)
        override fun onClick(v: View?) {
            if (v == null) {
                return
            }
            val tag = v.tag
            // A tap before any bind, or one with a tag of another type, does nothing.
            if (tag == null || tag !is MyCenterBanner) {
                return
            }
            // The click report is sent only from a BaseDialogActivity context, but the link opens
            // from any context.
            if (v.context is BaseDialogActivity) {
                SpmReporter.reportClick("mine.recommend.banner")
            }
            AppRouter.openUrl(
                v.context,
                tag.click_url,
                SpmReporter.buildMainSpm("mine.recommend.banner")
            )
        }
    }
}
