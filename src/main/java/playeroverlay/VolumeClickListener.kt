package playeroverlay

import android.view.View
import media.ake.base.player.overlay.PlayerOverlay
import media.ake.base.player.overlay.PlayerOverlayPortrait

/**
 * The overlay's volume button: mutes the videos or turns their sound back on.
 */
class VolumeClickListener(private val overlay: PlayerOverlayPortrait) : View.OnClickListener {
    override fun onClick(v: View?) {
        PlayerOverlay.isGlobalMuted = !PlayerOverlay.isGlobalMuted
        overlay.playOperation?.setVolumeMuted(PlayerOverlay.isGlobalMuted)
        overlay.updateVolumeIcon()
    }
}
