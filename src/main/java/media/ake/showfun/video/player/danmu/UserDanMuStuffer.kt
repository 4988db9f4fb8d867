/*
 * Draws a background drawable behind every danmaku whose text is Spanned. These are the avatar
 * items built by DanMuParser.createAvatarText. Measuring is left to the base class, and drawStroke
 * is overridden as empty, so no item gets a stroke.
 */
package media.ake.showfun.video.player.danmu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.text.Spanned
import android.text.TextPaint
import androidx.core.content.ContextCompat
import library.common.danmaku.model.Danmaku as d
import library.common.danmaku.model.impl.BaseCacheStuffer
import media.ake.showfun.video.R
import common.lib.core.util.DisplayUtil

class UserDanMuStuffer(context: Context) : BaseCacheStuffer() {
    /**
     * The drawable is loaded once, on the first draw. If it is null, nothing is drawn behind any
     * item.
     */
    private val textBackground by lazy { ContextCompat.getDrawable(context, R.drawable.bg_danmu_corners) }
    /**
     * A single Rect is reused so drawing a frame allocates nothing new.
     */
    private val bounds by lazy { Rect() }

    override fun measure(danmu: d?, paint: TextPaint?, fromWorkerThread: Boolean) {
        super.measure(danmu, paint, fromWorkerThread)
    }

    override fun drawBackground(danmu: d, canvas: Canvas, left: Float, top: Float, paint: Paint) {
        if (danmu.text is Spanned) {
            textBackground?.let {
                // The height is 2dp plus the 22dp avatar size. The width drops 8dp to balance the
                // 8dp shift applied below.
                bounds.set(
                    left.toInt(),
                    top.toInt(),
                    (left + danmu.paintWidth - DisplayUtil.dpToPx(8f)).toInt(),
                    (top + DisplayUtil.dpToPx(2f) + DisplayUtil.dpToPx(22f)).toInt()
                )
                it.bounds = bounds
                val metrics = paint.fontMetricsInt
                // ascent is negative, so with ascent -40 and descent 10 the offset is -15.
                val offset = (metrics.descent + metrics.ascent) / 2
                canvas.save()
                // With 8dp as 16px and 2dp as 4px, the vertical shift is 16 - (-15) - 2 = 29px.
                canvas.translate(
                    DisplayUtil.dpToPx(8f).toFloat(),
                    (DisplayUtil.dpToPx(8f) - offset - DisplayUtil.dpToPx(2f) / 2).toFloat()
                )
                it.draw(canvas)
                // restore() undoes the translate, so the text is drawn at the original origin.
                canvas.restore()
            }
        }
    }

    override fun drawStroke(danmu: d?, text: String?, canvas: Canvas?, left: Float, top: Float, paint: Paint?) {

    }
}
