package postimage

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.text.Layout
import android.text.StaticLayout
import android.text.TextPaint
import android.util.TypedValue
import kotlin.math.ceil

/**
 * Draws a line of text (a comic label in the post editor) into a bitmap as wide as the text, at
 * most its max width (a longer text wraps).
 */
class TextImageBuilder(private val context: Context) {
    private var text: CharSequence = ""
    private val paint = TextPaint(TextPaint.ANTI_ALIAS_FLAG).apply { color = Color.BLACK }
    private var alignment = Layout.Alignment.ALIGN_NORMAL
    private var maxWidth = Int.MAX_VALUE

    fun setText(text: CharSequence) {
        this.text = text
    }

    /** The size in sp. */
    fun setTextSize(size: Float) {
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, context.resources.displayMetrics)
    }

    fun setTextColor(color: Int) {
        paint.color = color
    }

    fun setAlignment(alignment: Layout.Alignment) {
        this.alignment = alignment
    }

    fun setMaxWidth(maxWidth: Int) {
        this.maxWidth = maxWidth
    }

    fun toBitmap(): Bitmap {
        val width = ceil(paint.measureText(text, 0, text.length)).toInt().coerceAtMost(maxWidth).coerceAtLeast(1)
        val layout = StaticLayout.Builder.obtain(text, 0, text.length, paint, width).setAlignment(alignment).build()
        val bitmap = Bitmap.createBitmap(width, layout.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        layout.draw(Canvas(bitmap))
        return bitmap
    }
}
