/*
 * Declares the Room history database at schema version 2, holding two entity tables, each reached
 * through its own DAO accessor.
 */
package com.sysato.comic.db.audio.history;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {AudioBookHistory.class, AudioBookEpisodeHistory.class}, version = 2, exportSchema = false)
public abstract class AudioBookHistoryDataBase extends RoomDatabase {
	public abstract AudioBookHistoryDao historyDao();

	public abstract AudioBookEpisodeHistoryDao episodeHistoryDao();
}
