// Stand-in for the danmaku library's on-screen item (AkDanmaku isn't served), under the name the app
// imports: an item's data with its measured size, lane and last drawn bounds.
package app.player.model

import android.graphics.RectF

class DanMuRenderItem(var data: DanMuItemBase) {
    class AvatarData(val avatarUrl: String)

    val rect = RectF()
    var width = 0
    var height = 0
    var lane = -1
    var measuredGeneration = -1

    fun getAvatarData() = AvatarData(data.avatar)
}
