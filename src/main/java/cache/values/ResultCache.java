/*
 * Caches an integer status per id in a shared SparseIntArray guarded by one lock, with -2 meaning
 * no entry. fetchCode answers at once from the cache on a hit. On a miss it queues the callback
 * and requests the episode list. It stores the returned auto-subscription status and then hands
 * the resulting code to every queued callback before emptying the queue. getCode, putCode and
 * clearCodes use the same lock that the response handler takes through getLock.
 */
package cache.values;

import android.util.SparseIntArray;

import app.comic.PurchaseRequests;

import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import purchase.AutoSubscriptionResult;

public abstract class ResultCache {
    /**
     * Maps each id to the last status stored for it; every read and write takes lock.
     */
    private static SparseIntArray resultCodes = new SparseIntArray();
    private static final Object lock = new Object();
    /**
     * Holds the callbacks waiting for a response; each response delivers to, then clears,
     * everything queued so far, whichever fetch queued it.
     */
    static List pendingCallbacks = new ArrayList();

    public static void fetchCode(final int id, final CodeCallback codeCallback) {
        int code = getCode(id);
        // Every miss starts its own request, so two misses for one id send two requests; the first
        // response drains both callbacks and the second finds the queue empty.
        if (code == -2) {
            synchronized (getLock()) {
                pendingCallbacks.add(codeCallback);
            }
            PurchaseRequests.requestEpisodeList(id, new ResponseCallback() {
                @Override // com.bravovio.web.ResponseCallback
                public void onResponse(WebResponse webResponse) {
                    AutoSubscriptionResult autoSubscriptionResult;
                    AutoSubscriptionResult.AutoSubscriptionData autoSubscriptionData;
                    Object obj = webResponse.result;
                    if (obj != null && (autoSubscriptionResult = (AutoSubscriptionResult) obj) != null && autoSubscriptionResult.isSuccess() && (autoSubscriptionData = autoSubscriptionResult.data) != null) {
                        ResultCache.putCode(id, autoSubscriptionData.autoSubscriptionStatus);
                    }
                    // Reads the cache instead of the response, so a code stored meanwhile still
                    // reaches the callbacks, and with no entry they get 0. E.g. id 7 answering
                    // with status 1 delivers 1, while a failed request for id 7 delivers 0 and
                    // caches nothing, so the next fetch asks again.
                    int code2 = ResultCache.getCode(id);
                    if (code2 == -2) {
                        code2 = 0;
                    }
                    // Callbacks run while the lock is held; null callbacks queued by fetchCode are
                    // skipped here.
                    synchronized (ResultCache.getLock()) {
                        Iterator it = ResultCache.pendingCallbacks.iterator();
                        while (it.hasNext()) {
                            CodeCallback codeCallback2 = (CodeCallback) it.next();
                            if (codeCallback2 != null) {
                                codeCallback2.onCode(code2);
                            }
                        }
                        ResultCache.pendingCallbacks.clear();
                    }
                }
            });
            return;
        }
        // A cache hit delivers the code on the caller's thread with no request.
        if (codeCallback != null) {
            codeCallback.onCode(code);
        }
    }

    // Returns -2 when no code is cached for the id
    public static int getCode(int id) {
        int code;
        synchronized (lock) {
            code = resultCodes.get(id, -2);
        }
        return code;
    }

    static Object getLock() {
        return lock;
    }

    /**
     * After this every id misses, so the next fetchCode for any id goes back to the network.
     */
    public static void clearCodes() {
        synchronized (lock) {
            resultCodes.clear();
        }
    }

    public static void putCode(int id, int code) {
        synchronized (lock) {
            resultCodes.put(id, code);
        }
    }

    public interface CodeCallback {
        void onCode(int code);
    }
}
