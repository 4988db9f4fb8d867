/*
 * Binds one episode of a video's episode strip to its picture and name; tapping the row hands that
 * VideoEpisode to the click callback.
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
import media.ake.showfun.model.VideoEpisode

/**
 * An episode in a video's episode strip (picture and name); a tap plays it ([click]).
 */
class VideoEpisodeBinder(private val click: (VideoEpisode) -> Unit) :
    ItemViewBinder<VideoEpisode, VideoEpisodeBinder.Holder>() {
    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val image: SimpleDraweeView = view.findViewById(R.id.episode_image)
        val name: TextView = view.findViewById(R.id.episode_name)
    }

    override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): Holder =
        Holder(inflater.inflate(R.layout.binder_detail_episode, parent, false))

    override fun onBindViewHolder(holder: Holder, item: VideoEpisode) {
        holder.image.setImageURI(item.imageUrl)
        holder.name.text = item.episodeName
        // The listener is replaced on every bind so that a recycled holder captures the episode it
        // now shows, not one it showed before.
        holder.itemView.setOnClickListener { click(item) }
    }
}
