// Stand-in for the renamed danmaku engine's drawing of one danmu (the DanmakuFlameMaster fork isn't
// served): measures it and draws its background and text.
package library.common.danmaku.model.impl

import android.graphics.Canvas
import android.graphics.Paint
import android.text.TextPaint
import library.common.danmaku.model.Danmaku
import library.common.danmaku.model.Danmakus

open class BaseCacheStuffer {
    /** Hears the view prepare a danmu for drawing, and let it go. */
    abstract class DanmakuEventAdapter {
        abstract fun prepareDrawing(danmaku: Danmaku, fromWorkerThread: Boolean)

        abstract fun releaseResource(danmaku: Danmaku?)
    }

    open fun measure(danmaku: Danmaku?, paint: TextPaint?, fromWorkerThread: Boolean) {
        if (danmaku != null && paint != null) {
            paint.textSize = danmaku.textSize
            danmaku.paintWidth = paint.measureText(danmaku.text.toString()) + danmaku.padding * 2
        }
    }

    open fun drawBackground(danmaku: Danmaku, canvas: Canvas, left: Float, top: Float, paint: Paint) {
    }

    open fun drawStroke(danmaku: Danmaku?, text: String?, canvas: Canvas?, left: Float, top: Float, paint: Paint?) {
    }

    fun drawDanmaku(danmaku: Danmaku, canvas: Canvas, left: Float, top: Float, paint: TextPaint) {
        drawBackground(danmaku, canvas, left, top, paint)
        paint.color = danmaku.textColor
        paint.textSize = danmaku.textSize
        drawStroke(danmaku, danmaku.text.toString(), canvas, left, top, paint)
        canvas.drawText(danmaku.text.toString(), left + danmaku.padding, top - paint.ascent(), paint)
    }
}

/** The danmus a parser gives. */
class DanmakuList : Danmakus()
