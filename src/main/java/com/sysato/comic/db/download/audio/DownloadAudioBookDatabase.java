/*
 * Opens download_audio_book.db once per process and hands out its DAO; Room supplies the getDao
 * implementation.
 */
package com.sysato.comic.db.download.audio;

import android.content.Context;

import androidx.room.Room;
import androidx.room.RoomDatabase;

/** Room database download_audio_book.db: the downloaded audio-book chapters. */
public abstract class DownloadAudioBookDatabase extends RoomDatabase {
    private static volatile DownloadAudioBookDatabase instance;

    protected abstract downloadaudio.DownloadAudioBookDao getDao();

    static DownloadAudioBookDatabase getInstance(Context context) {
        // Double-checked: the volatile field lets later calls skip the lock, and the second check
        // stops two threads from both building. Only the first call's context is used.
        if (instance == null) {
            synchronized (DownloadAudioBookDatabase.class) {
                if (instance == null) {
                    instance = Room.databaseBuilder(context, DownloadAudioBookDatabase.class, "download_audio_book.db")
                            .allowMainThreadQueries()
                            .build();
                }
            }
        }
        return instance;
    }
}
