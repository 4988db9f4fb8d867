/*
 * Landscape player overlay whose controls act on the fragment's player. The player is read on
 * every call, so a replaced player is picked up; the result is null when there is none.
 */
package com.sysato.comic.episode

import android.content.Context
import media.ake.base.player.overlay.PlayerOverlayLandscape
import player.PlayOperation

class VideoEpisodeLandscapeOverlay(
    private val fragment: VideoEpisodeFragment,
    context: Context
) : PlayerOverlayLandscape(context) {
    override fun getPlayOperation(): PlayOperation? {
        return fragment.player
    }
}
