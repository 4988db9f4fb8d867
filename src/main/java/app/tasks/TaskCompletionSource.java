/*
 * Gives the producing side control of one Task2: it creates a pending task, hands it out through
 * getTask, and completes it once. The set methods throw IllegalStateException when the task has
 * already finished; the trySet methods report that by returning false instead.
 */
package app.tasks;

public class TaskCompletionSource {
    private final Task2 task;

    public TaskCompletionSource() {
        this.task = new Task2();
    }

    public Task2 getTask() {
        return this.task;
    }

    public void setCancelled() {
        if (!trySetCancelled()) {
            throw new IllegalStateException("Cannot cancel a completed task.");
        }
    }

    public void setError(Exception error) {
        if (!trySetError(error)) {
            throw new IllegalStateException("Cannot set the error on a completed task.");
        }
    }

    public void setResult(Object result) {
        if (!trySetResult(result)) {
            throw new IllegalStateException("Cannot set the result of a completed task.");
        }
    }

    public boolean trySetCancelled() {
        return this.task.trySetCancelled();
    }

    public boolean trySetError(Exception error) {
        return this.task.trySetError(error);
    }

    public boolean trySetResult(Object result) {
        return this.task.trySetResult(result);
    }
}
