/*
 * Play-operation callback that ignores its argument and does nothing.
 */
package com.sysato.comic.episode

import player.PlayOperation

object VideoEpisodeFragmentGetInstance4 : Function1<PlayOperation, Unit> {
    override fun invoke(p1: PlayOperation) {
    }
}
