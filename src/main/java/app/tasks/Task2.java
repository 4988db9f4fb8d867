/*
 * Implements a one-shot asynchronous result that ends exactly once as a result, an error or a
 * cancellation. Producers complete it through TaskCompletionSource, which calls the
 * package-private trySet methods; consumers chain work with continueWith, whose continuation's
 * return value becomes the next task's result, or continueWithTask, whose continuation returns a
 * task that the next task waits on. Callbacks added before completion are queued and run by the
 * completing thread; callbacks added afterwards are scheduled at once. All fields are read and
 * written under one lock object, and continueWith and continueWithTask run on the depth-limited
 * executor unless an executor is passed.
 */
package app.tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;

public class Task2 {
    public static final ExecutorService BACKGROUND_EXECUTOR = TaskExecutors.getCachedExecutor();
    /**
     * Continuations run inline on the completing thread through this executor until nesting gets
     * deep, then move to the background pool.
     */
    private static final Executor DEPTH_LIMITED_EXECUTOR = TaskExecutors.getSequentialExecutor();
    public static final Executor UI_EXECUTOR = AndroidExecutors.uiExecutor();
    private static Task2 NULL_RESULT_TASK = new Task2(null);
    /**
     * Boolean.valueOf yields an object, so the Object constructor is chosen and these tasks
     * complete with a result.
     */
    private static Task2 TRUE_RESULT_TASK = new Task2(Boolean.valueOf(true));
    private static Task2 FALSE_RESULT_TASK = new Task2(Boolean.valueOf(false));
    /**
     * A primitive true picks the boolean constructor instead, so this task is cancelled rather
     * than holding true.
     */
    private static Task2 CANCELLED_TASK = new Task2(true);
    private boolean cancelled;
    private boolean completed;
    /**
     * Callbacks waiting for completion; set to null after they run, which is safe because
     * registration first checks completed under the lock.
     */
    private List continuations;
    private Exception error;
    /**
     * Becomes true once getError, or isFaulted through it, returns a non-null error; cleared
     * whenever an error is set.
     */
    private boolean errorObserved;
    /**
     * Guards every field and the completion check; Java monitors are reentrant, so the nested
     * synchronized calls inside it cannot deadlock.
     */
    private final Object lock;
    private UnobservedErrorNotifier unobservedErrorNotifier;
    private Object result;

    public interface UnobservedExceptionHandler {
    }

    /**
     * Creates a pending task; TaskCompletionSource is the shown caller that completes it.
     */
    Task2() {
        this.lock = new Object();
        this.continuations = new ArrayList();
    }

    private Task2(Object result) {
        this.lock = new Object();
        this.continuations = new ArrayList();
        trySetResult(result);
    }

    private Task2(boolean cancelled) {
        this.lock = new Object();
        this.continuations = new ArrayList();
        if (cancelled) {
            trySetCancelled();
        } else {
            trySetResult(null);
        }
    }

    public static Task2 callAsync(Callable callable, Executor executor) {
        return callAsyncWithToken(callable, executor, null);
    }

