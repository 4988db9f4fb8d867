/*
 * Kotlin property delegate that stores a Comparable value and calls onChange with the new value
 * whenever an assignment changes it by equals.
 */
package app.danmaku.engine

import kotlin.reflect.KProperty

class ObservableProperty(initial: Comparable<*>, private val onChange: (Comparable<*>) -> Unit) {

    private var value = initial

    operator fun getValue(thisRef: Any, property: KProperty<*>) = value

    operator fun setValue(thisRef: Any, property: KProperty<*>, value: Comparable<*>) {
        val oldValue = this.value
        this.value = value
        // An equal value is stored without a callback. onChange runs after the store, so reading
        // the property inside it sees the new value.
        if (oldValue != value) onChange(value)
    }

    override fun toString(): String {
        return value.toString()
    }
}
