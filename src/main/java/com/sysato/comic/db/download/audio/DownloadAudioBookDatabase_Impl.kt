/*
 * Provides the Room database for the single download_audio_book_chapter table at schema version 1.
 * createOpenHelper supplies a RoomOpenHelper delegate. On first open it creates the table and
 * Room's master table, and for a destructive migration it drops the table. On open it checks the
 * live schema against the expected columns. The DAO is created lazily once and returned by getDao.
 * The invalidation tracker watches the same table so that observers learn of writes.
 * clearAllTables empties the table inside a transaction, off the main thread.
 */
package com.sysato.comic.db.download.audio

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomDatabase
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers

import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper

class DownloadAudioBookDatabase_Impl : DownloadAudioBookDatabase() {

    /**
     * lazy builds the DAO and its prepared statements on the first getDao call. Kotlin's default
     * lazy is synchronized, so concurrent first calls still get one instance.
     */
    private val daoHolder = lazy { DownloadAudioBookDao(this) }

    protected override fun createInvalidationTracker(): InvalidationTracker {
        val _shadowTablesMap: HashMap<String, String> = HashMap(0)
        val _viewTables: HashMap<String, Set<String>> = HashMap(0)
        // No shadow or view tables are mapped; download_audio_book_chapter is the only tracked
        // table.
        return InvalidationTracker(this, _shadowTablesMap, _viewTables, "download_audio_book_chapter")
    }

    protected override fun getDao(): downloadaudio.DownloadAudioBookDao {
        return daoHolder.value
    }

    protected override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // Delegate(1) sets the schema version. A changed table at the same version fails Room's
        // identity hash check on open, so a change needs a higher version plus a migration or a
        // destructive fallback.
        val _openCallback: SupportSQLiteOpenHelper.Callback = RoomOpenHelper(config, object : RoomOpenHelper.Delegate(1) {
            override fun createAllTables(_db: SupportSQLiteDatabase) {
                // Column types and nullability here must match what onValidateSchema expects
                // below, or validation fails on open.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `download_audio_book_chapter` (`_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `audio_book_id` INTEGER NOT NULL, `title` TEXT, `episode_id` INTEGER NOT NULL, `download_status` INTEGER NOT NULL, `episode_index` INTEGER NOT NULL, `download_size` INTEGER NOT NULL, `file_path` TEXT, `url` TEXT, `download_percent` REAL NOT NULL, `size` INTEGER NOT NULL, `file_status` INTEGER NOT NULL)")
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // Row 42 stores the schema identity hash. RoomOpenHelper compares it on each open
                // with the hashes passed to it below.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '4cc19646673c72766ea42003b0209c02')")
            }

            override fun dropAllTables(_db: SupportSQLiteDatabase) {
                // Used for a destructive migration: the table is dropped, and then each registered
                // callback hears onDestructiveMigration.
                _db.execSQL("DROP TABLE IF EXISTS `download_audio_book_chapter`")
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onDestructiveMigration(_db)
                    }
                }
            }

            override fun onCreate(_db: SupportSQLiteDatabase) {
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onCreate(_db)
                    }
                }
            }

            override fun onOpen(_db: SupportSQLiteDatabase) {
                // Stores the opened database for the RoomDatabase base class before the
                // invalidation tracker is set up on it and before callbacks run.
                mDatabase = _db
                internalInitInvalidationTracker(_db)
                val _callbacks: List<RoomDatabase.Callback>? = mCallbacks
                if (_callbacks != null) {
                    for (_callback in _callbacks) {
                        _callback.onOpen(_db)
                    }
                }
            }

            override fun onPreMigrate(_db: SupportSQLiteDatabase) {
            }

            override fun onPostMigrate(_db: SupportSQLiteDatabase) {
                // Removes Room's FTS content sync triggers after a migration. This schema declares
                // no FTS table.
                dropFtsSyncTriggers(_db)
            }

            override fun onValidateSchema(_db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                // Each expected column records its name, type, not-null flag and primary-key
                // position: 1 for _id, 0 for every other column.
                val _columnsDownloadAudioBookChapter: HashMap<String, TableInfo.Column> = HashMap(12)
                _columnsDownloadAudioBookChapter.put("_id", TableInfo.Column("_id", "INTEGER", true, 1, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("audio_book_id", TableInfo.Column("audio_book_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("title", TableInfo.Column("title", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("episode_id", TableInfo.Column("episode_id", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("download_status", TableInfo.Column("download_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("episode_index", TableInfo.Column("episode_index", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("download_size", TableInfo.Column("download_size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("file_path", TableInfo.Column("file_path", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("url", TableInfo.Column("url", "TEXT", false, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("download_percent", TableInfo.Column("download_percent", "REAL", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("size", TableInfo.Column("size", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                _columnsDownloadAudioBookChapter.put("file_status", TableInfo.Column("file_status", "INTEGER", true, 0, null, TableInfo.CREATED_FROM_ENTITY))
                val _foreignKeysDownloadAudioBookChapter: HashSet<TableInfo.ForeignKey> = HashSet(0)
                val _indicesDownloadAudioBookChapter: HashSet<TableInfo.Index> = HashSet(0)
                val _infoDownloadAudioBookChapter: TableInfo = TableInfo("download_audio_book_chapter", _columnsDownloadAudioBookChapter, _foreignKeysDownloadAudioBookChapter, _indicesDownloadAudioBookChapter)
                // TableInfo.read describes the live table the same way, so any difference in a
                // column, foreign key or index fails validation.
                val _existingDownloadAudioBookChapter: TableInfo = TableInfo.read(_db, "download_audio_book_chapter")
                if (!_infoDownloadAudioBookChapter.equals(_existingDownloadAudioBookChapter)) {
                    // A false result makes Room throw, with this message showing the expected and
                    // found shapes.
                    return RoomOpenHelper.ValidationResult(false,
                        "download_audio_book_chapter(com.sysato.comic.db.download.audio.DownloadAudioBookInfo).\n Expected:\n" +
                            _infoDownloadAudioBookChapter + "\n Found:\n" + _existingDownloadAudioBookChapter)
                }
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }, "4cc19646673c72766ea42003b0209c02", "eda3ce62e2534c1788bbacdfe4c860f2")
        val _sqliteConfig: SupportSQLiteOpenHelper.Configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        // The configured factory builds the helper. config.name picks the database file, and a
        // null name gives an in-memory database.
        val _helper: SupportSQLiteOpenHelper = config.sqliteOpenHelperFactory.create(_sqliteConfig)
        return _helper
    }

    override fun clearAllTables() {
        // Throws when called on the main thread.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // The delete runs in one transaction. If it throws, endTransaction rolls it back
            // because setTransactionSuccessful was never reached.
            beginTransaction()
            db.execSQL("DELETE FROM `download_audio_book_chapter`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    public override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        // No auto-migrations are declared, so any schema change needs a manual migration or a
        // destructive fallback.
        val _autoMigrations: MutableList<Migration> = ArrayList()
        return _autoMigrations
    }

    public override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val _specsSet: HashSet<Class<out AutoMigrationSpec>> = HashSet()
        return _specsSet
    }

    protected override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _daosMap: HashMap<Class<*>, List<Class<*>>> = HashMap()
        // The DAO maps to an empty list, meaning it needs no type converters.
        _daosMap.put(downloadaudio.DownloadAudioBookDao::class.java, DownloadAudioBookDao.getEmptyList())
        return _daosMap
    }
}
