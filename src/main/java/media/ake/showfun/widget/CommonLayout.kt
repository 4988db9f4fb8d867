/*
 * Shows a loading, empty or error panel from layout_common, or hides itself entirely, depending on
 * the PageState passed to setCommonType. The child views are looked up lazily after init has
 * inflated the layout. A retry callback can be registered at any time, and it runs when the error
 * panel's retry view is clicked.
 */
package media.ake.showfun.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import media.ake.showfun.util.exhaustive
import media.ake.showfun.state.PageState
import kotlin.jvm.JvmOverloads
import media.ake.showfun.ui.R

class CommonLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyle: Int = 0) : LinearLayout(context, attrs, defStyle) {
    init {
        LayoutInflater.from(context).inflate(R.layout.layout_common, this, true)
    }

    /**
     * This is lazy so that the lookup runs on first use, after init has inflated layout_common;
     * the same holds for the three views below.
     */
    private val loadingView by lazy {
        findViewById<View>(R.id.layout_loading)
    }
    private val emptyView by lazy {
        findViewById<View>(R.id.layout_empty)
    }
    private val errorView by lazy {
        findViewById<View>(R.id.layout_error)
    }
    private val retryView by lazy {
        findViewById<View>(R.id.cl_retry)
    }

    private var commonType: PageState? = null

    /**
     * This reports Loading before any state has been set, even though no visibility has been
     * changed yet.
     */
    val currentType: PageState
        get() = commonType ?: PageState.Loading

    fun setCommonType(type: PageState) {
        commonType = type
        // Used as an expression so that every state has to be handled
        when (type) {
            // Each visible state sets all three panels, so whatever a previous state showed is
            // replaced.
            PageState.Loading -> {
                visibility = View.VISIBLE
                loadingView.visibility = View.VISIBLE
                emptyView.visibility = View.GONE
                errorView.visibility = View.GONE
            }
            PageState.Error -> {
                visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                emptyView.visibility = View.GONE
                errorView.visibility = View.VISIBLE
                // The listener reads retryCallback at click time, so a callback registered after
                // entering Error still runs; with none registered the click does nothing.
                retryView.setOnClickListener {
                    retryCallback?.invoke()
                }
            }
            PageState.Empty -> {
                visibility = View.VISIBLE
                loadingView.visibility = View.GONE
                emptyView.visibility = View.VISIBLE
                errorView.visibility = View.GONE
            }
            // Only the whole layout is hidden; the child panels keep their last visibility until a
            // visible state resets them.
            PageState.Hidden, PageState.Success -> {
                visibility = View.GONE
            }
        }.exhaustive
    }

    private var retryCallback: (() -> Unit)? = null

    fun setRetryCallback(callback: () -> Unit) {
        retryCallback = callback
    }
}
