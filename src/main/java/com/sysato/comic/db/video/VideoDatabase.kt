/*
 * Declares the Room database that holds video favorites, watch history and two play-record tables,
 * and hands out one shared instance through getInstance. The four abstract DAO getters are filled
 * in by a concrete subclass. The companion keeps hand-written migrations that chain from schema 13
 * up to 19, and Room runs them in order when it opens an older file, so a version-13 file passes
 * through every step. Any version the chain does not reach falls to destructive migration, which
 * drops the tables and their data.
 */
package com.sysato.comic.db.video

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import app.favorite.FavoriteRepository
import app.data.playrecord.AudioFavoriteDao
import app.playrecord.PlayRecordDao
import app.videohistory.HistoryDao

/**
 * Each getter is backed in VideoDatabase_Impl by a lazily built DAO bound to this database.
 */
abstract class VideoDatabase : RoomDatabase() {
    abstract fun getPlayRecordDao(): AudioFavoriteDao
    abstract fun getFavoriteDao(): FavoriteRepository
    abstract fun getEveryPlayRecordDao(): HistoryDao
    abstract fun getHistoryDao(): PlayRecordDao

    companion object {
        @Volatile
        private var instance: VideoDatabase? = null
        /**
         * Guards the build, so two threads that both find instance null still create only one
         * database.
         */
        private val lock = Any()

        /**
         * Creates every_play_record with nullable columns and a column named episode; 18→19 later
         * rebuilds it as NOT NULL and renames that column to episode_id.
         */
        private val migration13To14 = object : Migration(13, 14) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    "CREATE TABLE every_play_record (" +
                            "_id INTEGER PRIMARY KEY," +
                            "video_id INTEGER," +
                            "episode INTEGER" +
                            ");"
                )
            }
        }

        private val migration14To15 = object : Migration(14, 15) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing rows get 0 for operate through the DEFAULT; 18→19 still fills any NULL
                // operate with -1.
                database.execSQL("ALTER TABLE video_info ADD operate INTEGER DEFAULT 0")
            }
        }

        private val migration15To16 = object : Migration(15, 16) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE video_info ADD updated_at INTEGER DEFAULT 0")
            }
        }

        private val migration16To17 = object : Migration(16, 17) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Turns millisecond timestamps into seconds. Only values above 100000000000 are
                // divided, so 1600000000000 becomes 1600000000, while a ten-digit seconds value
                // stays below the threshold and is left as it is.
                database.execSQL("UPDATE video_info SET time_stamp = time_stamp/1000  WHERE time_stamp > 100000000000")
            }
        }

        private val migration17To18 = object : Migration(17, 18) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Both new columns start at 0 on existing rows, and 18→19 copies them into
                // video_history.
                database.execSQL("ALTER TABLE video_cloud ADD episode_id INTEGER DEFAULT 0")
                database.execSQL("ALTER TABLE video_cloud ADD history_status INTEGER DEFAULT 0")
            }
        }

        // Rebuilds every table with NOT NULL columns; video_info becomes video_favorite and video_cloud becomes video_history
        private val migration18To19 = object : Migration(18, 19) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // The new columns take new names: image_url becomes cover, title becomes name,
                // author becomes actor, has_new becomes is_new, time_stamp becomes recent_date and
                // episode_num becomes episode_count.
                database.execSQL(
                    """CREATE TABLE new_video_info (
    id INTEGER PRIMARY KEY NOT NULL,
    cover TEXT NOT NULL,                     
    name TEXT NOT NULL,
    actor TEXT NOT NULL,
    episode_status INTEGER NOT NULL,
    is_new INTEGER NOT NULL,
    recent_date INTEGER NOT NULL,
    episode_count INTEGER NOT NULL,
    updated_at INTEGER NOT NULL,
    operate INTEGER NOT NULL
              )"""
                )
                // INSERT…SELECT matches columns by position, not by the aliases, so the SELECT
                // order must follow the insert column list. IFNULL is needed because every target
                // column is NOT NULL. OR REPLACE keeps only the later row when ids collide; for
                // example, two rows with NULL id both become id 0.
                database.execSQL("""INSERT OR REPLACE INTO new_video_info (id, cover, name, actor, episode_status, is_new, recent_date, episode_count, updated_at, operate)
SELECT
IFNULL(id, 0) id, 
IFNULL(image_url, '') image_url, 
IFNULL(title, '') title, 
IFNULL(author, '') author, 
IFNULL(episode_status, 0) episode_status, 
IFNULL(has_new, 0) has_new, 
IFNULL(time_stamp, 0) time_stamp, 
IFNULL(episode_num, 0) episode_num, 
IFNULL(updated_at, 0) updated_at, 
IFNULL(operate, -1) operate 
FROM video_info""")
                // The old table is dropped before the rename, and the final name video_favorite is
                // what the schema check in VideoDatabase_Impl expects.
                database.execSQL("DROP TABLE video_info")
                database.execSQL("ALTER TABLE new_video_info RENAME TO video_favorite")

                // Built directly under its final name, with the same column names as video_cloud,
                // so the copy below lines up by name as well as by position.
                database.execSQL("""CREATE TABLE video_history (
    comic_id INTEGER PRIMARY KEY NOT NULL,
    video_episode_id INTEGER NOT NULL,
    video_episode_count INTEGER NOT NULL,
    image_url TEXT NOT NULL,
    title TEXT NOT NULL,
    author TEXT NOT NULL,
    episode_index INTEGER NOT NULL,
    episode_title TEXT NOT NULL,
    episode_status INTEGER NOT NULL,
    last_position INTEGER NOT NULL,
    last_path_index INTEGER NOT NULL,
    last_sub_position INTEGER NOT NULL,
    last_play_date INTEGER NOT NULL,
    episode_id INTEGER NOT NULL,
    history_status INTEGER NOT NULL
              )""")
                database.execSQL("""INSERT OR REPLACE INTO video_history (comic_id, video_episode_id, video_episode_count, image_url, title, author, episode_index, episode_title, episode_status, last_position, last_path_index, last_sub_position, last_play_date, episode_id, history_status)
SELECT
IFNULL(comic_id, 0) comic_id, 
IFNULL(video_episode_id, 0) video_episode_id, 
IFNULL(video_episode_count, 0) video_episode_count, 
IFNULL(image_url, '') image_url, 
IFNULL(title, '') title, 
IFNULL(author, '') author, 
IFNULL(episode_index, 0) episode_index, 
IFNULL(episode_title, '') episode_title, 
IFNULL(episode_status, 0) episode_status, 
IFNULL(last_position, 0) last_position, 
IFNULL(last_path_index, 0) last_path_index, 
IFNULL(last_sub_position, 0) last_sub_position, 
IFNULL(last_play_date, 0) last_play_date, 
IFNULL(episode_id, 0) episode_id,
IFNULL(history_status, 0) history_status
FROM video_cloud""")
                // video_cloud is dropped only after its rows are copied into video_history.
                database.execSQL("DROP TABLE video_cloud")

                // _id becomes AUTOINCREMENT and episode becomes episode_id, which matches the
                // every_play_record schema checked on open.
                database.execSQL("""CREATE TABLE new_every_play_record (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    video_id INTEGER NOT NULL,                     
    episode_id INTEGER NOT NULL                     
              )""")
                // A NULL _id becomes 0, and OR REPLACE lets a later row with the same _id
                // overwrite an earlier one.
                database.execSQL("""INSERT OR REPLACE INTO new_every_play_record (_id, video_id, episode_id)
SELECT
IFNULL(_id, 0) _id, 
IFNULL(video_id, 0) video_id, 
IFNULL(episode, 0) episode
FROM every_play_record""")
                // The original table must go first, because the rename would clash with its name.
                database.execSQL("DROP TABLE every_play_record")
                database.execSQL("ALTER TABLE new_every_play_record RENAME TO every_play_record")

                // Same shape as every_play_record, except that play_record keeps the column name
                // episode.
                database.execSQL("""CREATE TABLE new_play_record (
    _id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,
    video_id INTEGER NOT NULL,                     
    episode INTEGER NOT NULL                     
              )""")
                database.execSQL("""INSERT OR REPLACE INTO new_play_record (_id, video_id, episode)
SELECT
IFNULL(_id, 0) _id, 
IFNULL(video_id, 0) video_id, 
IFNULL(episode, 0) episode
FROM play_record""")
                database.execSQL("DROP TABLE play_record")
                database.execSQL("ALTER TABLE new_play_record RENAME TO play_record")
            }
        }

        /**
         * Double-checked locking: the fast path reads instance without the lock, and the second
         * check inside the lock stops a second build.
         */
        fun getInstance(context: Context): VideoDatabase =
            instance ?: synchronized(lock) {
                // Only the first call builds the database; later calls return it and ignore their
                // context.
                instance ?: buildDatabase(context).also { instance = it }
            }

        private fun buildDatabase(context: Context): VideoDatabase {
            // Opens or creates videodata.db and registers the migration chain. With destructive
            // fallback, a file whose version the chain cannot reach is wiped instead of failing to
            // open.
            return Room.databaseBuilder(context, VideoDatabase::class.java, "videodata.db")
                .addMigrations(
                    migration13To14,
                    migration14To15,
                    migration15To16,
                    migration16To17,
                    migration17To18,
                    migration18To19
                )
                .fallbackToDestructiveMigration()
                // The episode lists and the player read the played episodes on the main thread.
                .allowMainThreadQueries()
                .build()
        }
    }
}
