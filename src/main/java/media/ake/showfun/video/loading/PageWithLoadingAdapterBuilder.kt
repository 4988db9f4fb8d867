/*
 * Gathers the footer settings through chained setters that each return the builder, then applies
 * them all in build() to a new PageWithLoadingAdapter around the given adapter. Nothing is checked
 * before build: without setAdapter the wrapped adapter is null, and stable ids are then off.
 */
package media.ake.showfun.video.loading

import androidx.viewpager2.adapter.FragmentStateAdapter

/** Builds a [PageWithLoadingAdapter] over a pager's fragment adapter, with its footers. */
class PageWithLoadingAdapterBuilder<T : FragmentStateAdapter> {
    private var adapter: T? = null
    private var loadMoreEnabled = false
    private var endEnabled = false
    /**
     * Both layouts stay -1 unless their setters are called, and build passes them on unchanged.
     */
    private var loadingLayout = -1
    private var endLayout = -1
    private var listener: PageWithLoadingAdapter.OnLoadMoreListener? = null

    fun setAdapter(adapter: T) = apply { this.adapter = adapter }

    fun setLoadMoreEnabled(enabled: Boolean) = apply { loadMoreEnabled = enabled }

    fun setEndEnabled(enabled: Boolean) = apply { endEnabled = enabled }

    fun setLoadingLayout(layoutRes: Int) = apply { loadingLayout = layoutRes }

    fun setEndLayout(layoutRes: Int) = apply { endLayout = layoutRes }

    fun setOnLoadMoreListener(listener: PageWithLoadingAdapter.OnLoadMoreListener) = apply { this.listener = listener }

    fun build(): PageWithLoadingAdapter<T> = PageWithLoadingAdapter(adapter).also {
        // The pager's fragments are kept by the wrapped adapter's item ids, which the rows carry.
        it.setHasStableIds(adapter?.hasStableIds() == true)
        it.setLoadMoreEnabled(loadMoreEnabled)
        it.setEndEnabled(endEnabled)
        it.setLoadingLayoutRes(loadingLayout)
        it.setEndLayoutRes(endLayout)
        it.setListener(listener)
    }
}
