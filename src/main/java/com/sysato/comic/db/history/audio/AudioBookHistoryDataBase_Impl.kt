/*
 * Implements a Room database holding the audio_book_history and audio_book_episode_history tables
 * and hands out one DAO object for each. When Room first opens the database it calls
 * createOpenHelper, whose RoomOpenHelper delegate creates the tables on a new file, drops them on
 * a destructive migration and checks the on-disk columns against the expected shape. onOpen stores
 * the opened handle in mDatabase and starts the invalidation tracker. The tracker is built over
 * the same two table names, so observers learn of writes to either table. clearAllTables empties
 * both tables inside a single transaction.
 */
package com.sysato.comic.db.history.audio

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
import audio.history.AudioBookHistoryDao
import audio.history.AudioBookTaskDao

class AudioBookHistoryDataBase_Impl : AudioBookHistoryDataBase() {

    /**
     * Built on the first getChapterHistoryDao call and reused after that; Kotlin's default lazy
     * mode is synchronized, so concurrent first callers still share one instance.
     */
    private val historyDaoLazy = lazy {
        AudioBookHistoryDaoImpl(this)
    }
    override fun getChapterHistoryDao(): AudioBookHistoryDao = historyDaoLazy.value


    /**
     * Same lazy pattern as above; the EpisodeHistoryDao_Impl it builds is returned as
     * AudioBookTaskDao and reads and writes audio_book_episode_history.
     */
    private val episodeHistoryDaoLazy = lazy {
        EpisodeHistoryDao_Impl(this)
    }

    override fun getBookHistoryDao(): AudioBookTaskDao = episodeHistoryDaoLazy.value


