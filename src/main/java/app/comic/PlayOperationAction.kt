/*
 * Function object for video players whose handler does nothing with the player.
 */
package app.comic

import app.player3.VideoPlayer

object PlayOperationAction : (VideoPlayer) -> Unit {
    override fun invoke(player: VideoPlayer) = handlePlayOperation(player)

    fun handlePlayOperation(player: VideoPlayer) {}
}
