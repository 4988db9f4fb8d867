/*
 * Provides one shared Room database for favorited books in the file book_favorite.db and upgrades
 * older files to the current schema. getDatabase returns the cached instance, or builds it under a
 * lock on the first call. buildDatabase registers four migrations, which Room chains from the
 * file's stored version; for example, a version 2 file runs 2→3, then 3→4, then 4→5. Callers reach
 * the table only through bookFavoriteDao.
 */
package com.sysato.comic.db.favorite.book

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

abstract class BookFavoriteDatabase : RoomDatabase() {

    /**
     * Gives access to book_favorite; the concrete subclass creates this object once, on first use.
     */
    abstract fun bookFavoriteDao(): FavoriteBookRepository

    companion object DatabaseProvider {

        /**
         * Volatile, so a thread that reads this outside the lock sees an instance another thread
         * has fully published.
         */
        @Volatile
        private var INSTANCE: BookFavoriteDatabase? = null
        /**
         * Private monitor held while building, so only one thread at a time can create the
         * database.
         */
        private val lock = Any()

        /**
         * Existing rows get operate = 0; the column stays nullable until 4→5 rebuilds the table.
         */
        private val MIGRATION1To2 = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE book_favorite ADD operate INTEGER DEFAULT 0")
            }

        }
        /**
         * Existing rows get updated_at = 0, again nullable until 4→5.
         */
        private val MIGRATION2To3 = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE book_favorite ADD updated_at INTEGER DEFAULT 0")
            }
        }
        /**
         * Values above 100000000000 are divided by 1000, e.g. 1600000000000 becomes 1600000000;
         * smaller values are untouched, so already-scaled rows are not divided again.
         */
        private val MIGRATION3To4 = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("UPDATE book_favorite SET recent_date = recent_date/1000  WHERE recent_date > 100000000000")
            }
        }

        // Rebuilds the table with NOT NULL columns keyed by id, copying the old rows over.
        private val MIGRATION4To5 = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL(
                    """
                    CREATE TABLE new_book_favorite (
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
                                  )
                """.trimIndent()
                )
                // IFNULL fills every column the new table marks NOT NULL. A missing operate
                // becomes -1 where the other numbers become 0. All null book_id rows map to id 0,
                // and since id is the primary key, only the first row for each id is kept.
                database.execSQL(
                    """
                        INSERT OR IGNORE INTO new_book_favorite (id, cover, name, actor, episode_status, is_new, recent_date, episode_count, updated_at, operate)
                        SELECT
                        IFNULL(book_id, 0) id, 
                        IFNULL(cover, '') cover, 
                        IFNULL(name, '') name, 
                        IFNULL(actor, '') actor, 
                        IFNULL(episode_status, 0) episode_status, 
                        IFNULL(is_new, 0) is_new, 
                        IFNULL(recent_date, 0) recent_date, 
                        IFNULL(episode_count, 0) episode_count, 
                        IFNULL(updated_at, 0) updated_at, 
                        IFNULL(operate, -1) operate 
                        FROM book_favorite
                    """.trimIndent()
                )
                // Drop only after the copy, or the rows are lost; the rename then gives the
                // rebuilt table the name the entity expects.
                database.execSQL("DROP TABLE book_favorite")
                database.execSQL("ALTER TABLE new_book_favorite RENAME TO book_favorite")
            }

        }


        /**
         * If the stored version has no path through these four migrations,
         * fallbackToDestructiveMigration makes Room drop and recreate the table instead of
         * failing, which loses its rows. Queries are also allowed on the main thread.
         */
        private fun buildDatabase(context: Context): BookFavoriteDatabase =
            Room.databaseBuilder(
                context,
                BookFavoriteDatabase::class.java,
                "book_favorite.db",
            )
                .addMigrations(MIGRATION1To2, MIGRATION2To3, MIGRATION3To4, MIGRATION4To5)
                .fallbackToDestructiveMigration()
                .allowMainThreadQueries()
                .build()


        /**
         * The first check skips the lock once INSTANCE is set. The second check inside the lock
         * stops two racing callers from both building. Only the first caller's context is used;
         * later contexts are ignored.
         */
        fun getDatabase(context: Context): BookFavoriteDatabase =
            INSTANCE ?: synchronized(lock) {
                INSTANCE ?: buildDatabase(context).also { INSTANCE = it }
            }
    }
}
