package app.data.playrecord

/**
 * Reads and writes the every_play_record table of VideoDatabase: which episodes of a video were played.
 */
interface AudioFavoriteDao {
    fun getEpisodeIds(videoId: Int): List<Int>

    fun insert(videoEveryPlayRecordEntity: FolderDao)

    fun exists(videoId: Int, episodeId: Int): Boolean
}
