/*
 * Runs a continuation that returns a task and completes the outer source only when that returned
 * task finishes, carrying over its result, error or cancellation.
 */
package app.tasks;

import java.util.concurrent.CancellationException;

final class ContinuationRunnable implements Runnable {
    final TaskCompletionSource taskCompletionSource;
    final Continuation continuation;
    final Task2 task;

    ContinuationRunnable(CancellationToken ct, TaskCompletionSource tcs, Continuation continuation, Task2 task) {
        this.taskCompletionSource = tcs;
        this.continuation = continuation;
        this.task = task;
    }

    public void run() {
        try {
            // A return value that is not a Task2 throws ClassCastException here, which the last
            // catch turns into an error on the outer task.
            Task2 then = (Task2) this.continuation.then(this.task);
            if (then == null) {
                // A null task is not waited on; the outer task completes at once with a null
                // result.
                this.taskCompletionSource.setResult(null);
            } else {
                // The forwarding continuation runs on the depth-limited executor once the inner
                // task completes and copies its state outward.
                then.continueWith(new TaskForwardingContinuation(this));
            }
        } catch (CancellationException e) {
            this.taskCompletionSource.setCancelled();
        } catch (Exception e2) {
            this.taskCompletionSource.setError(e2);
        }
    }
}
