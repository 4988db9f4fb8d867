/*
 * Adapts a Kotlin lambda to a lifecycle Observer, passing each onChanged value straight to it.
 */
package com.sysato.comic.home.homerecommend

import androidx.lifecycle.Observer
import kotlin.jvm.internal.FunctionAdapter

internal class FunctionObserver<T>(private val function: kotlin.jvm.functions.Function1<T, kotlin.Unit>) :
    Observer<T>, FunctionAdapter {

    override fun onChanged(t: T) {
        function.invoke(t)
    }

    override fun getFunctionDelegate(): kotlin.Function<*> {
        return function
    }

    /**
     * Equality goes by the wrapped function, so two wrappers of one lambda match, for example on
     * removeObserver; hashCode below uses the same function to stay consistent.
     */
    override fun equals(other: Any?): kotlin.Boolean {
        return other is Observer<*> && other is FunctionAdapter && getFunctionDelegate() == other.getFunctionDelegate()
    }

    override fun hashCode(): kotlin.Int {
        return getFunctionDelegate().hashCode()
    }
}
