/*
 * Binds the title row above a detail page's other videos; the inflated layout's root is itself the
 * TextView, so the holder keeps it as both item view and title.
 */
package media.ake.showfun.main.detail.binder

import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.drakeet.multitype.ItemViewBinder
import media.ake.showfun.main.R
import media.ake.showfun.main.detail.entity.VideoDetailItem

/**
 * The title over a video's other videos on its detail page.
 */
class DividerBinder : ItemViewBinder<VideoDetailItem.OtherVideoTitle, DividerBinder.Holder>() {
    class Holder(val title: TextView) : RecyclerView.ViewHolder(title)

    /**
     * The cast throws ClassCastException if the layout's root is not a TextView.
     */
    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.binder_detail_other_video_title, parent, false) as TextView)

    override fun onBindViewHolder(holder: Holder, item: VideoDetailItem.OtherVideoTitle) {
        holder.title.text = item.title
    }
}
