package playeroverlay

import android.os.Handler
import android.os.Message
import media.ake.base.player.overlay.PlayerOverlayPortrait

/**
 * The overlay's control messages: 3 shows the controls, 4 shows them and hides them five seconds
 * later, 1 hides them.
 */
class InnerHandlerCallback(private val overlay: PlayerOverlayPortrait) : Handler.Callback {
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            3 -> overlay.showAllViews()
            4 -> {
                overlay.showAllViews()
                msg.target.sendEmptyMessageDelayed(1, 5000L)
            }
            1 -> overlay.setControlsVisibility(true)
            else -> return false
        }
        return true
    }
}
