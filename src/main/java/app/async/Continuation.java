/*
 * Contract offering a coroutine context, a cancellation hook taking a Waiter, and plain or keyed
 * resumption.
 */
package app.async;

import app.coroutine.Waiter;

import kotlin.coroutines.CoroutineContext;

public interface Continuation {
    CoroutineContext getContext();

    void invokeOnCancellation(Waiter waiter);

    void resume(Object value);

    boolean tryResume(Object key, Object value);
}
