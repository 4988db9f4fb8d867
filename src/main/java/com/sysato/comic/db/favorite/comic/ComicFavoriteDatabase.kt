/*
 * Provides one shared Room database for the comic_favorite table and brings older files up to the
 * current schema. getDatabase builds the database on its first call and returns the same instance
 * after that. buildDatabase registers six hand-written migrations, which Room runs one after
 * another from the stored version. hasColumn lets the 5→6 step skip a column that already exists.
 * If no chain of migrations reaches the current version, Room drops the table and recreates it
 * instead.
 */
package com.sysato.comic.db.favorite.comic

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class ComicFavoriteDatabase : RoomDatabase() {
    abstract fun getComicFavoriteDao(): FavoriteComicDao

    companion object {

        @Volatile private var instance: ComicFavoriteDatabase? = null

        private val lock = Any()

        fun getDatabase(context: Context): ComicFavoriteDatabase {
            return instance ?: synchronized(lock) {
                // Checked again under the lock so that two threads that both saw null do not build
                // two databases.
                instance ?: buildDatabase(context).also { instance = it }
            }
        }

        private val MIGRATION_1_2 = object : Migration(1, 2) {
            // The body is empty but the step is still needed, because without a 1→2 step Room
            // finds no path and falls back to recreating the table.
            override fun migrate(database: SupportSQLiteDatabase) {
                // Schema unchanged from version 1 to 2.
            }
        }

        private val MIGRATION_2_3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // SQLite fills the new column with 0 for rows that already exist.
                database.execSQL("ALTER TABLE comic_favorite ADD operate INTEGER DEFAULT 0")
            }
        }

        private val MIGRATION_3_4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE comic_favorite ADD updated_at INTEGER DEFAULT 0")
            }
        }

        private val MIGRATION_4_5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Integer division with a threshold, for example 1700000000000 becomes 1700000000.
                // A value that is already below 100000000000 is left alone, so running this again
                // does not shrink it further.
                database.execSQL("UPDATE comic_favorite SET recent_date = recent_date/1000  WHERE recent_date > 100000000000")
            }
        }

        private val MIGRATION_5_6 = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // ALTER TABLE ADD fails on a column that already exists, so the column is added
                // only when the probe reports it missing.
                if (!hasColumn(database, "comic_favorite", "operate")) {
                    database.execSQL("ALTER TABLE comic_favorite ADD operate INTEGER DEFAULT 0")
                }
            }
        }

        // Rebuilds the table so that every column is NOT NULL, copying rows with defaults for nulls.
        private val MIGRATION_6_7 = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Column names, types, NOT NULL flags and the id primary key must match what
                // onValidateSchema expects, or opening the database after this step fails
                // validation.
                database.execSQL(
                    """CREATE TABLE new_comic_favorite (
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

                // IFNULL keeps the copy from violating the new NOT NULL constraints. Null text
                // becomes '', and null integers become 0, except operate, which becomes -1.
                database.execSQL(
                    """INSERT INTO new_comic_favorite (id, cover, name, actor, episode_status, is_new, recent_date, episode_count, updated_at, operate)
SELECT
IFNULL(id, 0) id, 
IFNULL(cover, '') cover, 
IFNULL(name, '') name, 
IFNULL(actor, '') actor, 
IFNULL(episode_status, 0) episode_status, 
IFNULL(is_new, 0) is_new, 
IFNULL(recent_date, 0) recent_date, 
IFNULL(episode_count, 0) episode_count, 
IFNULL(updated_at, 0) updated_at, 
IFNULL(operate, -1) operate 
FROM comic_favorite"""
                )

                // The old table is dropped first so that its name is free for the rename below.
                database.execSQL("DROP TABLE comic_favorite")
                database.execSQL("ALTER TABLE new_comic_favorite RENAME TO comic_favorite")
            }
        }

        private fun buildDatabase(context: Context): ComicFavoriteDatabase {
            return Room.databaseBuilder(
                context,
                ComicFavoriteDatabase::class.java,
                "comic_favorite.db"
            ).addMigrations(
                    MIGRATION_1_2,
                    MIGRATION_2_3,
                    MIGRATION_3_4,
                    MIGRATION_4_5,
                    MIGRATION_5_6,
                    MIGRATION_6_7
                )
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()
        }

        // Probes the table with an empty query; any failure counts as a missing column.
        private fun hasColumn(db: SupportSQLiteDatabase, tableName: String, columnName: String): Boolean {
            val cursor = try {
                // LIMIT 0 returns no rows, but the cursor still carries the table's column names.
                // If the table itself is missing, the query throws and the method returns false.
                db.query("SELECT * FROM $tableName LIMIT 0")
            } catch (e: Exception) {
                return false
            }
            return try {
                // use closes the cursor even when the lookup throws.
                cursor.use {
                    it.getColumnIndex(columnName) != -1
                }
            } catch (e: Exception) {
                false
            }
        }
    }
}
