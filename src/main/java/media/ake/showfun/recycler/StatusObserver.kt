package media.ake.showfun.recycler

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import media.ake.showfun.list.ItemAdapter
import media.ake.showfun.list.showEmpty
import media.ake.showfun.list.showError
import media.ake.showfun.list.showLoading

/**
 * Shows a list's load states on its [ItemAdapter]'s state row (first page loading, empty, first
 * page failed), then hands successes and failures to [onSuccess] and [onError].
 */
open class StatusObserver<T>(private val recyclerView: RecyclerView) : Observer<LoadState<T>> {
    override fun onChanged(value: LoadState<T>) {
        onStatusChanged(value)
        when (value) {
            is LoadState.Success -> onSuccess(value)
            is LoadState.Error, is LoadState.FirstPageError -> onError()
            else -> Unit
        }
    }

    open fun onStatusChanged(status: LoadState<T>) {
        val adapter = recyclerView.adapter as? ItemAdapter ?: return
        when (status) {
            is LoadState.InitialLoading -> adapter.showLoading()
            is LoadState.Empty -> adapter.showEmpty()
            is LoadState.FirstPageError -> adapter.showError()
            is LoadState.NoMore -> adapter.setLastPage(true)
            else -> Unit
        }
    }

    open fun onError() {
    }

    open fun onSuccess(status: LoadState.Success<T>) {
    }
}
