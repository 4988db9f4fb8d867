package message

/**
 * Told the reader's message count, or that it could not be counted.
 */
interface MessageCountCallback {
    fun onError()

    fun onResult(code: Int, hasNew: Boolean, count: Int)
}
