/*
 * Collects settings for a LoadMoreAdapter through chained with-methods, each returning the
 * builder, and checks them in build before creating the adapter. build requires an adapter and a
 * layout id for every enabled footer, then copies each setting onto the new adapter through its
 * setters.
 */
package app.loadmore

import androidx.recyclerview.widget.RecyclerView.Adapter
import androidx.recyclerview.widget.RecyclerView.ViewHolder

class LoadMoreBuilder {

    // //////////////////////////////////////////////////////////////////////
    // ////////////////////////////
    // VARIABLE
    // ////////////////////////////
    // //////////////////////////////////////////////////////////////////////
    private var adapter: Adapter<ViewHolder>? = null
    private var loadMoreListener: LoadMoreAdapter.OnLoadMoreListener? = null
    private var loadingEnabled = false
    private var loadingEndEnabled = false
    private var loadingFailedEnabled = false
    private var loadingResId = -1
    private var loadingEndResId = -1
    private var loadingFailedResId = -1
    /**
     * Throws NullPointerException without an adapter, and IllegalArgumentException when a footer
     * is enabled while its layout id is still -1. The listener may stay null.
     */
    fun build(): LoadMoreAdapter {
        val adapterCheck = adapter
            ?: throw NullPointerException("inner adapter not found")
        if (loadingEnabled && loadingResId == -1) {
            throw IllegalArgumentException("loading more enabled but loadingResId still not set")
        }
        if (loadingEndEnabled && loadingEndResId == -1) {
            throw IllegalArgumentException("loading end enabled but loadingEndResId still not set")
        }
        if (loadingFailedEnabled && loadingFailedResId == -1) {
            throw IllegalArgumentException("loading failed enabled but loadingFailedResId still not set")
        }
        val result = LoadMoreAdapter(adapterCheck)
        // setHasStableIds throws once the adapter has observers, so it is called here, before the
        // result can be attached. Copying the wrapped adapter's setting keeps getItemId's
        // passthrough consistent.
        result.setHasStableIds(adapterCheck.hasStableIds())
        result.setLoadMoreEnabled(loadingEnabled)
        result.setLoadingResId(loadingResId)
        result.setLoadingEndEnabled(loadingEndEnabled)
        result.setLoadingEndResId(loadingEndResId)
        result.setFailedEnabled(loadingFailedEnabled)
        result.setLoadingFailedResId(loadingFailedResId)
        result.setLoadMoreListener(loadMoreListener)
        return result
    }

    fun withLoadingEndEnabled(loadingEndEnabled: Boolean): LoadMoreBuilder {
        this.loadingEndEnabled = loadingEndEnabled
        return this
    }

    fun withLoadingEndResId(loadingEndResId: Int): LoadMoreBuilder {
        this.loadingEndResId = loadingEndResId
        return this
    }

    fun withLoadingEnabled(loadingEnabled: Boolean): LoadMoreBuilder {
        this.loadingEnabled = loadingEnabled
        return this
    }

    fun withLoadMoreListener(loadMoreListener: LoadMoreAdapter.OnLoadMoreListener?): LoadMoreBuilder {
        this.loadMoreListener = loadMoreListener
        return this
    }

    fun withLoadingResId(loadingResId: Int): LoadMoreBuilder {
        this.loadingResId = loadingResId
        return this
    }

    /**
     * Required: build throws without an adapter.
     */
    fun withAdapter(adapter: Adapter<ViewHolder>): LoadMoreBuilder {
        this.adapter = adapter
        return this
    }

}
