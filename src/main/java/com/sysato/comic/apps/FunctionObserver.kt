/*
 * Wraps a Kotlin function that takes a nullable value as a LiveData Observer, passing each change
 * to it.
 */
package com.sysato.comic.apps

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

/*
 * Wrapping a function as an observer.
 * 
 * 函数表达式的代替
 */
private class FunctionObserver<T>(private val function : (T?) -> Unit) : Observer<T>, FunctionAdapter {

    override fun onChanged(t: T?) {
        function(t)
    }

    override fun getFunctionDelegate(): Function<*> {
        return function
    }

    /**
     * Equality and the hash rest only on the wrapped function, so two wrappers of one function are
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        return  (other is Observer<*>) && other is FunctionAdapter &&
                getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): Int {
        return getFunctionDelegate().hashCode()
    }

}
