/*
 * Callbacks through which one episode download task reports its start, progress and each way it
 * ends.
 */
package app.download2;

public interface DownloadListener2 {
    void onStart(EpisodeDownloadTask task);

    void onSuccess(EpisodeDownloadTask task);

    void onProgress(EpisodeDownloadTask task);

    void onError(EpisodeDownloadTask task, Throwable error);

    void onCancelled(EpisodeDownloadTask task);

    void onAborted(EpisodeDownloadTask task);
}
