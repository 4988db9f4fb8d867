/*
 * Releases a permit on the player's draw semaphore only when none is available.
 */
package com.kuaishou.akdanmaku.ui

private class DanmakuPlayerDraw(private val player: DanmakuPlayer) : () -> Unit {
    override fun invoke() {
        if (player.drawSemaphore.availablePermits() == 0) {
            player.drawSemaphore.release()
        }
    }
}
