/*
 * Receives notice that a download was cancelled or has finished.
 */
package comic.detail.callbacks;

public interface DownloadListener {
    void onCancel();

    void onFinish();
}
