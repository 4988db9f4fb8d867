package app.shared.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A watched episode (video_episode_history) and where its playing stopped.
 */
@Entity(tableName = "video_episode_history")
data class HistoryEpisode(
    @PrimaryKey @ColumnInfo(name = "episode_id") val episodeId: String,
    @ColumnInfo(name = "video_id") val videoId: String,
    @ColumnInfo(name = "position") val position: Long,
    @ColumnInfo(name = "timestamp") val timestamp: Long,
    @ColumnInfo(name = "video_title") val videoTitle: String?,
    @ColumnInfo(name = "author") val author: String?
)
