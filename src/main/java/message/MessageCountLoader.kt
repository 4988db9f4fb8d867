package message

import app.comic.util2.MangaMessageStore
import com.sysato.comic.db.SystemMessageProvider

/**
 * Counts the reader's messages the way the mine tab's badge does: unread system messages plus new
 * manga messages of this app.
 */
object MessageCountLoader {
    @JvmStatic
    fun load(userId: String?, app: String, version: String, callback: MessageCountCallback) {
        val count = try {
            SystemMessageProvider.countUnread() + MangaMessageStore.countNewMessages()
        } catch (e: RuntimeException) {
            callback.onError()
            return
        }
        callback.onResult(0, count > 0, count)
    }
}
