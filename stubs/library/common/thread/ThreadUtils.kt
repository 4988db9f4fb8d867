// Stand-in for the danmaku engine's thread helper (the DanmakuFlameMaster fork isn't served):
// runs a block on the main thread.
package library.common.thread

import android.os.Handler
import android.os.Looper

object ThreadUtils {
    private val main by lazy { Handler(Looper.getMainLooper()) }

    fun post(block: () -> Unit) {
        main.post(block)
    }
}
