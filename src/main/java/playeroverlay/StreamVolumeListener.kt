package playeroverlay

import app.player3.StreamVolumeManager
import media.ake.base.player.overlay.PlayerOverlayPortrait

/**
 * Keeps the overlay's volume icon in step with the device's media volume.
 */
class StreamVolumeListener(private val overlay: PlayerOverlayPortrait) : StreamVolumeManager.Listener {
    // The overlay reads the new stream's volume itself once its manager is set.
    override fun onStreamTypeChanged() {}

    override fun onVolumeChanged(volume: Int, muted: Boolean) {
        overlay.updateVolumeIcon(muted, volume)
    }
}
