package com.sysato.comic.db.history.audio

import V.r_2
import V.t_2
import X.f_2
import Z.g_2
import Z.h_2
import androidx.room.InvalidationTracker
import audio.history.AudioBookHistoryDao
import audio.history.AudioBookTaskDao

/**
 * Room database implementation over two tables, audio_book_history and audio_book_episode_history,
 * whose layout is fixed by the CREATE TABLE text and checked again by the column maps below.
 */
class AudioBookHistoryDataBase_Impl : AudioBookHistoryDataBase() {

    /**
     * Kotlin's lazy is synchronized by default, so concurrent callers share one DAO instance,
     * created on first use and bound to this database.
     */
    private val historyDaoLazy = lazy {
        AudioBookHistoryDaoImpl(this)
    }
    override fun getChapterHistoryDao(): AudioBookHistoryDao = historyDaoLazy.value


    /**
     * Same pattern as the history DAO: one shared instance, created on the first call to
     * getBookHistoryDao.
     */
    private val episodeHistoryDaoLazy = lazy {
        EpisodeHistoryDao_Impl(this)
    }

    override fun getBookHistoryDao(): AudioBookTaskDao = episodeHistoryDaoLazy.value


    override fun g(): InvalidationTracker {
        // These table names must match the CREATE TABLE names character for character, or changes
        // to a renamed table are never reported to observers.
        return InvalidationTracker(
            this, HashMap(0), HashMap(0),
            "audio_book_history", "audio_book_episode_history"
        )
    }

