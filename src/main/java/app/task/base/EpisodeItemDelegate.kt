/*
 * Shows one episode row of a detail list using the multitype ItemViewBinder pattern:
 * onCreateViewHolder inflates detail_info_episode, and onBindViewHolder passes the EpisodeLoadTask
 * to the holder. The holder fills in the episode title and date, then stores the task on the row
 * container so the shared click handler can read it back. A click reports an analytics event and,
 * if access is granted for the task's model, asks the hosting DetailActivity to open the episode.
 */
package app.task.base

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import access.AccessChecker
import app.comic.util2.DateFormatter
import app.comic.util2.SpmReporter
import app.task.EpisodeLoadTask
import com.sysato.comic.apps.DetailActivity
import com.sysato.comic.detail.R
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.drakeet.multitype.ItemViewBinder

class EpisodeItemDelegate : ItemViewBinder<EpisodeLoadTask, EpisodeItemDelegate.EpisodeItemViewHolder>() {
    public override fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): EpisodeItemViewHolder {
        return EpisodeItemViewHolder(inflater.inflate(R.layout.detail_info_episode, parent, false))
    }

    public override fun onBindViewHolder(holder: EpisodeItemViewHolder, item: EpisodeLoadTask) {
        holder.bindEpisodeData(item)
    }

    class EpisodeItemViewHolder(
        itemView: View
    ) : RecyclerView.ViewHolder(itemView), View.OnClickListener {
        private val episodeContainer: ConstraintLayout
        private val episodeTitle: TextView
        private val episodeDate: TextView

        init {
            episodeContainer = itemView.findViewById(R.id.h)
            episodeTitle = itemView.findViewById(R.id.w0)
            episodeDate = itemView.findViewById(R.id.v0)
        }

        /**
         * Called on every bind, including when a recycled holder gets a different task, so every
         * view and the tag are rewritten each time.
         */
        fun bindEpisodeData(task: EpisodeLoadTask) {
            val episode: ComicDetailEpisodesResult.Episode = task.episode

            // 显示章节标题
            episodeTitle.text = episode.title
            // 显示更新时间
            episodeDate.text = DateFormatter.formatTimestamp(episode.createdAt.toLong())

            // The tag is the only link from a click back to its data, because onClick receives
            // just the view; setting it on each bind keeps recycled rows from opening the previous
            // item's episode.
            episodeContainer.tag = task
            episodeContainer.setOnClickListener(this)
        }

        public override fun onClick(view: View?) {
            view ?: return

            // This cast holds because bindEpisodeData is the only place that adds this listener,
            // and it always sets an EpisodeLoadTask tag first.
            val task = view.tag as EpisodeLoadTask

            // 上报打点
            SpmReporter.reportClick("detail.new_episode.0")

            // 跳转
            if (AccessChecker.isAccessible(task.model)) {
                // The row's context must be a DetailActivity, or this cast throws; the opened page
                // gets the model id, the episode id and the same spm key that was just reported.
                val previous = view.context as DetailActivity
                previous.openCartoonPage(
                    task.model.id, task.episode.id, SpmReporter.buildMainSpm("detail.new_episode.0")
                )
            }
        }
    }
}
