package app.common.core.video.fetch.param

import media.ake.showfun.model.VideoInfo

/** What the player's list shows: the loaded videos, from the first. */
class VideoListParams(val videos: List<VideoInfo>)

/** What the player's list shows: one video, from the episode (-1: the first loaded). */
class EpisodeParams(val video: Pair<VideoInfo, Int>)
