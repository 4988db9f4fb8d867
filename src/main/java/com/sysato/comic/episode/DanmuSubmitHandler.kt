/*
 * Runs after a danmu submission: it resumes a paused player, and it adds the danmu only on success
 * with a non-null danmu.
 */
package com.sysato.comic.episode

import danmu.Danmu

class DanmuSubmitHandler(private val fragment: VideoEpisodeFragment) : (Boolean, Danmu?) -> Unit {
    override fun invoke(success: Boolean, danmu: Danmu?) {
        fragment.player?.let {
            if (!it.isPlaying()) it.play()
            if (success && danmu != null) it.addDanmu(danmu)
        }
    }
}
