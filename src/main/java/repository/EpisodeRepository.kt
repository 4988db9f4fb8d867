package repository

import android.os.Handler
import android.os.Looper
import app.dormenix.EpisodeCache
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode
import episodes.EpisodeListCallback

/**
 * Pages of a video's episodes for the catalogue: PAGE_SIZE episodes from an anchor index (one below 1
 * keeps its end), through the episode cache, which asks the server for what it lacks. Answers come on
 * the main thread.
 */
object EpisodeRepository {
    /** When set, the catalogue loads no further page as it is scrolled. */
    val CATALOG_AFTER_LOAD_ONLY = false

    const val PAGE_SIZE = 200

    interface EpisodeLoadCallback {
        fun onLoadSuccess(loadType: Int, totalEpisodes: Int, episodes: ArrayList<Episode>?)

        fun onLoadFailed(loadType: Int)
    }

    fun requestEpisodes(loadType: Int, videoId: Int, totalEpisodes: Int, anchor: Int, callback: EpisodeLoadCallback) {
        val main = Handler(Looper.getMainLooper())
        EpisodeCache.loadRange(videoId, totalEpisodes, anchor, PAGE_SIZE, object : EpisodeListCallback {
            override fun onEpisodesLoaded(start: Int, count: Int, episodes: ArrayList<Episode>?) {
                main.post { callback.onLoadSuccess(loadType, totalEpisodes, episodes) }
            }

            override fun onEpisodesError(start: Int, count: Int) {
                main.post { callback.onLoadFailed(loadType) }
            }
        })
    }
}
