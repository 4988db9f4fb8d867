package videodialog

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.dormenix.EpisodeCache
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailKt
import episodes.EpisodeListCallback

/**
 * The episodes of a video as a list to pick one from; the episode playing is marked.
 */
class VideoCatalogDialog : BottomSheetDialogFragment() {
    interface OnEpisodeClickListener {
        /** Returns true when the dialog should close. */
        fun onEpisodeClick(episode: ComicDetailEpisodesResult.Episode): Boolean
    }

    companion object {
        fun newInstance(detail: ComicDetailKt, selectedIndex: Int, listener: OnEpisodeClickListener): VideoCatalogDialog {
            val dialog = VideoCatalogDialog()
            dialog.arguments = Bundle().apply {
                putInt("comic_id", detail.id)
                putInt("episodes_count", detail.episodes_count)
                putInt("selected_index", selectedIndex)
            }
            dialog.listener = listener
            return dialog
        }
    }

    private var listener: OnEpisodeClickListener? = null
    private val episodes = ArrayList<ComicDetailEpisodesResult.Episode>()
    private var selectedIndex = 1
    private val adapter = EpisodeAdapter()

    fun getComicId(): Int = arguments?.getInt("comic_id") ?: 0

    fun selectEpisode(index: Int) {
        selectedIndex = index
        adapter.notifyDataSetChanged()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        selectedIndex = arguments?.getInt("selected_index") ?: 1
        val list = RecyclerView(inflater.context)
        list.layoutManager = LinearLayoutManager(inflater.context)
        list.adapter = adapter
        val count = arguments?.getInt("episodes_count") ?: 0
        EpisodeCache.loadRange(getComicId(), count, 1, count, object : EpisodeListCallback {
            override fun onEpisodesLoaded(start: Int, count: Int, loaded: ArrayList<ComicDetailEpisodesResult.Episode>?) {
                list.post {
                    episodes.clear()
                    loaded?.let { episodes.addAll(it) }
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onEpisodesError(start: Int, count: Int) {}
        })
        return list
    }

    private inner class EpisodeAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val text = TextView(parent.context)
            val padding = (16 * parent.resources.displayMetrics.density).toInt()
            text.setPadding(padding, padding, padding, padding)
            return object : RecyclerView.ViewHolder(text) {}
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            val episode = episodes[position]
            val text = holder.itemView as TextView
            text.text = episode.title ?: episode.index.toString()
            text.setTextColor(if (episode.index == selectedIndex) Color.rgb(0xE9, 0x1E, 0x63) else Color.DKGRAY)
            text.setOnClickListener {
                if (listener?.onEpisodeClick(episode) == true) {
                    dismissAllowingStateLoss()
                }
            }
        }

        override fun getItemCount() = episodes.size
    }
}
