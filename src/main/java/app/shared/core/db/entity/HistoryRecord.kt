/*
 * Room row of the video_history table, keyed by video id, holding the last-watched episode's id
 * and name, a cover URL and a timestamp.
 */
package app.shared.core.db.entity

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A watched video (video_history): the episode watched last and when.
 */
@Entity(tableName = "video_history")
data class HistoryRecord(
    @PrimaryKey @ColumnInfo(name = "video_id") val id: String,
    @ColumnInfo(name = "video_title") val videoTitle: String?,
    @ColumnInfo(name = "author") val author: String?,
    @ColumnInfo(name = "episode_id") val episodeId: String?,
    @ColumnInfo(name = "episode_name") val episodeName: String?,
    @ColumnInfo(name = "image_url") val imageUrl: String?,
    @ColumnInfo(name = "timestamp") val timestamp: Long
) {
    /**
     * Returns the primary key id, the value stored in the video_id column.
     */
    fun videoId(): String = id
}
