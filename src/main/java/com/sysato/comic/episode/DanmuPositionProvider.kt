/*
 * Supplies the player's current position to danmu code, giving 0 when there is no player.
 */
package com.sysato.comic.episode

class DanmuPositionProvider(private val fragment: VideoEpisodeFragment) : () -> Long {
    override fun invoke(): Long {
        return fragment.player?.currentPosition() ?: 0L
    }
}
