package com.sysato.comic.logics;

import android.content.Context;

import app.dormenix.DormeNixSync;
import app.dormenix.FavoriteSyncTask;

/**
 * The background refresh of ComicService: favorites and reading history are synced with the
 * server.
 */
public final class DataRefresher {

    private DataRefresher() {
    }

    /** Syncs the favorites with the cloud. */
    public static void refreshAll() {
        FavoriteSyncTask.INSTANCE.requestSync(null, false);
    }

    /** Syncs the reading history with the cloud. */
    public static void refresh(Context context) {
        DormeNixSync.startSync();
    }
}
