/*
 * Implements the favorites database at schema version 5: it creates book_favorite on a new file,
 * checks that an existing file's table has the expected shape, and clears or drops the table on
 * request. createOpenHelper wraps these hooks in a RoomOpenHelper and hands it to the SQLite
 * open-helper factory from the configuration; Room then calls the hooks when the file is created,
 * opened or migrated. The data-access object is created once, lazily. The invalidation tracker
 * watches book_favorite, so observers learn when it changes.
 */
package com.sysato.comic.db.favorite.book

import androidx.room.util.dropFtsSyncTriggers
import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

@Suppress("UNCHECKED_CAST", "DEPRECATION")
class BookFavoriteDatabase_Impl : BookFavoriteDatabase() {
    /**
     * Kotlin's default lazy is synchronized, so at most one BookFavoriteDao exists per database
     * instance.
     */
    private val _bookFavoriteDao: Lazy<FavoriteBookRepository> = lazy {
        BookFavoriteDao(this@BookFavoriteDatabase_Impl)
    }

    /**
     * Removes rows, not the table. assertNotMainThread rejects calls on the main thread. Because
     * of the transaction, either every row is deleted or none is.
     */
    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `book_favorite`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Empty, so no auto-migrations are needed; only the manual migrations from
     * BookFavoriteDatabase apply.
     */
    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet()
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList()
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The delegate's 5 is the schema version. The two strings after the delegate are the
        // identity hashes that Room checks against the value stored in room_master_table.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(5) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // Same shape that MIGRATION4To5 builds: id is the primary key and every column is
                // NOT NULL, so new and upgraded files pass the same validation.
                db.execSQL("CREATE TABLE IF NOT EXISTS `book_favorite` (`id` INTEGER NOT NULL, `cover` TEXT NOT NULL, `name` TEXT NOT NULL, `actor` TEXT NOT NULL, `episode_status` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Fixed row id 42 with INSERT OR REPLACE keeps exactly one identity row; the hash
                // equals the first string passed to RoomOpenHelper.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '739600cbf727adc67615be75f79cf556')")
            }

            // Used on destructive migration: the table is dropped, then any registered callbacks
            // are told; mCallbacks is null when none were added.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `book_favorite`")
                if (mCallbacks != null) {
                    for (_i in mCallbacks!!.indices) {
                        mCallbacks!![_i].onDestructiveMigration(db)
                    }
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                if (mCallbacks != null) {
                    for (_i in mCallbacks!!.indices) {
                        mCallbacks!![_i].onCreate(db)
                    }
                }
            }

            // The connection is stored and invalidation tracking is set up before user callbacks
            // run, so they see a ready database.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
                if (mCallbacks != null) {
                    for (_i in mCallbacks!!.indices) {
                        mCallbacks!![_i].onOpen(db)
                    }
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
                // no impl
            }

            // Runs after migrations have finished.
            override fun onPostMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            // Builds the expected TableInfo and compares it with what TableInfo.read finds on
            // disk. Any difference in column name, type, NOT NULL or primary-key position fails.
            // For example, nullable columns left by 1→2 without 4→5 would fail.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val _columnsBookFavorite: HashMap<String, TableInfo.Column> = HashMap(10)
                // Arguments are name, type, notNull, primary-key position, default and origin; id
                // is key position 1, and 0 on the others means not part of the key.
                _columnsBookFavorite["id"] = TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["cover"] = TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["name"] = TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["actor"] = TableInfo.Column("actor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["episode_status"] = TableInfo.Column("episode_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["is_new"] = TableInfo.Column("is_new", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["recent_date"] = TableInfo.Column("recent_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["episode_count"] = TableInfo.Column("episode_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["updated_at"] = TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                _columnsBookFavorite["operate"] = TableInfo.Column("operate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY)
                // No foreign keys or indices are expected, so an extra index on disk also counts
                // as a mismatch.
                val _foreignKeysBookFavorite: HashSet<TableInfo.ForeignKey> = HashSet(0)
                val _indicesBookFavorite: HashSet<TableInfo.Index> = HashSet(0)
                val _infoBookFavorite: TableInfo = TableInfo("book_favorite", _columnsBookFavorite, _foreignKeysBookFavorite, _indicesBookFavorite)
                val _existingBookFavorite: TableInfo = TableInfo.read(db, "book_favorite")
                if (_infoBookFavorite != _existingBookFavorite) {
                    // The message prints both shapes; RoomOpenHelper refuses to open the file when
                    // the result is false.
                    return RoomOpenHelper.ValidationResult(false, "book_favorite(com.sysato.comic.db.favorite.book.BookFavoriteEntity).\n Expected:\n" + _infoBookFavorite + "\n" + " Found:\n" + _existingBookFavorite)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "739600cbf727adc67615be75f79cf556", "5053e9d020189afe524f0fa2a647186b")
        // The file name from the configuration is opened with the callback above, through
        // whichever factory the configuration supplies.
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    /**
     * No shadow tables or views, so only book_favorite is tracked.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "book_favorite")
    }

    override fun bookFavoriteDao(): FavoriteBookRepository = _bookFavoriteDao.value

    /**
     * Maps the data-access interface to the converter classes BookFavoriteDao reports needing.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _result: MutableMap<Class<*>, List<Class<*>>> = HashMap()
        _result.put(FavoriteBookRepository::class.java, BookFavoriteDao.getRequiredConverters())
        return _result
    }
}
