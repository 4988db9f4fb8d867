/*
 * Pairs a comic episode with a mutable playing flag.
 */
package app.video.episodes

import com.sysato.comic.models.ComicDetailEpisodesResult

data class VideoEpisodeBinderItem(
    val episode: ComicDetailEpisodesResult.Episode,
    var playing: Boolean,
)
