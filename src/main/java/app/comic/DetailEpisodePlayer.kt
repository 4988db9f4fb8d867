/*
 * Gives a VideoPlayerView the fragment's video player, read from the fragment on each
 * getPlayOperation call.
 */
package app.comic

import android.content.Context
import app.player3.VideoPlayer
import player.overlay.VideoPlayerView

class DetailEpisodePlayer(
    private val fragment: VideoDetailFragment,
    context: Context
) : VideoPlayerView(context) {
    override fun getPlayOperation(): VideoPlayer? {
        return fragment.videoPlayer
    }
}
