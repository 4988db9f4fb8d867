package media.ake.showfun.video.player.danmu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spanned
import android.text.TextPaint
import androidx.core.content.ContextCompat
import h.r.i.b.d
import h.r.i.b.r.j_2
import media.ake.showfun.video.R
import app.common.core.util.DisplayUtil

class UserDanMuStuffer(context: Context) : j_2() {
    private val textBackground by lazy { ContextCompat.getDrawable(context, R.drawable.bg_danmu_corners) }
    private val bounds by lazy { Rect() }

    override fun d(danmu: d?, paint: TextPaint?, fromWorkerThread: Boolean) {
        super.d(danmu, paint, fromWorkerThread)
    }

    override fun h(danmu: d, canvas: Canvas, left: Float, top: Float, paint: Paint) {
        // Only avatar danmaku carry Spanned text, so plain ones get no background.
        if (danmu.c_3 is Spanned) {
            textBackground?.let {
                bounds.set(
                    left.toInt(),
                    top.toInt(),
                    (left + danmu.p - DisplayUtil.dp2px(8f)).toInt(),
                    (top + DisplayUtil.dp2px(2f) + DisplayUtil.dp2px(22f)).toInt()
                )
                it.bounds = bounds
                val metrics = paint.fontMetricsInt
                // Ascent is negative, so ascent -30 and descent 8 give -11, and subtracting it
                // shifts the background down by 11px.
                val offset = (metrics.descent + metrics.ascent) / 2
                // Save and restore keep this translation from affecting later drawing on the
                // canvas.
                canvas.save()
                canvas.translate(
                    DisplayUtil.dp2px(8f).toFloat(),
                    (DisplayUtil.dp2px(8f) - offset - DisplayUtil.dp2px(2f) / 2).toFloat()
                )
                it.draw(canvas)
                canvas.restore()
            }
        }
    }

    override fun i(danmu: d?, text: String?, canvas: Canvas?, left: Float, top: Float, paint: Paint?) {

    }
}
