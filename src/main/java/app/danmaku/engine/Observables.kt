/*
 * Factory that builds an ObservableProperty, exposed to Java as a static method.
 */
package app.danmaku.engine

object Observables {
    @JvmStatic
    fun observe(initial: Comparable<*>, onChange: (Comparable<*>) -> Unit) =
        ObservableProperty(initial, onChange)
}
