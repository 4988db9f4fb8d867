package postimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Paint
import android.text.style.ImageSpan

/**
 * A comic label's picture in the post editor, centred on the line's text.
 */
class TitleImageSpan(context: Context, bitmap: Bitmap) : ImageSpan(context, bitmap) {
    override fun draw(canvas: Canvas, text: CharSequence, start: Int, end: Int, x: Float, top: Int, y: Int, bottom: Int, paint: Paint) {
        val bounds = drawable.bounds
        canvas.save()
        canvas.translate(x, (top + bottom - bounds.height()) / 2f)
        drawable.draw(canvas)
        canvas.restore()
    }
}
