// Stand-in for the danmaku library's player (AkDanmaku isn't served): keeps the items sorted by play
// time, runs their clock with the video, filters them with the config's filters and, on each frame of
// the bound DanmakuView, moves every item of the last duration() ms from the right edge to the left
// in the first free lane, drawn by the given renderer.
package com.kuaishou.akdanmaku.ui

import android.graphics.Canvas
import android.graphics.RectF
import app.danmaku.engine.PlaybackClock
import app.danmaku.render.DanmakuRenderer
import app.flags.RenderConfig
import app.player.model.DanMuItemBase
import app.player.model.DanMuRenderItem
import display.Displayer

class DanmakuPlayer(private val renderer: DanmakuRenderer) {
    private val clock = PlaybackClock()
    private val displayer = Displayer()
    private var config = RenderConfig()
    private var items = ArrayList<DanMuRenderItem>()
    private var shown: List<DanMuRenderItem> = emptyList()
    private val onScreen = ArrayList<DanMuRenderItem>()
    private val laneTails = ArrayList<DanMuRenderItem?>()
    private var laneHeight = 0
    private var held: DanMuRenderItem? = null
    private var view: DanmakuView? = null

    fun bindView(view: DanmakuView) {
        this.view = view
        view.player = this
        view.invalidate()
    }

    fun updateData(data: List<DanMuItemBase>) {
        items = ArrayList(data.map { DanMuRenderItem(it) }.sortedBy { it.data.playTime })
        refilter()
    }

    fun obtainItem(data: DanMuItemBase): DanMuRenderItem = DanMuRenderItem(data)

    /** Adds an item at its play time, e.g. one the user has just sent. */
    fun send(item: DanMuRenderItem) {
        val index = items.indexOfFirst { it.data.playTime > item.data.playTime }
        if (index < 0) items.add(item) else items.add(index, item)
        refilter()
    }

    fun start(config: RenderConfig) {
        updateConfig(config)
        clock.restart()
        view?.postInvalidateOnAnimation()
    }

    fun pause() {
        clock.setPaused(true)
    }

    fun seekTo(timeMs: Long) {
        if (clock.isPaused) clock.setElapsedMillis(timeMs) else clock.restart(baseMillis = timeMs)
        resetLanes()
        view?.postInvalidateOnAnimation()
    }

    fun getCurrentTimeMs(): Long = clock.elapsedMillis

    fun updateConfig(config: RenderConfig) {
        val old = this.config
        this.config = config
        if (old.filterGeneration != config.filterGeneration || old.filters !== config.filters) refilter()
        if (old.layoutGeneration != config.layoutGeneration || old.fullScreen != config.fullScreen) resetLanes()
        view?.postInvalidateOnAnimation()
    }

    /** The items drawn last frame whose bounds meet [rect]. */
    fun hitTest(rect: RectF): List<DanMuRenderItem> = onScreen.filter { RectF.intersects(it.rect, rect) }

    /** A held item stops where it is until another one (or none) is held. */
    fun hold(item: DanMuRenderItem?) {
        held = item
        view?.postInvalidateOnAnimation()
    }

    fun release() {
        clock.setPaused(true)
        view?.player = null
        view = null
        items.clear()
        shown = emptyList()
        onScreen.clear()
    }

    private fun refilter() {
        shown = items.filter { item ->
            config.filters.none { it.blocks(item.data) } && config.extraFilters.none { it.blocks(item.data) }
        }
        resetLanes()
        view?.postInvalidateOnAnimation()
    }

    private fun resetLanes() {
        items.forEach { it.lane = -1 }
        laneTails.clear()
    }

    internal fun drawFrame(canvas: Canvas, view: DanmakuView) {
        clock.advance(null)
        onScreen.clear()
        displayer.width = view.width
        displayer.height = view.height
        displayer.density = view.resources.displayMetrics.density
        if (config.visible && view.width > 0) {
            val now = clock.elapsedMillis
            val duration = config.duration()
            val saved = canvas.saveLayerAlpha(0f, 0f, view.width.toFloat(), view.height.toFloat(), (config.alpha * 255).toInt())
            for (item in shown) {
                val age = now - item.data.playTime
                if (age < 0) break
                if (age >= duration) continue
                if (item.measuredGeneration != config.measureGeneration) {
                    val size = renderer.measure(item, displayer, config)
                    item.width = size.width
                    item.height = size.height
                    item.measuredGeneration = config.measureGeneration
                    laneHeight = maxOf(laneHeight, size.height)
                }
                if (item !== held) {
                    val x = view.width - age.toFloat() / duration * (view.width + item.width)
                    item.rect.set(x, item.rect.top, x + item.width, item.rect.top + item.height)
                }
                if (item.lane == -1) item.lane = freeLane(view, item)
                if (item.lane < 0) continue
                val top = config.topOffset + item.lane * laneHeight.toFloat()
                item.rect.offsetTo(item.rect.left, top)
                onScreen.add(item)
                val count = canvas.save()
                canvas.translate(item.rect.left, top)
                renderer.draw(item, canvas, displayer, config)
                canvas.restoreToCount(count)
            }
            canvas.restoreToCount(saved)
        }
        if (!clock.isPaused) view.postInvalidateOnAnimation()
    }

    /** The first lane whose last item has fully come in from the right edge; -2 when all are busy. */
    private fun freeLane(view: DanmakuView, item: DanMuRenderItem): Int {
        val area = (if (config.fullScreen) view.height else view.height / 2) - config.topOffset
        val lanes = if (laneHeight > 0) maxOf(1, area / laneHeight) else 1
        for (lane in 0 until lanes) {
            val tail = laneTails.getOrNull(lane)
            if (tail == null || tail.rect.right < view.width) {
                while (laneTails.size <= lane) laneTails.add(null)
                laneTails[lane] = item
                return lane
            }
        }
        return -2
    }
}
