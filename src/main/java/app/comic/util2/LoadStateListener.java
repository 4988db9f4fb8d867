/*
 * Callbacks for the start, success and failure of a load.
 */
package app.comic.util2;

public interface LoadStateListener {
    void onLoadStart();

    void onLoadSuccess();

    void onLoadFailed();
}
