package com.bravovio.download;

import android.content.Context;

import androidx.work.WorkManager;

/**
 * The downloads of this library, by the tag their notification carries. A download runs as work
 * of the app's WorkManager under that tag, so cancelling the tag stops it.
 */
public final class DownloadTaskManager {

    private static volatile DownloadTaskManager instance;

    private final Context context;

    private DownloadTaskManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static DownloadTaskManager getInstance(Context context) {
        if (instance == null) {
            synchronized (DownloadTaskManager.class) {
                if (instance == null) {
                    instance = new DownloadTaskManager(context);
                }
            }
        }
        return instance;
    }

    public void cancel(String tag) {
        WorkManager.getInstance(context).cancelAllWorkByTag(tag);
    }
}
