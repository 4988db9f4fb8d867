// Stand-in for the danmaku library's view (AkDanmaku isn't served): the transparent view over the video
// that the bound DanmakuPlayer draws its moving items into.
package com.kuaishou.akdanmaku.ui

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.View

class DanmakuView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    internal var player: DanmakuPlayer? = null

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        player?.drawFrame(canvas, this)
    }
}
