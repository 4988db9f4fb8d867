package media.ake.showfun.video.list.provider

import media.ake.showfun.model.VideoInfo
import media.ake.showfun.provider.VideoProvider

/** A list of videos, played from the first, the one on screen being the current one. */
class ListVideoProvider(private val videos: List<VideoInfo>) : VideoProvider() {
    private var current: VideoInfo? = videos.firstOrNull()

    override fun getCount() = videos.size

    override fun getVideoAt(position: Int): VideoInfo? = videos.getOrNull(position)

    override fun getCurrentVideo(): VideoInfo? = current

    override fun onVideoVisible(video: VideoInfo) {
        current = video
    }
}
