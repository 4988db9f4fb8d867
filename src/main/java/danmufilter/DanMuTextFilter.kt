package danmufilter

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * A danmu the viewer blocked, a row of danmu_text_filter: its text is hidden from then on.
 */
@Entity(tableName = "danmu_text_filter")
data class DanMuTextFilter(
    @ColumnInfo(name = "video_id") var videoId: String,
    @ColumnInfo(name = "episode_id") var episodeId: String,
    @ColumnInfo(name = "user_id") var userId: Long,
    @ColumnInfo(name = "danmu_id") var danmuId: Long,
    @ColumnInfo(name = "content") var text: String?,
    @PrimaryKey(autoGenerate = true) @ColumnInfo(name = "id") var id: Int = 0
)
