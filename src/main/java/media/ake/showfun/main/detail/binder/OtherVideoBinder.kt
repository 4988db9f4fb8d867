/*
 * Binds an other-video row on a detail page to the video's cover, title and episode status, and
 * passes the VideoInfo to the click callback on a tap.
 */
package media.ake.showfun.main.detail.binder

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.drakeet.multitype.ItemViewBinder
import media.ake.showfun.main.R
import media.ake.showfun.main.detail.entity.VideoDetailItem
import media.ake.showfun.model.VideoInfo

/**
 * Another video on a video's detail page (cover, title, episodes); a tap plays it ([click]).
 */
class OtherVideoBinder(private val click: (VideoInfo) -> Unit) :
    ItemViewBinder<VideoDetailItem.OtherVideo, OtherVideoBinder.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val cover: SimpleDraweeView = view.findViewById(R.id.other_video_cover)
        val title: TextView = view.findViewById(R.id.other_video_title)
        val episodes: TextView = view.findViewById(R.id.other_video_episodes)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.binder_detail_other_video, parent, false))

    override fun onBindViewHolder(holder: Holder, item: VideoDetailItem.OtherVideo) {
        // A row with no VideoInfo blanks every view and drops the listener because holders are
        // reused; otherwise the views and tap of the last video bound to this holder would remain.
        val video = item.videoInfo ?: run {
            // The cast picks the String overload of setImageURI, which a bare null could not
            // choose between.
            holder.cover.setImageURI(null as String?)
            holder.title.text = null
            holder.episodes.text = null
            holder.itemView.setOnClickListener(null)
            return
        }
        holder.cover.setImageURI(video.cover)
        holder.title.text = video.title
        holder.episodes.text = video.episodeStatus
        holder.itemView.setOnClickListener { click(video) }
    }
}
