/*
 * Exception whose fillInStackTrace skips capture, so it carries only its message.
 */
package com.sysato.comic.apps.book.readAloud

open class NoStackTraceException(msg: String) : Exception(msg) {
    override fun fillInStackTrace(): Throwable {
        return this
    }
}
