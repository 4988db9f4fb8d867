package app.result

/**
 * Makes a `when` over a sealed result an expression, so the compiler checks that every case is
 * handled.
 */
val <T> T.exhaustive: T
    get() = this

/** The value itself; used the same way as [exhaustive]. */
fun <T> T.identity(): T = this