    override fun h(config: V.g_2): h_2 {
        // The first hash passed after the callback must be the same string written into
        // room_master_table below. If the schema changes, both copies have to change together.
        val _openCallback =
            t_2(
                config,
                object : t_2.b_2(2) {
                    override fun a(_db: g_2) {
                        // IF NOT EXISTS lets this run against a file that already has the table
                        // without failing, but it never alters an existing table's columns.
                        _db.E(
                            "CREATE TABLE IF NOT EXISTS `audio_book_history` (`id` INTEGER NOT NULL, `cover` TEXT, `name` TEXT, `author` TEXT, `status` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `episode_index` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `position` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `history_status` INTEGER NOT NULL, PRIMARY KEY(`id`))"
                        )
                        _db.E(
                            "CREATE TABLE IF NOT EXISTS `audio_book_episode_history` (`episode_id` INTEGER NOT NULL, `cartoon_id` INTEGER NOT NULL, PRIMARY KEY(`episode_id`))"
                        )
                        _db.E("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                        // INSERT OR REPLACE on the fixed id keeps exactly one row in
                        // room_master_table. Running this again overwrites that row instead of
                        // adding a second one.
                        _db.E("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, 'abd7021474bb1356a4bb9154211c306d')")
                    }

                    override fun b(_db: g_2) {
                        // Both tables are dropped before the callbacks run, so all stored history
                        // is lost on this path.
                        _db.E("DROP TABLE IF EXISTS `audio_book_history`")
                        _db.E("DROP TABLE IF EXISTS `audio_book_episode_history`")
                        val _callbacks: List<r_2.b_2>? = this@AudioBookHistoryDataBase_Impl.h
                        _callbacks?.let {
                            for (_callback in _callbacks) {
                                _callback.b(_db)
                            }
                        }

                    }

                    override fun c(_db: g_2) {
                        val _callbacks: List<r_2.b_2>? = this@AudioBookHistoryDataBase_Impl.h
                        _callbacks?.let {
                            for (_callback in _callbacks) {
                                _callback.a(_db)
                            }}
                    }

                    override fun d(_db: g_2) {
                        // The field is assigned before x and the callbacks run, so both see the
                        // database already set. A null callback list is skipped.
                        this@AudioBookHistoryDataBase_Impl.a = _db
                        this@AudioBookHistoryDataBase_Impl.x(_db)
                        val _callbacks: List<r_2.b_2>? = this@AudioBookHistoryDataBase_Impl.h
                        _callbacks?.let {
                            for (_callback in _callbacks) {
                                _callback.c(_db)
                            }
                        }
                    }

                    override fun e(_db: g_2) {

                    }

                    override fun f(_db: g_2) {
                        X.b_2.b(_db)
                    }

                    override fun g(_db: g_2): t_2.c_2 {
                        // Capacity 11 matches the eleven columns declared for audio_book_history.
                        // Add a column here and to the CREATE TABLE text together.
                        val _columnsAudioBookHistory: HashMap<String, f_2.a_2> =
                            HashMap(11)
                        // Each entry's third and fourth arguments mirror the DDL. true means NOT
                        // NULL, and 1 marks the primary-key position, so only id has 1; cover,
                        // name and author are the nullable columns.
                        _columnsAudioBookHistory["id"] = f_2.a_2(
                            "id",
                            "INTEGER",
                            true,
                            1,
                            null,
                            1
                        )
                        _columnsAudioBookHistory["cover"] =
                            f_2.a_2(
                                "cover",
                                "TEXT",
                                false,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["name"] = f_2.a_2(
                            "name",
                            "TEXT",
                            false,
                            0,
                            null,
                            1
                        )
                        _columnsAudioBookHistory["author"] =
                            f_2.a_2(
                                "author",
                                "TEXT",
                                false,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["status"] = f_2.a_2(
                            "status",
                            "INTEGER",
                            true,
                            0,
                            null,
                            1
                        )
                        _columnsAudioBookHistory["episode_count"] =
                            f_2.a_2(
                                "episode_count",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["episode_index"] =
                            f_2.a_2(
                                "episode_index",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["episode_id"] = f_2.a_2(
                            "episode_id",
                            "INTEGER",
                            true,
                            0,
                            null,
                            1
                        )
                        _columnsAudioBookHistory["position"] =
                            f_2.a_2(
                                "position",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["recent_date"] =
                            f_2.a_2(
                                "recent_date",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        _columnsAudioBookHistory["history_status"] =
                            f_2.a_2(
                                "history_status",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        // This is the expected description, built from the map above. It is
                        // compared with what is actually read back from the file.
                        val _infoAudioBookHistory = f_2(
                            "audio_book_history",
                            _columnsAudioBookHistory,
                            HashSet(0),
                            HashSet(0)
                        )
                        val _existingAudioBookHistory: f_2 = f_2.e.a(
                            _db,
                            "audio_book_history"
                        )
                        // The check returns on the first mismatch, so a broken audio_book_history
                        // hides any problem in audio_book_episode_history. The message carries
                        // both descriptions for comparison.
                        if (_infoAudioBookHistory != _existingAudioBookHistory) {
                            return t_2.c_2(
                                false, "audio_book_history(com.sysato.comic.db.history" +
                                        ".audio.AudioBookHistory).\n" +
                                        " Expected:\n" + _infoAudioBookHistory + "\n" +
                                        " Found:\n" + _existingAudioBookHistory
                            )
                        }
                        // Two columns are declared, and episode_id alone is the primary key, so
                        // one row is kept per episode.
                        val _columnsAudioBookEpisodeHistory: HashMap<String, f_2.a_2> =
                            HashMap(2)
                        _columnsAudioBookEpisodeHistory["episode_id"] = f_2.a_2(
                            "episode_id",
                            "INTEGER",
                            true,
                            1,
                            null,
                            1
                        )
                        _columnsAudioBookEpisodeHistory["cartoon_id"] =
                            f_2.a_2(
                                "cartoon_id",
                                "INTEGER",
                                true,
                                0,
                                null,
                                1
                            )
                        val _infoAudioBookEpisodeHistory = f_2(
                            "audio_book_episode_history", _columnsAudioBookEpisodeHistory,
                            HashSet(0),
                            HashSet(0)
                        )
                        val _existingAudioBookEpisodeHistory: f_2 = f_2.e.a(
                            _db, "audio_book_episode_history"
                        )
                        if (_infoAudioBookEpisodeHistory != _existingAudioBookEpisodeHistory) {
                            return t_2.c_2(
                                false, "audio_book_episode_history" +
                                        "(com.sysato.comic.db.history.audio.AudioBookEpisodeHistory).\n" +
                                        " Expected:\n" + _infoAudioBookEpisodeHistory + "\n" +
                                        " Found:\n" + _existingAudioBookEpisodeHistory
                            )
                        }
                        // Reached only when both tables match their expected descriptions exactly.
                        return t_2.c_2(true, null)
                    }


                },
                "abd7021474bb1356a4bb9154211c306d",
                "cb7c1c7df1c5ad4ae99896e135b366ee"
            )
        val _sqliteConfig: h_2.b_2 =
            h_2.b_2.f.a(
                config.a
            )
                .d(
                    config.b
                )
                .c(_openCallback)
                .b()
        return config.c.a(_sqliteConfig)
    }

    override fun j(autoMigrationSpecs: Map<Class<out Any>, Any>): List<Any> {
        return ArrayList();
    }

    override fun p(): Set<Class<out Any>> {
        return HashSet();
    }

    override fun q(): Map<Class<*>, List<Any>> {
        val _result: HashMap<Class<*>, List<Any>> = HashMap()
        // Both DAO interfaces are listed. The EpisodeHistoryDao_Impl companion always returns an
        // empty list.
        _result.put(AudioBookHistoryDao::class.java, AudioBookHistoryDaoImpl.emptyList())
        _result.put(AudioBookTaskDao::class.java, EpisodeHistoryDao_Impl.emptyList())
        return _result
    }
}
