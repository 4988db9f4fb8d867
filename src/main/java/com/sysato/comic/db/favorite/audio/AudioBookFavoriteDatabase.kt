/*
 * Provides one shared instance of the audio-book favorites database, built on first request under
 * double-checked locking. Version 1 files are upgraded to version 2 by rebuilding the favorites
 * table.
 */
package com.sysato.comic.db.favorite.audio

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class AudioBookFavoriteDatabase : RoomDatabase() {
    abstract fun audioBookFavoriteDao(): AudioBookFavoriteDao

    companion object {

        @Volatile
        private var INSTANCE: AudioBookFavoriteDatabase? = null
        private val MIGRATION_1_2: Migration1To2 = Migration1To2()
        private val LOCK = Any()

        private fun buildDatabase(context: Context): AudioBookFavoriteDatabase {
            return Room.databaseBuilder(context, AudioBookFavoriteDatabase::class.java, "audio_book_favorite.db")
                .addMigrations(MIGRATION_1_2)
                .allowMainThreadQueries()
                .build()
        }

        fun getDatabase(context: Context): AudioBookFavoriteDatabase {
            // The unlocked read returns quickly once the instance is set; the second read under
            // LOCK stops two threads from each building a database.
            return INSTANCE ?: synchronized(LOCK) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
        }
    }

    class Migration1To2 : Migration(1, 2) {
        override fun migrate(database: SupportSQLiteDatabase) {
            // The table is rebuilt in four steps: create the new table, copy the rows, drop the
            // old table and rename the new one, so every old row keeps its id.
            database.execSQL("CREATE TABLE new_audio_book_favorite (\n    id INTEGER PRIMARY KEY NOT NULL,\n    cover TEXT NOT NULL,                     \n    name TEXT NOT NULL,\n    actor TEXT NOT NULL,\n    episode_status INTEGER NOT NULL,\n    is_new INTEGER NOT NULL,\n    recent_date INTEGER NOT NULL,\n    episode_count INTEGER NOT NULL,\n    updated_at INTEGER NOT NULL,\n    operate INTEGER NOT NULL\n              )")
            // Columns map by position, not by alias, so the old author, status, recent_data and
            // update_time fill actor, episode_status, recent_date and updated_at. NULLs get
            // defaults, and a missing operate becomes -1, the same mark markRemoved writes.
            database.execSQL("INSERT INTO new_audio_book_favorite (id, cover, name, actor, episode_status, is_new, recent_date, episode_count, updated_at, operate)\nSELECT\nIFNULL(id, 0) id, \nIFNULL(cover, '') cover, \nIFNULL(name, '') name, \nIFNULL(author, '') author, \nIFNULL(status, 0) status, \nIFNULL(is_new, 0) is_new, \nIFNULL(recent_data, 0) recent_data, \nIFNULL(episode_count, 0) episode_count, \nIFNULL(update_time, 0) update_time, \nIFNULL(operate, -1) operate \nFROM audio_book_favorite")
            database.execSQL("DROP TABLE audio_book_favorite")
            database.execSQL("ALTER TABLE new_audio_book_favorite RENAME TO audio_book_favorite")
        }
    }
}
