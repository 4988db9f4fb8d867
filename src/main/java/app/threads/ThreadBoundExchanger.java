/*
 * Exchanger tied to the thread that constructed it: any exchange call, with or without a timeout,
 * from another thread fails with a RuntimeException, while calls from the owner thread pass
 * straight to the standard Exchanger.
 */
package app.threads;

import java.util.concurrent.Exchanger;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ThreadBoundExchanger extends Exchanger {

    /**
     * Captured at construction, so whichever thread creates the instance becomes its owner.
     */
    private final long ownerThreadId;
    private final String ownerThreadName;

    public ThreadBoundExchanger() {
        ownerThreadId = Thread.currentThread().getId();
        ownerThreadName = Thread.currentThread().getName();
    }

    @Override
    public Object exchange(Object x) throws InterruptedException {
        final long currThreadId = Thread.currentThread().getId();
        // Ownership is checked by thread id; the message carries the caller's id and the owner's
        // name.
        if (currThreadId != ownerThreadId) {
            throw new RuntimeException("you must call exchange in the thread id:"
                    + currThreadId + " thread name:" + ownerThreadName);
        }
        return super.exchange(x);
    }

    @Override
    public Object exchange(Object x, long timeout, TimeUnit u) throws InterruptedException, TimeoutException {
        final long currThreadId = Thread.currentThread().getId();
        // The same ownership check as the untimed form, applied before the timeout is honoured.
        if (currThreadId != ownerThreadId) {
            throw new RuntimeException("you must call exchange in the thread id:"
                    + currThreadId + " thread name:" + ownerThreadName);
        }
        return super.exchange(x, timeout, u);
    }


}
