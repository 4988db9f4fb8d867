// Stand-in for the renamed danmaku engine's surface (the DanmakuFlameMaster fork isn't served): a
// transparent view over the video that reads its parser's danmus on a worker thread and draws each
// one moving right to left for four seconds from its time, on the lines the settings give.
package com.bravovio.danmuku.widget

import android.content.Context
import android.graphics.Canvas
import android.os.SystemClock
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import com.bravovio.danmuku.model.android.DanmakuContext
import library.common.danmaku.controller.DanmakuView
import library.common.danmaku.controller.DrawHandler
import library.common.danmaku.model.Danmaku
import library.common.danmaku.model.Danmakus
import library.common.danmaku.parser.DanmakuParser
import library.common.thread.ThreadUtils

class DanmakuSurfaceView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    View(context, attrs), DanmakuView {
    private val danmakus = Danmakus()
    private val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG)
    private var danmakuContext: DanmakuContext? = null
    private var callback: DrawHandler.DanmakuCallback? = null
    private var prepared = false
    private var paused = true
    private var shown = true
    private var baseTime = 0L
    private var startedAt = 0L

    override val currentTime: Long
        get() = if (paused) baseTime else baseTime + SystemClock.uptimeMillis() - startedAt

    override fun prepare(parser: DanmakuParser, context: DanmakuContext) {
        danmakuContext = context
        parser.danmakuContext = context
        Thread {
            val parsed = parser.parse()
            ThreadUtils.post {
                parsed.between(0, Long.MAX_VALUE).forEach { addDanmaku(it) }
                prepared = true
                callback?.onPrepared()
            }
        }.start()
    }

    override fun isPrepared() = prepared

    override fun isPaused() = paused

    override fun start() = startAt(0)

    override fun startAt(position: Long) {
        baseTime = position
        startedAt = SystemClock.uptimeMillis()
        paused = false
        invalidate()
    }

    override fun pause() {
        baseTime = currentTime
        paused = true
    }

    override fun resume() {
        if (paused) startAt(baseTime)
    }

    override fun seekTo(position: Long) {
        if (paused) baseTime = position else startAt(position)
    }

    override fun show() {
        shown = true
        visibility = VISIBLE
    }

    override fun hide() {
        shown = false
        visibility = INVISIBLE
    }

    override fun clear() {
        danmakus.clear()
        invalidate()
    }

    override fun release() {
        pause()
        clear()
        prepared = false
    }

    override fun addDanmaku(danmaku: Danmaku) {
        danmakuContext?.let {
            it.eventAdapter?.prepareDrawing(danmaku, false)
            it.cacheStuffer.measure(danmaku, paint, false)
        }
        danmakus.addItem(danmaku)
    }

    override fun invalidateDanmaku(danmaku: Danmaku, remeasure: Boolean) {
        if (remeasure) danmakuContext?.cacheStuffer?.measure(danmaku, paint, false)
        invalidate()
    }

    override fun setCallback(callback: DrawHandler.DanmakuCallback) {
        this.callback = callback
    }

    /**
     * Taps on danmus are never reported in this stub, unlike DanmakuFlameMaster, whose view hands
     * a tapped danmu to this listener.
     */
    override fun setOnDanmakuClickListener(listener: DanmakuView.OnDanmakuClickListener) {
    }

    /**
     * This stub ignores the drawing cache and the frame-rate display; DanmakuFlameMaster's view
     * can use a cache and can draw a frame-rate readout when asked.
     */
    override fun enableDrawingCache(enable: Boolean) {
    }

    override fun showFps(show: Boolean) {
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val context = danmakuContext ?: return
        if (!shown) return
        val now = currentTime
        val lines = context.maximumLines.values.firstOrNull() ?: 5
        val lineHeight = height / maxOf(lines, 1)
        danmakus.between(now - 4000, now).forEachIndexed { i, d ->
            val progress = (now - d.time) / (4000f / context.scrollSpeedFactor)
            val left = width - progress * (width + d.paintWidth)
            context.cacheStuffer.drawDanmaku(d, canvas, left, (i % lines * lineHeight).toFloat(), paint)
        }
        if (!paused) postInvalidateOnAnimation()
    }
}
