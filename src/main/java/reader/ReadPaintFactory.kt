package reader

import android.graphics.Paint
import android.text.TextPaint
import android.util.TypedValue
import app.comic.util2.ReadSettings
import app.context.AppContext

/** The paint of the novel reader's text, in the text size the reader keeps (ReadSettings' index 0 to 6). */
object ReadPaintFactory {
    private val textSizesSp = intArrayOf(13, 15, 16, 19, 22, 25, 28)

    @JvmStatic
    fun createPaint(): TextPaint {
        val index = ReadSettings.getTextSize(null).coerceIn(0, textSizesSp.size - 1)
        val paint = TextPaint(Paint.ANTI_ALIAS_FLAG)
        paint.textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSizesSp[index].toFloat(),
            AppContext.getApplication().resources.displayMetrics)
        return paint
    }
}
