package app.timeout

import E8.CoroutineScope
import E8.Job
import E8.MainScope
import E8.b1_2
import E8.c0_2
import E8.ensureActive
import E8.isActive
import E8.launch
import E8.plus
import E8.withContext
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/**
 * A wrapper for a coroutine that tracks its result and handles automatic cleanup tasks.
 *
 * @property scope The coroutine scope in which the coroutine is running.
 * @property job The job created to manage the coroutine.
 */
class TimedCoroutine(
    private val scope: CoroutineScope,
    context: CoroutineContext,
    block: suspend CoroutineScope.() -> Unit,
) {

    companion object {
        private val DefaultScope = MainScope()

        /**
         * Creates a TimedCoroutine with a custom scope.
         *
         * @param scope The coroutine scope to use.
         * @param block The block of code to execute in the coroutine.
         * @return A new TimedCoroutine instance.
         */
        fun create4(
            scope: CoroutineScope,
            context: CoroutineContext,
            block: suspend CoroutineScope.() -> Unit,
        ): TimedCoroutine {
            return TimedCoroutine(scope, context, block)
        }
    }

    /**
     * Declared before job, so these initializers have run before the coroutine is launched.
     */
    private var handler: ContextBlock? = null
    private var exceptionHandler: ContextBlock? = null
    private var timeoutMillis: Long? = null
    /**
     * The coroutine is launched during construction.
     */
    private val job = launchJob(context, block)

    private fun launchJob(
        context: CoroutineContext,
        block: suspend CoroutineScope.() -> Unit,
    ): Job {
        // Ensure that the job completes the cleanup task
        return (scope + c0_2.c()).launch {
            try {
                prepare()
                ensureActive()
                // A null timeout becomes 0, so the block then runs with no time limit.
                val actualTimeout = timeoutMillis ?: 0L
                // The block runs in the scope's context plus the given context; for matching keys,
                // entries from the given context replace the scope's.
                val result = withContext(getScope().coroutineContext + context) {
                    // Only a positive timeout goes through b1_2.c; zero and negative values run
                    // the block directly.
                    if (actualTimeout > 0L) {
                        b1_2.c(actualTimeout) {
                            block()
                        }
                    } else {
                        block()
                    }
                }
                // Stops before the handler if the job was cancelled while the block ran; the
                // thrown CancellationException goes to the catch below.
                ensureActive()
                handler?.let { handle ->
                    if (isActive) {
                        // A null context runs the handler in this coroutine without switching
                        // context.
                        if (handle.context == null) {
                            handle.block(this, result)
                        } else {
                            withContext(coroutineContext + handle.context) {
                                handle.block(this, result)
                            }
                        }
                    }
                }
            } catch (e: Throwable) {
                // Handle cancellation
                if (e is CancellationException && e !is TimeoutCancellationException && isCancelled()) {
                    cancel()
                }
                // Runs for every throwable, including cancellation, and before the exception
                // handler.
                notifyCompleted()
                // Handle exception
                exceptionHandler?.let { handle ->
                    if (isActive) {
                        if (handle.context == null) {
                            handle.block(this, e)
                        } else {
                            withContext(coroutineContext + handle.context) {
                                handle.block(this, e)
                            }
                        }
                    }
                }
            } finally {
                // Runs after success, failure and cancellation alike.
                cleanup()
            }
        }
    }

    private inner class ContextBlock(
        val context: CoroutineContext?,
        val block: suspend CoroutineScope.(Any?) -> Unit,
    )

    private fun prepare() {
        // Nothing to do
    }

    private fun notifyCompleted() {
        // Nothing to do
    }

    private fun cleanup() {
        // Nothing to do
    }

    /**
     * Cancel the coroutine.
     *
     * @param cause The cause of the cancellation. Defaults to a new TimeoutCancellationException.
     */
    fun cancel(cause: TimeoutCancellationException = TimeoutCancellationException()) {
        // A second call keeps the first cause.
        if (!job.isCancelled) {
            job.cancel(cause)
        }
    }

    /**
     * Getter for the scope.
     */
    fun getScope(): CoroutineScope {
        return this.scope
    }

    /**
     * Checks if the coroutine is cancelled.
     *
     * @return `true` if cancelled, `false` otherwise.
     */
    fun isCancelled(): Boolean {
        return job.isCancelled
    }

    /**
     * Configures the TimedCoroutine with a handler.
     * The handler will be executed with the result after the block completes successfully.
     *
     * @param handle The handler to be executed.
     * @return The TimedCoroutine instance.
     */
    fun withHandler(
        context: CoroutineContext? = null,
        handle: suspend CoroutineScope.(Any?) -> Unit,
    ): TimedCoroutine {
        // Replaces any earlier handler, so only the last one is run; returns this for chaining.
        handler = ContextBlock(context, handle)
        return this
    }
}
