/*
 * Gives a PlayerOverlayView the fragment's video player, read from the fragment each time
 * getPlayOperation is called.
 */
package app.comic

import android.content.Context
import app.player3.VideoPlayer
import player.overlay.PlayerOverlayView

class CompactDetailPlayer(
    private val fragment: VideoDetailFragment,
    context: Context
) : PlayerOverlayView(context) {
    override fun getPlayOperation(): VideoPlayer? {
        return fragment.videoPlayer
    }
}
