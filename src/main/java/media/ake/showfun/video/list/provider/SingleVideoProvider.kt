package media.ake.showfun.video.list.provider

import media.ake.showfun.model.VideoInfo
import media.ake.showfun.provider.VideoProvider

/** One video, played from the episode at [episodeIndex] (-1: the first loaded). */
class SingleVideoProvider(private val video: VideoInfo, private val episodeIndex: Int) : VideoProvider() {
    override fun getCount() = 1

    override fun getVideoAt(position: Int): VideoInfo? = if (position == 0) video else null

    override fun getCurrentVideo(): VideoInfo = video

    fun getCurrentIndex(): Int = episodeIndex
}
