/*
 * Adapts a plain lambda into a LiveData Observer that forwards each value to it. Equality and hash
 * come from the wrapped lambda, so two wrappers around one lambda count as the same observer.
 */
package com.sysato.comic.home.home

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver(private val function: (Any?) -> Unit) : androidx.lifecycle.Observer<Any?>, FunctionAdapter {
    override fun onChanged(value: Any?) {
        function(value)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Matches any Observer that is also a FunctionAdapter wrapping the same function, so removing
     * an observer through a fresh wrapper can still find the original.
     */
    override fun equals(other: Any?): Boolean {
        return other is Observer<*>
                && other is FunctionAdapter
                && functionDelegate == other.functionDelegate
    }

    override fun hashCode(): Int = functionDelegate.hashCode()
}
