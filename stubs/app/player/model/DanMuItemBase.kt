// Stand-in for the danmaku library's item data (AkDanmaku isn't served), under the name the app imports:
// one bullet comment with its play time in ms, text, sender avatar, render type, text size in px and colour.
package app.player.model

data class DanMuItemBase(
    val id: Long,
    val playTime: Long,
    val content: String,
    val avatar: String = "",
    val type: Int = 1,
    val textSize: Int = 0,
    val color: Int = -1,
    val styleType: Int = 0,
    val priority: Int = 0,
    val level: Int = 0,
    val mode: Int = 1,
    val repeatCount: Int = 1,
)