    /**
     * Both DELETEs run in one transaction. If either statement throws, endTransaction is reached
     * without setTransactionSuccessful, and both tables are rolled back together.
     */
    override fun clearAllTables() {
        // Room's check fails on the main thread unless main-thread queries were allowed when the
        // database was built, because these deletes are blocking writes.
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            beginTransaction()
            db.execSQL("DELETE FROM `audio_book_history`")
            db.execSQL("DELETE FROM `audio_book_episode_history`")
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * The two empty maps mean there are no shadow tables and no views. Only changes to the two
     * listed table names are reported to observers.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        return InvalidationTracker(
            this, HashMap(0), HashMap(0),
            "audio_book_history", "audio_book_episode_history"
        )
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // The 2 passed to the Delegate is the schema version. The first string after the delegate
        // is the identity hash, which createAllTables stores in room_master_table and
        // RoomOpenHelper compares on open. The second string is the legacy hash checked alongside
        // it.
        val _openCallback =
            RoomOpenHelper(
                config,
                object : RoomOpenHelper.Delegate(2) {
                    // Runs only on a new database file. The column types and NOT NULL flags here
                    // must stay in step with onValidateSchema, or the next open fails validation.
                    override fun createAllTables(_db: SupportSQLiteDatabase) {
                        _db.execSQL(
                            "CREATE TABLE IF NOT EXISTS `audio_book_history` (`id` INTEGER NOT NULL, `cover` TEXT, `name` TEXT, `author` TEXT, `status` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `episode_index` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `position` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `history_status` INTEGER NOT NULL, PRIMARY KEY(`id`))"
                        )
                        _db.execSQL(
                            "CREATE TABLE IF NOT EXISTS `audio_book_episode_history` (`episode_id` INTEGER NOT NULL, `cartoon_id` INTEGER NOT NULL, PRIMARY KEY(`episode_id`))"
                        )
                        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                        // Room's master table keeps a single row with id 42. INSERT OR REPLACE
                        // overwrites that row if the step is run again, so there is never a second
                        // hash.
                        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'abd7021474bb1356a4bb9154211c306d')")
                    }

                    // Used for destructive migrations. It drops both tables first and only then
                    // tells each registered callback through onDestructiveMigration. mCallbacks is
                    // null when no callbacks were registered, hence the null-safe let.
                    override fun dropAllTables(_db: SupportSQLiteDatabase) {
                        _db.execSQL("DROP TABLE IF EXISTS `audio_book_history`")
                        _db.execSQL("DROP TABLE IF EXISTS `audio_book_episode_history`")
                        val _callbacks: List<RoomDatabase.Callback>? = this@AudioBookHistoryDataBase_Impl.mCallbacks
                        _callbacks?.let {
                            for (_callback in _callbacks) {
                                _callback.onDestructiveMigration(_db)
                            }
                        }

                    }

                    // Only forwards the creation event to the registered callbacks, since
                    // createAllTables has already built the tables by this point.
                    override fun onCreate(_db: SupportSQLiteDatabase) {
                        val _callbacks: List<RoomDatabase.Callback>? = this@AudioBookHistoryDataBase_Impl.mCallbacks
                        _callbacks?.let {
                            for (_callback in _callbacks) {
                                _callback.onCreate(_db)
                            }}
                    }

                    // Order matters here. mDatabase and the invalidation tracker are set up before
                    // the user callbacks run, so any query a callback makes goes through this
                    // handle and is tracked.
                    override fun onOpen(_db: SupportSQLiteDatabase) {
                        this@AudioBookHistoryDataBase_Impl.mDatabase = _db
                        this@AudioBookHistoryDataBase_Impl.internalInitInvalidationTracker(_db)
                        val _callbacks: List<RoomDatabase.Callback>? = this@AudioBookHistoryDataBase_Impl.mCallbacks
                        _callbacks?.let {
                            for (_callback in _callbacks) {
                                _callback.onOpen(_db)
                            }
                        }
                    }

                    // No work is needed before migrations, because this database has no
                    // auto-migrations and no FTS tables.
                    override fun onPreMigrate(_db: SupportSQLiteDatabase) {

                    }

                    override fun onPostMigrate(_db: SupportSQLiteDatabase) {
                        // Removes Room's FTS content-sync triggers after a migration; neither
                        // table here is declared as FTS.
                        dropFtsSyncTriggers(_db)
                    }

                    // Builds the expected TableInfo for each table, reads the real one with
                    // TableInfo.read and compares the two. The first mismatch returns an invalid
                    // result carrying both descriptions, and the second table is then not checked.
                    // TableInfo.Column arguments are name, type, notNull, primary-key position,
                    // default value and created-from.
                    override fun onValidateSchema(_db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                        val _columnsAudioBookHistory: HashMap<String, TableInfo.Column> =
                            HashMap(11)
                        // A primary-key position of 1 matches PRIMARY KEY(`id`). Every non-key
                        // column uses 0.
                        _columnsAudioBookHistory["id"] = TableInfo.Column(
                            "id",
                            "INTEGER",
                            true,
                            1,
                            null,
                            1
                        )
                        // Here notNull is false because cover is declared as TEXT without NOT
                        // NULL; name and author follow the same rule.
                        _columnsAudioBookHistory["cover"] =
                            TableInfo.Column(
                                "cover",
                                "TEXT",
                                false,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["name"] = TableInfo.Column(
                            "name",
                            "TEXT",
                            false,
                            0,
                            null,
                            1
                        )
                        _columnsAudioBookHistory["author"] =
                            TableInfo.Column(
                                "author",
                                "TEXT",
                                false,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["status"] = TableInfo.Column(
                            "status",
                            "INTEGER",
                            true,
                            0,
                            null,
                            1
                        )
                        _columnsAudioBookHistory["episode_count"] =
                            TableInfo.Column(
                                "episode_count",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["episode_index"] =
                            TableInfo.Column(
                                "episode_index",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["episode_id"] = TableInfo.Column(
                            "episode_id",
                            "INTEGER",
                            true,
                            0,
                            null,
                            1
                        )
                        _columnsAudioBookHistory["position"] =
                            TableInfo.Column(
                                "position",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["recent_date"] =
                            TableInfo.Column(
                                "recent_date",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["history_status"] =
                            TableInfo.Column(
                                "history_status",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        // The two empty sets declare no foreign keys and no indices. An index
                        // added on disk would therefore make this table compare unequal.
                        val _infoAudioBookHistory = TableInfo(
                            "audio_book_history",
                            _columnsAudioBookHistory,
                            HashSet(0),
                            HashSet(0)
                        )
                        val _existingAudioBookHistory: TableInfo = TableInfo.read(
                            _db,
                            "audio_book_history"
                        )
                        // Equality covers the name, columns, foreign keys and indices. For
                        // example, an extra column in the file, or `position` being nullable
                        // there, gives a mismatch.
                        if (_infoAudioBookHistory != _existingAudioBookHistory) {
                            return RoomOpenHelper.ValidationResult(
                                false, "audio_book_history(com.sysato.comic.db.history" +
                                        ".audio.AudioBookHistory).\n" +
                                        " Expected:\n" + _infoAudioBookHistory + "\n" +
                                        " Found:\n" + _existingAudioBookHistory
                            )
                        }
                        val _columnsAudioBookEpisodeHistory: HashMap<String, TableInfo.Column> =
                            HashMap(2)
                        // episode_id is this table's sole primary key, so its position is 1 and
                        // cartoon_id's is 0.
                        _columnsAudioBookEpisodeHistory["episode_id"] = TableInfo.Column(
                            "episode_id",
                            "INTEGER",
                            true,
                            1,
                            null,
                            1
                        )
                        _columnsAudioBookEpisodeHistory["cartoon_id"] =
                            TableInfo.Column(
                                "cartoon_id",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        val _infoAudioBookEpisodeHistory = TableInfo(
                            "audio_book_episode_history", _columnsAudioBookEpisodeHistory,
                            HashSet(0),
                            HashSet(0)
                        )
                        val _existingAudioBookEpisodeHistory: TableInfo = TableInfo.read(
                            _db, "audio_book_episode_history"
                        )
                        if (_infoAudioBookEpisodeHistory != _existingAudioBookEpisodeHistory) {
                            return RoomOpenHelper.ValidationResult(
                                false, "audio_book_episode_history" +
                                        "(com.sysato.comic.db.history.audio.AudioBookEpisodeHistory).\n" +
                                        " Expected:\n" + _infoAudioBookEpisodeHistory + "\n" +
                                        " Found:\n" + _existingAudioBookEpisodeHistory
                            )
                        }
                        // Reached only when both tables matched.
                        return RoomOpenHelper.ValidationResult(true, null)
                    }


                },
                "abd7021474bb1356a4bb9154211c306d",
                "cb7c1c7df1c5ad4ae99896e135b366ee"
            )
        // The helper is built with the database name from the configuration and with the callback
        // above, so every open passes through the delegate's create, migrate and validate steps.
        val _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(_openCallback)
            .build()
        return config.sqliteOpenHelperFactory.create(_sqliteConfig)
    }

    /**
     * No auto-migrations are declared, so the list is empty; moving to a later version needs
     * migrations supplied when the database is built, or a destructive fallback.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        return ArrayList();
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        return HashSet();
    }

    /**
     * Maps each DAO class to the type converter classes it needs. Both lists are empty, so no
     * converters must be supplied when the database is built.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val _result: HashMap<Class<*>, List<Class<*>>> = HashMap()
        _result.put(AudioBookHistoryDao::class.java, emptyList())
        _result.put(AudioBookTaskDao::class.java, EpisodeHistoryDao_Impl.emptyList())
        return _result
    }
}
