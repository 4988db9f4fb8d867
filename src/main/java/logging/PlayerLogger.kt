package logging

import android.util.Log

/** The inline player's state log. */
object PlayerLogger {
    @JvmStatic
    fun log(message: String) {
        Log.d("Player", message)
    }
}