    /**
     * The task is returned before the callable runs; if execute itself throws, for example on
     * rejection, the task fails with an ExecutorException wrapping that exception.
     */
    public static Task2 callAsyncWithToken(final Callable callable, Executor executor, CancellationToken ct) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        try {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        // A CancellationException from the callable marks the task cancelled, any
                        // other Exception becomes its error, otherwise the returned value is its
                        // result.
                        tcs.setResult(callable.call());
                    } catch (CancellationException e) {
                        tcs.setCancelled();
                    } catch (Exception e2) {
                        tcs.setError(e2);
                    }
                }
            });
        } catch (Exception e) {
            tcs.setError(new ExecutorException(e));
        }
        return tcs.getTask();
    }

    /**
     * Used by continueWithTask: the continuation must return a Task2, and the outer task takes
     * that task's outcome.
     */
    private static void scheduleContinuationTask(TaskCompletionSource tcs, Continuation continuation, Task2 task, Executor executor, CancellationToken ct) {
        try {
            executor.execute(new ContinuationRunnable(ct, tcs, continuation, task));
        } catch (Exception e) {
            tcs.setError(new ExecutorException(e));
        }
    }

    /**
     * Used by continueWith: whatever the continuation returns becomes the outer task's result
     * directly.
     */
    private static void scheduleContinuation(final TaskCompletionSource tcs, final Continuation continuation, final Task2 task, Executor executor, CancellationToken ct) {
        try {
            executor.execute(new Runnable() {
                public void run() {
                    try {
                        tcs.setResult(continuation.then(task));
                    } catch (CancellationException e) {
                        tcs.setCancelled();
                    } catch (Exception e2) {
                        tcs.setError(e2);
                    }
                }
            });
        } catch (Exception e) {
            tcs.setError(new ExecutorException(e));
        }
    }

    public static Task2 forError(Exception error) {
        TaskCompletionSource tcs = new TaskCompletionSource();
        tcs.setError(error);
        return tcs.getTask();
    }

    /**
     * Null and Boolean values return shared completed instances, so repeated calls give the same
     * object; any other value gets a new completed task.
     */
    public static Task2 forResult(Object value) {
        if (value == null) {
            return NULL_RESULT_TASK;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? TRUE_RESULT_TASK : FALSE_RESULT_TASK;
        } else {
            TaskCompletionSource tcs = new TaskCompletionSource();
            tcs.setResult(value);
            return tcs.getTask();
        }
    }

    public static UnobservedExceptionHandler getUnobservedExceptionHandler() {
        return null;
    }

    /**
     * Called only from the trySet methods with the lock held, after the outcome fields are set;
     * each queued wrapper only schedules the user continuation, and a throw from one stops the
     * loop and leaves the list in place.
     */
    private void runContinuations() {
        synchronized (this.lock) {
            for (Continuation then : (List<Continuation>) this.continuations) {
                try {
                    then.then(this);
                } catch (RuntimeException e) {
                    throw e;
                } catch (Exception e2) {
                    throw new RuntimeException(e2);
                }
            }
            this.continuations = null;
        }
    }

    public Task2 continueWith(Continuation continuation) {
        return continueWithExecutor(continuation, DEPTH_LIMITED_EXECUTOR, null);
    }

    /**
     * Checking completion and queueing happen under one lock, so a racing completion either runs
     * the queued wrapper or this call sees completed and schedules directly, never both and never
     * neither.
     */
    public Task2 continueWithExecutor(final Continuation continuation, final Executor executor, final CancellationToken ct) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        boolean completed;
        synchronized (this.lock) {
            completed = isCompleted();
            if (!completed) {
                this.continuations.add(new Continuation() {
                    public Void then(Task2 task) {
                        scheduleContinuation(tcs, continuation, task, executor, null);
                        return null;
                    }
                });
            }
        }
        if (completed) {
            // Scheduled outside the lock so an inline executor does not run the continuation while
            // this task's lock is held.
            scheduleContinuation(tcs, continuation, this, executor, ct);
        }
        return tcs.getTask();
    }

    public Task2 continueWithTask(final Continuation continuation) {
        return continueWithTaskExecutor(continuation, DEPTH_LIMITED_EXECUTOR, null);
    }

    /**
     * Like continueWithExecutor, except the outer task completes only when the task returned by
     * the continuation does.
     */
    public Task2 continueWithTaskExecutor(final Continuation continuation, final Executor executor, final CancellationToken ct) {
        final TaskCompletionSource tcs = new TaskCompletionSource();
        boolean completed;
        synchronized (this.lock) {
            completed = isCompleted();
            if (!completed) {
                this.continuations.add(new Continuation() {
                    public Void then(Task2 task) {
                        scheduleContinuationTask(tcs, continuation, task, executor, null);
                        return null;
                    }
                });
            }
        }
        if (completed) {
            scheduleContinuationTask(tcs, continuation, this, executor, ct);
        }
        return tcs.getTask();
    }

    /**
     * Reading a non-null error records it as observed.
     */
    public Exception getError() {
        Exception exception;
        synchronized (this.lock) {
            if (this.error != null) {
                this.errorObserved = true;
            }
            exception = this.error;
        }
        return exception;
    }

    /**
     * Stays null while pending, after an error and after cancellation.
     */
    public Object getResult() {
        Object obj;
        synchronized (this.lock) {
            obj = this.result;
        }
        return obj;
    }

    public boolean isCancelled() {
        boolean z;
        synchronized (this.lock) {
            z = this.cancelled;
        }
        return z;
    }

    public boolean isCompleted() {
        boolean z;
        synchronized (this.lock) {
            z = this.completed;
        }
        return z;
    }

    public boolean isFaulted() {
        boolean z;
        synchronized (this.lock) {
            // Goes through getError, so checking for a fault also marks the error as observed.
            z = getError() != null;
        }
        return z;
    }

    boolean trySetCancelled() {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            // The outcome is recorded before continuations run, so each continuation sees this
            // task as finished; later trySet calls return false.
            this.completed = true;
            this.cancelled = true;
            this.lock.notifyAll();
            runContinuations();
            return true;
        }
    }

    boolean trySetError(Exception error) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.error = error;
            // Cleared before continuations run, so only reads made during or after them count as
            // observing this error.
            this.errorObserved = false;
            this.lock.notifyAll();
            runContinuations();
            if (!this.errorObserved) {
                getUnobservedExceptionHandler();
            }
            return true;
        }
    }

    boolean trySetResult(Object result) {
        synchronized (this.lock) {
            if (this.completed) {
                return false;
            }
            this.completed = true;
            this.result = result;
            this.lock.notifyAll();
            runContinuations();
            return true;
        }
    }
}
