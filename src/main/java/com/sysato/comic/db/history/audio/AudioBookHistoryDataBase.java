/*
 * Abstract Room database exposing two DAOs: getChapterHistoryDao returns an AudioBookHistoryDao
 * and getBookHistoryDao returns an AudioBookTaskDao.
 */
package com.sysato.comic.db.history.audio;

import androidx.room.RoomDatabase;
import audio.history.AudioBookHistoryDao;
import audio.history.AudioBookTaskDao;

public abstract class AudioBookHistoryDataBase extends RoomDatabase {

    public abstract AudioBookHistoryDao getChapterHistoryDao();

    public abstract AudioBookTaskDao getBookHistoryDao();

}
