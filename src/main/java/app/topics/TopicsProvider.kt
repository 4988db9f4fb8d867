/*
 * Wraps the Privacy Sandbox TopicsManager behind an abstract class whose requestTopics returns a
 * Guava ListenableFuture instead of a suspend call. The factory returns null when
 * TopicsManager.obtain finds no manager on the device, so callers must check for null before use.
 * The private implementation runs each request in a new coroutine on Dispatchers.Default and
 * adapts the resulting Deferred into a future.
 */
package app.topics

import android.content.Context
import androidx.privacysandbox.ads.adservices.topics.GetTopicsRequest
import androidx.privacysandbox.ads.adservices.topics.GetTopicsResponse
import androidx.privacysandbox.ads.adservices.topics.TopicsManager
import app.concurrent.asListenableFuture
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async

internal abstract class TopicsProvider {
    companion object Factory {
        /**
         * @return A [TopicsProvider] backed by [TopicsManager], or null if no
         * [TopicsManager] is available on this device
         */
        @JvmStatic
        fun create(context: Context): TopicsProvider? {
            val topicsManager = TopicsManager.obtain(context)
            return if (topicsManager != null) {
                TopicsManagerProvider(topicsManager)
            } else {
                null
            }
        }
    }

    abstract fun requestTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse>

    /**
     * Topics provider implementation for [TopicsManager]
     */
    private class TopicsManagerProvider(
        private val mTopicsManager: TopicsManager
    ) : TopicsProvider() {
        override fun requestTopics(request: GetTopicsRequest): ListenableFuture<GetTopicsResponse> {
            // A new scope with no parent job is created for each call, so the request's coroutine
            // is tied to no caller lifecycle.
            return CoroutineScope(Dispatchers.Default).async {
                mTopicsManager.getTopics(request)
            }.asListenableFuture()
        }
    }
}
