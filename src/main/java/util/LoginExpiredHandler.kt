package util

import android.content.Context
import com.sysato.comic.apps.BaseDialogActivity

/**
 * A request refused because the viewer's login has expired: asks the viewer to log in again.
 */
object LoginExpiredHandler {
    fun handle(context: Context) {
        (context as? BaseDialogActivity)?.showLoginPrompt()
    }
}
