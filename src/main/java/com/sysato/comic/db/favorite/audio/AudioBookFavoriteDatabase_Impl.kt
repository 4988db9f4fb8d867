/*
 * Implements the favorites database. It hands out one lazily created DAO and builds the SQLite
 * open helper from a delegate that creates, drops, opens and validates the version-2 schema. When
 * a file is opened, the helper either creates tables through the delegate or checks the stored
 * table against the expected layout. onOpen stores the connection and starts the invalidation
 * tracker before the registered callbacks run. clearAllTables empties the single table inside a
 * transaction.
 */
package com.sysato.comic.db.favorite.audio

import androidx.room.InvalidationTracker
import androidx.room.DatabaseConfiguration
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class AudioBookFavoriteDatabase_Impl : AudioBookFavoriteDatabase() {
    /**
     * Each call returns the same DAO, created on first use with this database.
     */
    override fun audioBookFavoriteDao(): AudioBookFavoriteDao = daoDelegate.value

    /**
     * Only audio_book_favorite is tracked; the two empty maps mean there are no shadow tables and
     * no views.
     */
    override fun createInvalidationTracker(): InvalidationTracker = InvalidationTracker(this, HashMap(0), HashMap(0), "audio_book_favorite")

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper = config.run {
        // Version 2 matches the end version of Migration1To2, so version 1 files go through that
        // migration.
        val delegate = object : RoomOpenHelper.Delegate(2) {
            override fun createAllTables(db: SupportSQLiteDatabase) {
                // The column order here differs from the migrated table, which works because
                // validation compares columns through a map keyed by name.
                db.execSQL("CREATE TABLE IF NOT EXISTS `audio_book_favorite` (`id` INTEGER NOT NULL, `cover` TEXT NOT NULL, `name` TEXT NOT NULL, `actor` TEXT NOT NULL, `episode_status` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `operate` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // The identity hash written here is the same one passed to RoomOpenHelper below,
                // which checks it when the file is reopened.
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'db6c5c72ede52a48cdb9514bcd9f4892')")
            }

            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `audio_book_favorite`")
                // Callbacks hear of a destructive migration only after the table is already gone.
                val callbacks = mCallbacks
                if (callbacks != null) {
                    for (callback in callbacks) {
                        callback.onDestructiveMigration(db)
                    }
                }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                val callbacks = mCallbacks
                if (callbacks != null) {
                    for (callback in callbacks) {
                        callback.onCreate(db)
                    }
                }
            }

            override fun onOpen(db: SupportSQLiteDatabase) {
                // The connection and tracker are set up before the callbacks, so the callbacks can
                // already use the database.
                this@AudioBookFavoriteDatabase_Impl.mDatabase = db
                this@AudioBookFavoriteDatabase_Impl.internalInitInvalidationTracker(db)
                val callbacks = mCallbacks
                if (callbacks != null) {
                    for (callback in callbacks) {
                        callback.onOpen(db)
                    }
                }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {}

            override fun onPostMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // The expected layout is keyed by column name. Only id has primary-key position 1,
                // and every column is NOT NULL with no default.
                val _columnsAudioBookFavorite: HashMap<String, TableInfo.Column> = HashMap(10)
                _columnsAudioBookFavorite.put("id", TableInfo.Column("id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("cover", TableInfo.Column("cover", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("name", TableInfo.Column("name", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("actor", TableInfo.Column("actor", "TEXT", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("episode_status", TableInfo.Column("episode_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("episode_count", TableInfo.Column("episode_count", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("is_new", TableInfo.Column("is_new", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("operate", TableInfo.Column("operate", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("recent_date", TableInfo.Column("recent_date", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsAudioBookFavorite.put("updated_at", TableInfo.Column("updated_at", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysAudioBookFavorite: HashSet<TableInfo.ForeignKey> = HashSet(0)
                val _indicesAudioBookFavorite: HashSet<TableInfo.Index> = HashSet(0)
                val _infoAudioBookFavorite: TableInfo = TableInfo("audio_book_favorite", _columnsAudioBookFavorite, _foreignKeysAudioBookFavorite, _indicesAudioBookFavorite)
                val _existingAudioBookFavorite: TableInfo = TableInfo.read(db, "audio_book_favorite")
                // Any difference in columns, foreign keys or indices returns an invalid result
                // whose message shows both layouts.
                if (!_infoAudioBookFavorite.equals(_existingAudioBookFavorite)) {
                    return RoomOpenHelper.ValidationResult(false, "audio_book_favorite(com.sysato.comic.db.favorite.audio.AudioBookFavoriteEntity).\n Expected:\n" + _infoAudioBookFavorite + "\n Found:\n" + _existingAudioBookFavorite)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }

        // The two hashes describe the expected schema; the first must equal the value stored in
        // room_master_table.
        val openHelper = RoomOpenHelper(config, delegate, "db6c5c72ede52a48cdb9514bcd9f4892", "5c450746148df5e41745e6862288f6aa")
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(context)
            .name(name)
            .callback(openHelper)
            .build()
        sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> = ArrayList()

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> = HashSet()

    override fun clearAllTables() {
        // Clearing is refused on the main thread even though the builder allows main-thread
        // queries.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            // Rows are deleted, but the table and its schema stay.
            db.execSQL("DELETE FROM `audio_book_favorite`")
            setTransactionSuccessful()
        } finally {
            // endTransaction runs in finally, so if the delete throws, setTransactionSuccessful is
            // skipped and the delete is rolled back.
            endTransaction()
        }
    }

    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> = HashMap<Class<*>, List<Class<*>>>().apply {
        // Registers the converter classes that the DAO implementation reports it needs.
        put(AudioBookFavoriteDao::class.java, AudioBookFavoriteDaoImpl.getRequiredConverters())
    }


    /**
     * lazy is synchronized by default, so concurrent first calls still create only one DAO.
     */
    private val daoDelegate = lazy { AudioBookFavoriteDaoImpl(this) }
}
