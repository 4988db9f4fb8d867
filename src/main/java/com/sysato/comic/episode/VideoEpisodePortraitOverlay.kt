/*
 * Portrait player overlay that reads the fragment's player on every call, so a replaced or null
 * player is reflected at once.
 */
package com.sysato.comic.episode

import android.content.Context
import media.ake.base.player.overlay.PlayerOverlayPortrait
import player.PlayOperation

class VideoEpisodePortraitOverlay(
    private val fragment: VideoEpisodeFragment,
    context: Context
) : PlayerOverlayPortrait(context) {
    override fun getPlayOperation(): PlayOperation? {
        return fragment.player
    }
}
