// Stand-in for the renamed danmaku engine's view interface (the DanmakuFlameMaster fork isn't
// served): what a danmaku surface does for ShowFun's danmu player.
package library.common.danmaku.controller

import com.bravovio.danmuku.model.android.DanmakuContext
import library.common.danmaku.model.Danmaku
import library.common.danmaku.model.DanmakuTimer
import library.common.danmaku.model.Danmakus
import library.common.danmaku.parser.DanmakuParser

interface DanmakuView {
    interface OnDanmakuClickListener {
        fun onDanmakuClick(danmakus: Danmakus): Boolean

        fun onViewClick(view: DanmakuView?): Boolean

        fun onDanmakuLongClick(danmakus: Danmakus?): Boolean
    }

    /** The time (ms) of the video the danmus are at. */
    val currentTime: Long

    fun prepare(parser: DanmakuParser, context: DanmakuContext)

    fun isPrepared(): Boolean

    fun isPaused(): Boolean

    fun start()

    fun startAt(position: Long)

    fun pause()

    fun resume()

    fun seekTo(position: Long)

    fun show()

    fun hide()

    fun clear()

    fun release()

    fun addDanmaku(danmaku: Danmaku)

    fun invalidateDanmaku(danmaku: Danmaku, remeasure: Boolean)

    fun setCallback(callback: DrawHandler.DanmakuCallback)

    fun setOnDanmakuClickListener(listener: OnDanmakuClickListener)

    fun enableDrawingCache(enable: Boolean)

    fun showFps(show: Boolean)
}

class DrawHandler {
    interface DanmakuCallback {
        fun onPrepared()

        fun onTimerUpdated(timer: DanmakuTimer?)

        fun onDanmakuShown(danmaku: Danmaku?)

        fun onDrawingFinished()
    }
}
