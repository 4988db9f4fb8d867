package app.result

import androidx.lifecycle.Observer
import app.list.status.removeStatusItemAnimated
import app.list.status.showEmpty
import app.list.status.showErrorMoreAnimated
import app.list.status.showErrorPlaceholder
import app.list.status.showLoadingAnimated
import app.list.status.showNoMore
import com.drakeet.multitype.MultiTypeAdapter

/**
 * Shows a list's load states on its adapter's status row, as the follow list does, and hands a
 * loaded page to handleData.
 */
abstract class DataObserver<T>(private val adapter: MultiTypeAdapter) : Observer<Action> {
    abstract fun handleData(data: T)

    @Suppress("UNCHECKED_CAST")
    override fun onChanged(value: Action) {
        when (value) {
            is Action.SuccessState -> handleData(value.data as T)
            is Action.Loading -> adapter.showNoMore()
            is Action.EmptyState -> adapter.showEmpty()
            is Action.EmptyState2, is Action.ErrorState -> adapter.showErrorPlaceholder()
            is Action.FinishedState -> adapter.showLoadingAnimated()
            is Action.Cancelled -> adapter.showErrorMoreAnimated()
            is Action.DoneState -> adapter.removeStatusItemAnimated()
        }
    }
}
