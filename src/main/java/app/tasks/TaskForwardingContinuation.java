/*
 * Copies a finished inner task's outcome onto the ContinuationRunnable's outer source, checking
 * cancellation first, then error, otherwise the result.
 */
package app.tasks;

class TaskForwardingContinuation implements Continuation {
    final ContinuationRunnable runnable;

    TaskForwardingContinuation(ContinuationRunnable runnable) {
        this.runnable = runnable;
    }

    public Void then(Task2 task) {
        if (task.isCancelled()) {
            this.runnable.taskCompletionSource.setCancelled();
        } else if (task.isFaulted()) {
            this.runnable.taskCompletionSource.setError(task.getError());
        } else {
            this.runnable.taskCompletionSource.setResult(task.getResult());
        }
        return null;
    }
}
