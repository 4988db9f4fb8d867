package app.threads;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Process;

import java.util.concurrent.Exchanger;
import java.util.concurrent.Executor;

/**
 * Looper thread based Executor implementation.<br>
 */
public class LooperExecutor implements Executor {

    final static private Object lock = new Object();
    /**
     * Per-thread exchanger, bound to the thread that first requested it.
     */
    final static private ThreadLocal exchangerHolder = new ThreadLocal() {
        protected Exchanger initialValue() {
            return new ThreadBoundExchanger();
        }
    };
    private final Looper looper;
    private final Handler handler;
    private final ValueExchanger exchanger = new ValueExchanger();
    private long timeoutMillis = 5000;

    /**
     * Create instance using the specific looper.
     */
    public LooperExecutor(Looper looper) {
        // Null is rejected before a Handler is built on the looper.
        this.looper = requireNonNull(looper);
        this.handler = new Handler(looper);
    }

    /**
     * Create a new LooperExecutor with the specified name
     * 
     * @param name
     * @throws NullPointerException
     */
    public static LooperExecutor create(String name) {
        return createWithPriority(name, Process.THREAD_PRIORITY_DEFAULT);
    }

    /**
     * Create a new LooperExecutor with the specified name and Thread priority
     * 
     * @param name
     * @param priority the thread priority
     * @throws NullPointerException
     */
    public static LooperExecutor createWithPriority(String name, int priority) {

        HandlerThread thread = new HandlerThread(name, priority);
        // getLooper blocks until the started thread has prepared its looper, so the thread must be
        // started first.
        thread.start();
        Looper looper = thread.getLooper();
        return new LooperExecutor(looper);
    }

    private static <T> T requireNonNull(T obj) {
        if (obj == null) {
            throw new NullPointerException();
        }
        return obj;
    }

    public Looper getLooper() {
        return this.looper;
    }

    /**
     * If the current thread is the same as the {@link #getLooper()} thread, it will immediately
     * execute the runnable. Otherwise, it will post it to the message queue.
     * 
     * @param runnable
     */
    public void runOrPost(Runnable runnable) {
        // When already on the looper thread, the runnable runs synchronously, ahead of any
        // messages still queued.
        if (Looper.myLooper() == getLooper())
            runnable.run();
        else
            post(runnable);
    }

    @Override
    public void execute(final Runnable runnable) {
        post(runnable);
    }

    public void post(final Runnable runnable) {
        postDelayed(runnable, 0);
    }

    public void postDelayed(final Runnable runnable, long delayMillis) {
        // A zero or negative delay posts immediately.
        if (delayMillis <= 0)
            handler.post(runnable);
        else
            handler.postDelayed(runnable, delayMillis);
    }


    public void postAndWait(final Runnable runnable) {
        // -1 means no time limit, waiting until the runnable has run.
        postAndWaitTimeout(runnable, -1);
    }

    /**
     * Runs the runnable directly on the looper thread, otherwise posts it and blocks until it
     * has run or the timeout (if &gt; 0) has passed.
     */
    public void postAndWaitTimeout(final Runnable runnable, long timeoutMillis) {
        // Running inline on the looper thread avoids blocking the very thread that would have to
        // execute the posted task.
        if (Looper.myLooper() == getLooper()) {
            runnable.run();
        } else {
            WaitableTask wt = new WaitableTask(runnable);
            wt.postAndWait(handler, timeoutMillis);
        }
    }



}
