package platform.support.thread

import android.os.Handler
import android.os.Looper

/**
 * Runs work on the main thread.
 */
object UiHandler : Handler(Looper.getMainLooper())
