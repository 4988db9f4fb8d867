/*
 * Callback that reports a method name, a success flag and a message through one onResult call.
 */
package comic.callbacks;

public interface StatusCallback {
    void onResult(String method, boolean status, String message);
}
