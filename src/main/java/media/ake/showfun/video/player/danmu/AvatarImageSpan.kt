/*
 * Draws an ImageSpan's drawable vertically centered on the text line, with a white stroked circle
 * around it.
 */
package media.ake.showfun.video.player.danmu

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.style.ImageSpan
import common.lib.core.util.DisplayUtil

/**
 * User avatar image span, with a circle outline.
 */
class AvatarImageSpan(drawable: Drawable) : ImageSpan(drawable) {

    private val circlePaint by lazy {
        Paint().apply {
            flags = 3
            color = Color.WHITE
            alpha = 255
            style = Paint.Style.STROKE
            strokeWidth = DisplayUtil.dpToPx(2f).toFloat()
        }
    }

    override fun draw(
        canvas: Canvas,
        text: CharSequence?,
        start: Int,
        end: Int,
        x: Float,
        top: Int,
        y: Int,
        bottom: Int,
        paint: Paint
    ) {
        val d = drawable
        val fm = paint.fontMetricsInt
        // Baseline plus the average of ascent and descent is the text's middle; subtracting half
        // the bottom centers the image. E.g. y=100, ascent=-40, descent=10, bottom=40: 85-20=65.
        val transY =
            (y + y + fm.descent + fm.ascent) / 2 - d.bounds.bottom / 2
        // save and restore keep this translation from reaching later drawing on the canvas.
        canvas.save()
        canvas.translate(x, transY.toFloat())
        // The circle is drawn first, so the drawable is painted over it.
        canvas.drawCircle(
            d.bounds.exactCenterX(),
            d.bounds.exactCenterY(),
            d.bounds.width().toFloat() / 2,
            circlePaint
        )
        d.draw(canvas)
        canvas.restore()
    }

}
