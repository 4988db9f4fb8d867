/*
 * Wraps the player in a new FrameCallback on every call.
 */
package com.kuaishou.akdanmaku.ui

import display.FrameCallback

private class DanmakuPlayerFrameCallback(private val player: DanmakuPlayer) : () -> FrameCallback {
    override fun invoke(): FrameCallback {
        return FrameCallback(player)
    }
}
