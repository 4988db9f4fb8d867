package app.common.core.util

object CheckUtils {
    /**
     * Takes a `when` as an expression, so that the compiler checks that every case is handled.
     */
    fun exhaustive(value: Any?) = value
}
