/*
 * Process-wide pools for danmaku render items, points and rects. Each obtain call reuses an
 * instance from an ObjectPool when one is available and allocates a new one otherwise.
 */
package app.danmaku.engine

import android.graphics.PointF
import android.graphics.RectF
import app.player.model.DanMuItemBase
import app.player.model.DanMuRenderItem
import com.kuaishou.akdanmaku.ui.DanmakuPlayer
import pool.ObjectPool

object DanmakuPools {
    private val rectPool = ObjectPool<RectF>(200)
    private val pointPool = ObjectPool<PointF>(200)
    private val danmakuPool = ObjectPool<DanMuRenderItem>(1000)

    @JvmStatic
    fun obtainDanmaku(data: DanMuItemBase, player: DanmakuPlayer): DanMuRenderItem {
        val recycled = danmakuPool.acquire()
        return if (recycled != null) {
            // A recycled item takes the new data and the renderer's current viewport before it is
            // returned.
            recycled.reset(data)
            recycled.setViewport(player.getRenderer().viewport)
            recycled
        } else {
            DanMuRenderItem(data, player)
        }
    }

    @JvmStatic
    fun obtainPoint(): PointF = pointPool.acquire() ?: PointF()

    @JvmStatic
    fun obtainRect(): RectF = rectPool.acquire() ?: RectF()
}
