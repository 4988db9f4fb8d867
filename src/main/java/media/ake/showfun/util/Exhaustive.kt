package media.ake.showfun.util

/**
 * Makes a `when` an expression, so that the compiler checks that every case is handled.
 */
val <T> T.exhaustive: T
    get() = this
