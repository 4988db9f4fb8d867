/*
 * Callbacks through which an audio download task reports start, progress, success, failure, pause
 * and user cancel to its owner.
 */
package app.download2;

public interface DownloadTaskListener {
    void onError(AudioDownloadTask audioDownloadTask,Throwable error);

    void onCancel(AudioDownloadTask audioDownloadTask);

    void onProgress(AudioDownloadTask audioDownloadTask);

    void onPaused(AudioDownloadTask audioDownloadTask);

    void onSuccess(AudioDownloadTask audioDownloadTask);

    void onStart(AudioDownloadTask audioDownloadTask);
}
