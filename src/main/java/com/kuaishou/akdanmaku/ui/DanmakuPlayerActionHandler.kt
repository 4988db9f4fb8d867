/*
 * Builds the player's ActionHandler bound to the looper of its action thread.
 */
package com.kuaishou.akdanmaku.ui

import com.kuaishou.akdanmaku.ui.DanmakuPlayer.ActionHandler

private class DanmakuPlayerActionHandler(private val player: DanmakuPlayer) : () -> ActionHandler {
    override fun invoke(): ActionHandler {
        return player.ActionHandler(player.actionThread.looper)
    }
}
