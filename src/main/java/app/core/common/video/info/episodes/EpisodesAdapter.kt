/*
 * The adapter reads the list it was given rather than a copy of it. Its owner therefore changes
 * that list first, then calls prependEpisodes or appendEpisodes, which only tell RecyclerView how
 * many rows were added at which end. updateCurrentEpisode swaps the marked episode without
 * notifying anything, so the caller rebinds the affected rows itself. EpisodeItemDecoration spaces
 * the rows, and ScrollStateListener reduces scroll callbacks to the new state.
 */
package app.core.common.video.info.episodes

import android.graphics.Rect
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import media.ake.showfun.model.VideoEpisode
import media.ake.showfun.video.R

/**
 * The episode sheet's row of episodes (the video's loaded list, which its view model extends both
 * ways): the one on screen is marked, and so is whether it plays. Payloads: 0 to 0|1 the mark,
 * 1 to 0|1 the play state.
 */
class EpisodesAdapter(
    initialFocus: VideoEpisode?,
    private val source: List<VideoEpisode>?,
    private val onItemClick: (VideoEpisode) -> Unit,
    private val isEpisodePlaying: ((VideoEpisode?) -> Boolean)?
) : RecyclerView.Adapter<EpisodesAdapter.Holder>() {
    private var focus: VideoEpisode? = initialFocus

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.episode_name)
        val playing: View = view.findViewById(R.id.episode_playing)
    }

    override fun getItemCount(): Int = source?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
        Holder(LayoutInflater.from(parent.context).inflate(R.layout.layout_item_episode, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val episode = source?.get(position) ?: return
        holder.name.text = episode.episodeName
        // Episodes are matched by id, not identity, so a fresh copy of the focused episode still
        // marks its row.
        holder.itemView.isSelected = episode.id == focus?.id
        // The playing indicator appears only on the marked row, and only when the callback reports
        // it as playing. A null callback counts as not playing.
        holder.playing.visibility = if (holder.itemView.isSelected && isEpisodePlaying?.invoke(episode) == true) View.VISIBLE else View.GONE
        holder.itemView.setOnClickListener { onItemClick(episode) }
    }

    fun updateCurrentEpisode(episode: VideoEpisode?) {
        focus = episode
    }

    /**
     * Call this after the new episodes were put at the head of source. For example, 5 added make
     * RecyclerView treat positions 0 to 4 as new.
     */
    fun prependEpisodes(list: List<VideoEpisode>?) = notifyItemRangeInserted(0, list?.size ?: 0)

    fun appendEpisodes(list: List<VideoEpisode>?) {
        val added = list?.size ?: 0
        // itemCount already includes the new episodes. With 20 items, 5 of them added, the
        // inserted range starts at 15.
        notifyItemRangeInserted(itemCount - added, added)
    }
}

/** Space between the sheet's episodes. */
class EpisodeItemDecoration : RecyclerView.ItemDecoration() {
    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Adds 8dp to the right of every item, the last one included: 24 px at a density of 3.0.
        outRect.right = (view.resources.displayMetrics.density * 8).toInt()
    }
}

/** Hears only the list's scroll state. */
abstract class ScrollStateListener : RecyclerView.OnScrollListener() {
    abstract fun onScrollStateChanged(state: Int)

    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        onScrollStateChanged(newState)
    }
}
