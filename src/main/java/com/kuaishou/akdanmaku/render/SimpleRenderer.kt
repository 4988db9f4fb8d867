/*
 * Draws a danmaku item's text onto a canvas and measures the size it needs. Both draw and measure
 * first call updatePaints, which sets the shared fill and outline paints for that item. The paints
 * therefore hold per-item state and are valid only after that call. Text is drawn twice at one
 * spot, outline first and fill on top, inside a padding that measure adds to both sides.
 */
package com.kuaishou.akdanmaku.render

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import display.Displayer
import geometry.DanmakuSize
import math.RangeUtils
import renderer.Renderer
import settings.DanmakuConfig
import v4.DanmakuItem
import kotlin.math.roundToInt

open class SimpleRenderer : Renderer {
    private val fillPaint = TextPaint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }

    /**
     * Stroke plus fill widens each glyph, so the fill drawn over it leaves a rim in this colour.
     */
    private val outlinePaint = TextPaint().apply {
        textSize = fillPaint.textSize
        color = Color.BLACK
        strokeWidth = 3f
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
    }

    private val debugPaint by lazy {
        Paint().apply {
            color = Color.RED
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = 6f
        }
    }

    private val rectPaint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = 6f
    }

    override fun draw(item: DanmakuItem, canvas: Canvas, displayer: Displayer, config: DanmakuConfig) {
        updatePaints(item, displayer, config)
        item.content.run {
            // The baseline is padding minus ascent, and ascent is negative, so the glyph tops land
            // at the padding line.
            canvas.drawText(text, paddingSize, paddingSize - fillPaint.ascent(), outlinePaint)
            canvas.drawText(text, paddingSize, paddingSize - fillPaint.ascent(), fillPaint)
            // Mode 8 items also get a white border around the whole canvas.
            if (mode == 8) {
                canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), rectPaint)
            }
        }
    }

    override fun measure(item: DanmakuItem, displayer: Displayer, config: DanmakuConfig): DanmakuSize {
        updatePaints(item, displayer, config)
        item.content.run {
            val width = fillPaint.measureText(text).roundToInt()
            val textSize = fillPaint.textSize
            // Heights are cached per text size in the companion, so every renderer instance shares
            // one map.
            val height = if (heightCache.containsKey(textSize)) {
                heightCache[textSize]!!
            } else {
                fillPaint.fontMetrics.run { descent - ascent + leading }.also { heightCache[textSize] = it }
            }.roundToInt()
            // Padding of 3 is added on each side: text 100.4 wide and 20.6 high measures 106 by
            // 27.
            return DanmakuSize(width + 2 * paddingSize.toInt(), height + 2 * paddingSize.toInt())
        }
    }

    fun updatePaints(item: DanmakuItem, displayer: Displayer, config: DanmakuConfig) {
        item.content.run {
            // Example: item size 30 at density 3 gives clamp 25 times 2.4 = 60, later multiplied
            // by textSizeScale.
            val textSize = RangeUtils.clamp(this.textSize, 12f, 25f) * (displayer.density - 0.6f)
            // The OR forces full alpha onto the item colour.
            fillPaint.color = Color.argb(255, 0, 0, 0) or textColor
            fillPaint.textSize = textSize * config.textSizeScale
            fillPaint.typeface = if (config.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
            outlinePaint.textSize = fillPaint.textSize
            outlinePaint.typeface = fillPaint.typeface
            // The default dark grey text gets a white outline; any other colour gets a black one.
            outlinePaint.color = if (fillPaint.color == DEFAULT_TEXT_COLOR) Color.WHITE else Color.BLACK
        }
    }

    companion object {
        private const val paddingSize = 3f

        private val DEFAULT_TEXT_COLOR = Color.argb(255, 34, 34, 34)

        private val heightCache: MutableMap<Float, Float> = hashMapOf()
    }
}
