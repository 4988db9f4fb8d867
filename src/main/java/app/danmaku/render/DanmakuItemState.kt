/*
 * Holds the mutable per-item drawing state for one danmaku item: its render item, drawing cache,
 * position, bounds, transform, visibility and scale. It can be pooled through Poolable.Resettable.
 */
package app.danmaku.render

import android.graphics.Matrix
import android.graphics.PointF
import android.graphics.RectF
import app.danmaku.cache.DrawingCache
import app.player.model.DanMuRenderItem
import app.pool.Poolable

class DanmakuItemState(
    var item: DanMuRenderItem,
    var drawingCache: DrawingCache,
    val position: PointF,
    val rect: RectF,
    val transform: Matrix
) : Poolable.Resettable {

    var visible: Boolean = false
    var scale: Float = 1.0f

    override fun reset() {
        // Leave state untouched.
    }
}
