/*
 * Splits a string per Unicode code point, keeping surrogate pairs together.
 */
package app.comic.util2

/**
 * 按 code point 拆分字符串，出错时退回按空字符串拆分
 */
fun String.splitByCodePoint(): Array<String> {
    return try {
        val end = codePointCount(0, length)
        var addr = 0
        Array(end) {
            // For example, a letter followed by one emoji is three chars and gives two elements.
            val nextAddr = offsetByCodePoints(addr, 1)
            substring(addr, nextAddr).apply {
                addr = nextAddr
            }
        }
    } catch (e: Exception) {
        split("").toTypedArray()
    }
}
