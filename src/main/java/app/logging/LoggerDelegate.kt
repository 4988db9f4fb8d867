/*
 * Log calls go straight to android.util.Log at the matching level. Patterns are formatted only
 * when arguments come with them.
 */
package app.logging

import android.util.Log
import app.nav.Logger

/**
 * Writes the router's log lines to the system log under the tag "Router".
 */
object LoggerDelegate : Logger.LogDelegate {
    private const val TAG = "Router"

    /**
     * Without arguments the pattern is logged literally, so a lone % cannot make String.format
     * throw. A null pattern is logged as "null".
     */
    private fun format(pattern: String?, args: Array<out Any?>): String =
        if (args.isEmpty()) pattern.toString() else String.format(pattern.toString(), *args)

    override fun debug(pattern: String?, vararg args: Any?) {
        Log.d(TAG, format(pattern, args))
    }

    override fun debugThrowable(throwable: Throwable?) {
        // The message is empty, so the line shows only the throwable's stack trace.
        Log.d(TAG, "", throwable)
    }

    override fun info(pattern: String?, vararg args: Any?) {
        Log.i(TAG, format(pattern, args))
    }

    override fun infoThrowable(throwable: Throwable?) {
        Log.i(TAG, "", throwable)
    }

    override fun error(pattern: String?, vararg args: Any?) {
        Log.e(TAG, format(pattern, args))
    }

    override fun errorThrowable(throwable: Throwable?) {
        Log.e(TAG, "", throwable)
    }
}
