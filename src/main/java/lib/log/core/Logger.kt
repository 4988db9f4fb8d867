/*
 * Wraps Android's Log under a fixed tag: tag, get and the static log each build a new Logger, and
 * its methods write the message's text at debug level, or at info level for info.
 */
package lib.log.core

import android.util.Log

/**
 * ShowFun's tagged logger: Logger.tag("x").log("message").
 */
class Logger private constructor(private val tag: String) {

    /**
     * A null message is written as the text "null".
     */
    fun log(message: Any?) {
        Log.d(tag, message.toString())
    }

    fun info(message: Any?) {
        Log.i(tag, message.toString())
    }

    fun debug(message: Any?) {
        Log.d(tag, message.toString())
    }

    companion object {
        @JvmStatic
        fun tag(tag: String): Logger = Logger(tag)

        @JvmStatic
        fun get(tag: String): Logger = Logger(tag)

        @JvmStatic
        fun log(tag: String, message: Any?) = tag(tag).log(message)
    }
}
