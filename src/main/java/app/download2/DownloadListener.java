/*
 * Callbacks a DownloadTask fires as its book download starts, progresses, pauses, completes, fails
 * or is deleted.
 */
package app.download2;

public interface DownloadListener {
    void onStart(DownloadTask task);

    void onComplete(DownloadTask task);

    void onFailed(DownloadTask task, Throwable error);

    void onDelete(DownloadTask task);

    void onProgress(DownloadTask task);

    void onPause(DownloadTask task);
}
