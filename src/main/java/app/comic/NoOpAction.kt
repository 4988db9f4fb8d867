/*
 * Zero-argument function object that does nothing when invoked, usable as an empty callback.
 */
package app.comic

object NoOpAction : () -> Unit {
    override fun invoke() {}
}
