/*
 * Function object for danmu toggles: it pauses a player that is not playing, then adds the item
 * only when enabled and the item is non-null.
 */
package app.comic

import media.ake.base.player.danmu.DanMuItem

class DanMuToggleHandler(private val fragment: VideoDetailFragment) :
    (Boolean, DanMuItem?) -> Unit {

    override fun invoke(enabled: Boolean, item: DanMuItem?) = onDanMuToggled(enabled, item)

    fun onDanMuToggled(enabled: Boolean, item: DanMuItem?) {
        // A null player counts as not playing here, and the safe calls then do nothing.
        if (fragment.videoPlayer?.isPlaying != true) {
            fragment.videoPlayer?.pause()
        }
        if (enabled && item != null) {
            fragment.videoPlayer?.addDanmu(item)
        }
    }
}
