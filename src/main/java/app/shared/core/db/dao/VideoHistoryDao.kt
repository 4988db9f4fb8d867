package app.shared.core.db.dao

import androidx.lifecycle.LiveData
import app.shared.core.db.entity.HistoryRecord
import media.ake.showfun.model.VideoEpisode

interface VideoHistoryDao {
    /** The watched videos, the last watched first. */
    fun getRecords(): LiveData<List<HistoryRecord>>

    /** Records that the episode of the video was watched up to the position (ms). */
    fun saveHistory(videoTitle: String?, author: String?, videoId: String?, episode: VideoEpisode?, position: Long)

    fun deleteByVideoIds(videoIds: List<String>)

    /** Keeps where (ms) the watched episode was left. */
    fun updatePlayPosition(episodeId: String?, position: Long)

    /** The episode of the video last watched, or null when none was. */
    suspend fun getHistory(videoId: String?): VideoEpisode?
}
