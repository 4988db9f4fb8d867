/*
 * Replacement span that draws its text range with the text size multiplied by textScale, centred
 * vertically on the line.
 */
package com.sysato.comic.view

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import android.text.style.ReplacementSpan

class ScaledTextSpan(private var textScale: Float) : ReplacementSpan() {

    /**
     * Scales a copy, so the paint passed in by the layout keeps its size for the rest of the line.
     */
    private fun createScaledPaint(paint: Paint): TextPaint {
        val scaledPaint = TextPaint(paint)
        scaledPaint.textSize *= textScale
        return scaledPaint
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
        text ?: return

        val scaledPaint = createScaledPaint(paint)
        val fm = scaledPaint.fontMetricsInt
        // 这里的y指baseLine，然后传基础的paint去获取高度会不准，所以我们要算出scaled的文字中线所在的y坐标，从而调整baseline
        val textMiddleY = (y + y + fm.ascent + fm.descent) / 2
        // Example: y 50, ascent -20 and descent 5 give textMiddleY (100 - 15) / 2 = 42 in integer
        // maths; top 20 and bottom 60 give 40, so the baseline moves up to 48.
        val paintMiddleY = (top + bottom) / 2
        canvas.drawText(
            text,
            start,
            end,
            x,
            y.toFloat() - (textMiddleY - paintMiddleY),
            scaledPaint
        )
    }

    /**
     * Reports the width measured with the scaled paint; fm is left unchanged.
     */
    override fun getSize(
        paint: Paint,
        text: CharSequence?,
        start: Int,
        end: Int,
        fm: Paint.FontMetricsInt?
    ): Int {
        val scaledPaint = createScaledPaint(paint)
        return scaledPaint.measureText(text, start, end).toInt()
    }
}
