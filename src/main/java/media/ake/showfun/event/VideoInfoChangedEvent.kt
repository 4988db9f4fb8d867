package media.ake.showfun.event

import media.ake.showfun.model.VideoInfo

/**
 * Posted on the EventBus when videos change (liked, collected, status): screens holding them
 * update theirs. [from] names the screen that posted it.
 */
data class VideoInfoChangedEvent(val videoInfos: List<VideoInfo>, val from: String = "") {
    constructor(from: String, videos: List<VideoInfo>) : this(videos, from)

    val videos: List<VideoInfo>
        get() = videoInfos
}
