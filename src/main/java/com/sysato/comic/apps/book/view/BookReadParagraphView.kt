/*
 * Draws the lines of one bound paragraph straight onto the canvas and sizes the view to fit them.
 * bindParagraph makes a new paint, stores the paragraph, works out the height, sets the color,
 * then asks for a redraw and a relayout. onMeasure reports that height, and onDraw moves a
 * baseline down one line at a time. setTextColorRes does nothing until the first bind, because the
 * paint is still null before that.
 */
package com.sysato.comic.apps.book.view

import android.content.Context
import android.graphics.Canvas
import android.text.TextPaint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import app.reader.ChapterParagraph
import reader.ReadPaintFactory

class BookReadParagraphView(
        context: Context?,
        attrs: AttributeSet?,
) : View(context, attrs) {
    private var paint: TextPaint? = null
    private var paragraph: ChapterParagraph? = null
    private var contentHeight = 0

    // A fresh paint is created for every bound paragraph.
    private fun ensurePaint() {
        paint = TextPaint(ReadPaintFactory.createPaint())
    }

    fun setTextColorRes(colorRes: Int) {
        paint?.color = ContextCompat.getColor(context, colorRes)
        invalidate()
    }

    fun bindParagraph(paragraph: ChapterParagraph, colorRes: Int) {
        ensurePaint()
        this.paragraph = paragraph
        // The height is the line count times the paragraph's line height, so 5 lines at 40 px give
        // 200 px.
        contentHeight = paragraph.lines.size * paragraph.lineHeight
        paint?.color = ContextCompat.getColor(context, colorRes)
        invalidate()
        requestLayout()
    }

    override fun onDraw(canvas: Canvas) {
        val paragraph = this.paragraph
        super.onDraw(canvas)
        if (paragraph != null) {
            // The first baseline sits half the line spacing above the bottom of the first line, so
            // lineHeight 40 with spacing 10 gives 35.
            var baseline = (paragraph.lineHeight - paragraph.lineSpacing / 2).toFloat()
            for (pl in paragraph.lines) {
                // The paint is set here, because bindParagraph creates it before it stores a
                // paragraph.
                canvas.drawText(pl.lineContent, 0f, baseline, paint!!)
                // Each later baseline moves down by that line's own pixel height.
                baseline += pl.lineHeightPx
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width is taken as given and the mode is ignored; the height is 0 until a paragraph
        // is bound.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), contentHeight)
    }
}
