/*
 * Measures and draws an item's text as outlined text: a black or white stroke pass, then a colored
 * fill pass on top. Size comes from the item's text size, the screen density and the config font
 * scale. Both measure and draw first call applyPaintStyle, which restyles the shared instance
 * paints for that item. Measured size adds 3 px padding on each side, and draw places the text 3
 * px in, so the text fits a canvas of the measured size.
 */
package app.danmaku.render

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.text.TextPaint
import app.danmaku.engine.Size
import app.flags.RenderConfig
import app.player.model.DanMuRenderItem
import display.Displayer
import kotlin.math.roundToInt

internal open class TextRenderer : DanmakuRenderer {

    private val fillPaint: TextPaint = TextPaint().apply {
        color = Color.WHITE
        style = Paint.Style.FILL
        isAntiAlias = true
    }
    private val strokePaint: TextPaint = TextPaint().apply {
        // applyPaintStyle overwrites this before any measure or draw.
        textSize = fillPaint.textSize
        color = Color.BLACK
        strokeWidth = 3f
        style = Paint.Style.FILL_AND_STROKE
        isAntiAlias = true
    }
    private val highlightPaint: Lazy<Paint> = lazy {
        Paint().apply {
            color = Color.RED
            style = Paint.Style.STROKE
            isAntiAlias = true
            strokeWidth = 6f
        }
    }
    private val borderPaint: Paint = Paint().apply {
        color = Color.WHITE
        style = Paint.Style.STROKE
        isAntiAlias = true
        strokeWidth = 6f
    }

    override fun measure(
        item: DanMuRenderItem,
        displayer: Displayer,
        config: RenderConfig
    ): Size {
        applyPaintStyle(item, displayer, config)
        val width = item.data.content.let { text -> fillPaint.measureText(text) }
        // Height comes from the font metrics, cached per text size in the companion map shared by
        // all instances.
        val height = computeLineHeight(fillPaint)
        // Example: text 100.4 px wide and 20.6 px tall gives Size(106, 27).
        return Size(
            width.roundToInt() + 6,
            height.roundToInt() + 6,
        )
    }

    override fun draw(
        item: DanMuRenderItem,
        canvas: Canvas,
        displayer: Displayer,
        config: RenderConfig
    ) {
        applyPaintStyle(item, displayer, config)
        val itemBase = item.data
        val x = 3f
        // ascent is negative, so subtracting it sets the baseline so that the text's top sits 3 px
        // below the canvas top.
        val y = 3f - fillPaint.ascent()

        // The stroke is drawn first so the fill covers its inner half, leaving only an outline
        // visible around the glyphs.
        canvas.drawText(itemBase.content, x, y, strokePaint)
        canvas.drawText(itemBase.content, x, y, fillPaint)
        // Items of type 8 also get a white border around the whole canvas.
        if (itemBase.type == 8) {
            canvas.drawRect(0f, 0f, canvas.width.toFloat(), canvas.height.toFloat(), borderPaint)
        }
    }

    companion object {
        private val textColor = Color.argb(0xff, 0x22, 0x22, 0x22)

        // Line heights cached by text size
        private val lineHeights = HashMap<Float, Float>()

        private fun computeLineHeight(paint: Paint): Float {
            val paintTextSize = paint.textSize
            // On a miss, this computes descent minus ascent plus leading and stores it, so the map
            // gains one entry per distinct text size.
            return lineHeights[paintTextSize] ?: paint.fontMetrics.run {
                val height = (descent - ascent + leading)
                lineHeights[paintTextSize] = height
                height
            }
        }
    }

    open fun applyPaintStyle(
        item: DanMuRenderItem,
        displayer: Displayer,
        config: RenderConfig
    ) {
        val itemBase = item.data
        // Example: a text size of 30 clamps to 25, and with density 2.0 that gives 25 × 1.4 = 35
        // before fontScale is applied.
        val textSize = itemBase.textSize.toFloat().coerceIn(12f, 25f) * (displayer.density - 0.6f)
        fillPaint.apply {
            // OR-ing in full alpha makes the color opaque, whatever alpha the item carried.
            color = itemBase.color or Color.argb(0xff, 0, 0, 0)
            this.textSize = textSize * config.fontScale
            typeface = if (config.bold) Typeface.DEFAULT_BOLD else Typeface.DEFAULT
        }
        strokePaint.apply {
            this.textSize = fillPaint.textSize
            typeface = fillPaint.typeface
            // The stroke is white only when the fill equals the dark gray textColor; otherwise it
            // is black.
            color = if (fillPaint.color == textColor) Color.WHITE else Color.BLACK
        }
    }
}
