/*
 * Declares the Room database for audio-book favorites at schema version 1, with one entity table
 * and one DAO accessor.
 */
package com.sysato.comic.db.audio.favorite;

import androidx.room.Database;
import androidx.room.RoomDatabase;

@Database(entities = {AudioBookFavorite.class}, version = 1, exportSchema = false)
public abstract class AudioBookFavoriteDatabase extends RoomDatabase {
	public abstract AudioBookFavoriteDao favoriteDao();
}
