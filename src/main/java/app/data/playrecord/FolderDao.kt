package app.data.playrecord

/**
 * One row of every_play_record: an episode of a video that was played. An id of 0 lets the table number it.
 */
data class FolderDao(
    val videoId: Int,
    val episodeId: Int,
    val id: Int = 0
)
