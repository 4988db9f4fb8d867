package media.ake.showfun.event

import media.ake.showfun.model.VideoInfo

/**
 * Posted on the EventBus when videos change (liked, status): screens holding them update theirs.
 */
data class VideoInfoChangedEvent(val videoInfos: List<VideoInfo>)
