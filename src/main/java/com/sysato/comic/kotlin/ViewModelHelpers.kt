package com.sysato.comic.kotlin

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

// Builds a factory that creates the view model from a single constructor argument.
fun <T : ViewModel, A> singleArgViewModelFactory(
    constructor: (A) -> T
): (A) -> ViewModelProvider.NewInstanceFactory {
    // Every create call runs constructor again with the captured arg.
    return { arg: A ->
        object : ViewModelProvider.NewInstanceFactory() {
            override fun <V : ViewModel> create(modelClass: Class<V>): V {
                // modelClass is ignored, so requesting a class other than T fails only where the
                // result is used.
                @Suppress("UNCHECKED_CAST")
                return constructor(arg) as V
            }
        }
    }
}
