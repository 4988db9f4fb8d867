package media.ake.showfun.event

import media.ake.showfun.model.VideoInfo

/** Posted on the EventBus when an episode of [videoInfo] starts playing: its "updated" tag is seen. */
data class LatestEpisodePlayedEvent(val videoInfo: VideoInfo)
