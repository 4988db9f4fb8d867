/*
 * Draws a circle in the color from the circleColor XML attribute (black if unset), sized to fill a
 * square view whose side equals the measured width.
 */
package com.sysato.comic.evaluation.view

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import com.sysato.comic.evaluation.R

class CircleView(context: Context, attrs: AttributeSet) : View(context, attrs) {

    private var radius: Float = 0F
    private var center: Float = 0F
    private val paint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    private var circleColor: Int = 0

    init {
        val typedArray = context.obtainStyledAttributes(attrs, R.styleable.CircleView)
        circleColor =
            typedArray.getColor(R.styleable.CircleView_circleColor, Color.BLACK)
        paint.color = circleColor
        typedArray.recycle()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawCircle(center, center, radius, paint)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // The height spec is ignored, and integer division drops the odd pixel: width 101 gives
        // radius 50, so the circle is 100 wide inside a 101 square.
        radius = (width / 2).toFloat()
        center = radius
        setMeasuredDimension(width, width)
    }
}
