package media.ake.base.player.widget

import android.content.Context
import android.util.AttributeSet
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerControlView
import com.google.android.exoplayer2.ui.PlayerView
import com.kuaishou.akdanmaku.ui.DanmakuView
import media.ake.base.player.R

/**
 * The video surface of the inline players, with the danmaku view over it. Its own controller is off:
 * the page hands in the control view of its overlay, which is given the same player.
 */
class CustomPlayerView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PlayerView(context, attrs) {

    private var customController: PlayerControlView? = null

    init {
        useController = false
        overlayFrameLayout?.addView(DanmakuView(context).apply { id = R.id.danmaku_view })
    }

    fun setCustomController(controller: PlayerControlView?) {
        customController = controller
        controller?.player = player
    }

    override fun setPlayer(player: Player?) {
        super.setPlayer(player)
        customController?.player = player
    }
}
