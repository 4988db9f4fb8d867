package app.shared.core.video.player

import app.shared.core.video.player.danmu.DanMuItem
import media.ake.showfun.model.VideoEpisode

/** What the player's pages ask of the episode playing. */
interface PlaybackController {
    fun getCurrentPosition(): Long

    /** Hides ([isHidden]) or shows the danmus over the video. */
    fun setDanmuVisible(isHidden: Boolean)

    fun addDanMu(danMu: DanMuItem)

    fun isPlaying(): Boolean

    fun togglePlay()

    fun setResizeMode(resizeMode: Int)

    fun currentEpisode(): VideoEpisode?
}
