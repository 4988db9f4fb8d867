package app.shared.base.store

import media.ake.showfun.model.VideoInfo

/**
 * The videos the player's pages hand on by hash code only (a VideoInfo does not travel in a Bundle).
 */
object VideoInfoRepository {
    private val videos = mutableMapOf<Int, VideoInfo>()

    fun cacheVideoInfo(videoInfo: VideoInfo) {
        videos[videoInfo.hashCode()] = videoInfo
    }

    fun findByHash(hash: Int?): VideoInfo? = videos[hash]
}
