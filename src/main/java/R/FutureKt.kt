/*
 * Bridges a coroutine Deferred to a Guava ListenableFuture: CallbackToFutureAdapter supplies a
 * completer, and a completion handler on the Deferred settles it when the Deferred finishes.
 */
package R

import androidx.concurrent.futures.CallbackToFutureAdapter
import com.google.common.util.concurrent.ListenableFuture
import kotlinx.coroutines.Deferred
import java.util.concurrent.CancellationException

public fun Deferred<*>.asListenableFuture(tag: Any? = "Deferred.asListenableFuture"): ListenableFuture<Any?> {
    val future: ListenableFuture<Any?> = CallbackToFutureAdapter.getFuture { completer -> attachCompleter(tag, completer) }
    return future
}

// Forwards the Deferred's outcome to the completer; the returned tag describes the future
private fun Deferred<*>.attachCompleter(tag: Any?, completer: CallbackToFutureAdapter.Completer<Any?>): Any? {
    invokeOnCompletion { e ->
        if (e != null) {
            // On the JVM, coroutine cancellation uses java.util.concurrent.CancellationException,
            // so a cancelled Deferred cancels the future instead of failing it.
            if (e is CancellationException) completer.setCancelled() else completer.setException(e)
        } else {
            completer.set(getCompleted())
        }
    }
    return tag
}
