/*
 * Maps a text item to its text, or an empty string when null.
 */
package media.ake.base.player.danmu


internal object DefaultUserDanMuText : (DanMuTextItem) -> String {
    override fun invoke(t: DanMuTextItem): String {
        return t.text ?: ""
    }
}
