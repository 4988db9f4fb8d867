/*
 * Supplies the fragment player's current position, or 0L when there is no player.
 */
package app.comic

class PlayPositionProvider(private val fragment: VideoDetailFragment) : () -> Long {
    override fun invoke(): Long {
        return fragment.videoPlayer?.currentPosition ?: 0L
    }
}
