/*
 * Listener that receives a URL, a success flag and a message through one onResult call.
 */
package comic.callbacks;

public interface StatusListener {
    void onResult(String url, boolean success, String message);
}
