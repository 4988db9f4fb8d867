/*
 * A Room row holding one comic's latest play, keyed by comicId, with mappers that copy it into the
 * three app models used for history lists, playback resume and history records. episodeIndex is
 * held zero-based: toComicModel and toHistoryRecord add one, while toVideoModel passes it through
 * unchanged. The Long positions are narrowed with toInt, which keeps only the low 32 bits.
 */
package app.videohistory

import androidx.room.Entity
import androidx.room.PrimaryKey
import app.data.model.PlayRecord
import app.home.model.HistoryRecord
import com.sysato.comic.models.ComicDetailResult.ComicDetail

/**
 * comicId as the only key means one row per comic. lastSubPosition is the only var so that
 * HistoryRepository.updateProgress can change it in place and save the same object.
 */
@Entity(tableName = "history")
data class VideoHistoryEntity(
    @PrimaryKey
    val comicId: Int,
    val videoEpisodeId: Int,
    val videoEpisodeCount: Int,
    val imageUrl: String,
    val title: String,
    val author: String,
    val episodeIndex: Int,
    val episodeTitle: String,
    val episodeStatus: Int,
    val lastPosition: Long,
    val lastPathIndex: Long,
    var lastSubPosition: Long,
    val lastPlayDate: Long,
    val episodeId: Int,
    val historyStatus: Int
) {
    fun toComicModel(): ComicDetail {
        val comic = ComicDetail()
        comic.id = comicId
        comic.lastEpisode = videoEpisodeId
        comic.status = episodeStatus
        comic.episodesCount = videoEpisodeCount
        comic.author = author
        comic.imgUrl = imageUrl
        comic.title = title
        comic.episode = episodeId
        comic.episodeTitle = episodeTitle
        comic.totalPosition = lastPosition.toInt()
        comic.urlIndex = lastPathIndex.toInt()
        comic.urlPosition = lastSubPosition.toInt()
        // A stored index of 0 becomes episode 1 here.
        comic.lastNaturalEpisode = episodeIndex + 1
        comic.type = 2
        comic.recentDate = lastPlayDate
        return comic
    }

    /**
     * Unlike the other mappers, this one copies neither author nor status and leaves episode
     * zero-based.
     */
    fun toVideoModel(): PlayRecord {
        val playRecord = PlayRecord()
        playRecord.comic_id = comicId
        playRecord.video_episode_id = videoEpisodeId
        playRecord.video_episode_count = videoEpisodeCount
        playRecord.image_url = imageUrl
        playRecord.title = title
        playRecord.episode = episodeIndex
        playRecord.episode_title = episodeTitle
        playRecord.total_position = lastPosition.toInt()
        playRecord.url_index = lastPathIndex.toInt()
        playRecord.url_position = lastSubPosition.toInt()
        playRecord.play_date = lastPlayDate
        return playRecord
    }

    fun toHistoryRecord(): HistoryRecord {
        val record = HistoryRecord()
        record.type = 2
        record.cartoonId = comicId
        record.episodeCount = videoEpisodeCount
        record.episodeId = episodeId
        record.episodeIndex = (episodeIndex + 1)
        record.author = author
        record.imageUrl = imageUrl
        record.name = title
        record.status = episodeStatus
        record.operatingTime = lastPlayDate
        record.historyStatus = historyStatus
        record.position = lastPosition
        record.pathIndex = lastPathIndex
        record.pathPosition = lastSubPosition
        return record
    }

    companion object {
        // 0 正常，-1 删除
        const val HISTORY_STATUS_NORMAL = 0
        /**
         * Rows with this status stay in the table but are skipped by the DAO's list and count
         * queries. A later save with HISTORY_STATUS_NORMAL restores them.
         */
        const val HISTORY_STATUS_DELETED = -1
    }
}
