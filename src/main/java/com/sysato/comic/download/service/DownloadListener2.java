/*
 * Callbacks a DownloadTask2 fires to report start, progress, error, completion, cancel and pause,
 * each receiving the task so its state can be read.
 */
package com.sysato.comic.download.service;

public interface DownloadListener2 {

    public void onStart(DownloadTask2 task);

    public void onError(DownloadTask2 task, Throwable ex);
    
    public void onProgress(DownloadTask2 task);
    
    public void onComplete(DownloadTask2 task);
    
    public void onCancel(DownloadTask2 task);

    public void onPause(DownloadTask2 task);

}
