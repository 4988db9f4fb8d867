/*
 * Builds ViewModel factories for view models whose constructor takes one argument.
 */
package media.ake.showfun.ext

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

@Suppress("UNCHECKED_CAST")
inline fun <T : ViewModel, A> singleArgViewModelFactory(crossinline constructor: (A) -> T): (A) -> ViewModelProvider.NewInstanceFactory {
    return { arg ->
        object : ViewModelProvider.NewInstanceFactory() {
            override fun <V : ViewModel> create(modelClass: Class<V>): V {
                // modelClass is never read, and whatever constructor returns is cast to the
                // requested type.
                return constructor(arg) as V
            }
        }
    }
}
