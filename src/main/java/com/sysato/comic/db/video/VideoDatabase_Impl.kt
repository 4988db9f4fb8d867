/*
 * Supplies the concrete VideoDatabase that Room builds: it backs each abstract DAO getter with a
 * lazily created implementation, describes the version-19 tables, and makes the SQLite open
 * helper. On open, RoomOpenHelper checks the stored version and identity hash. It calls
 * createAllTables for a new file and runs the migrations from VideoDatabase for an older one, and
 * then onValidateSchema compares each table with the expected columns. The same four table names
 * appear in clearAllTables, the invalidation tracker, createAllTables and dropAllTables, and they
 * must stay in step with one another and with the tables that migration 18→19 leaves behind.
 */
package com.sysato.comic.db.video

import androidx.room.DatabaseConfiguration
import androidx.room.InvalidationTracker
import androidx.room.RoomOpenHelper
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.room.util.TableInfo
import androidx.room.util.dropFtsSyncTriggers
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import app.favorite.FavoriteRepository
import app.favorite.VideoFavoriteDao
import app.data.playrecord.AudioFavoriteDao
import app.playrecord.PlayRecordDao2
import app.playrecord.PlayRecordDao
import app.data.playrecord.PlayRecordDaoImpl
import app.videohistory.HistoryDao
import app.videohistory.VideoHistoryDaoImpl

class VideoDatabase_Impl : VideoDatabase() {
    /**
     * Each DAO is created once, on the first call to its getter, and holds this database.
     */
    private val favoriteDao by lazy { VideoFavoriteDao(this) }
    private val everyPlayRecordDao by lazy { VideoHistoryDaoImpl(this) }
    private val playRecordDao by lazy { PlayRecordDaoImpl(this) }
    private val historyDao by lazy { PlayRecordDao2(this) }

    /**
     * getPlayRecordDao hands out the PlayRecordDaoImpl as an AudioFavoriteDao, and getHistoryDao
     * hands out PlayRecordDao2 as a PlayRecordDao.
     */
    override fun getPlayRecordDao(): AudioFavoriteDao = playRecordDao

    override fun getFavoriteDao(): FavoriteRepository = favoriteDao

    override fun getEveryPlayRecordDao(): HistoryDao = everyPlayRecordDao

    override fun getHistoryDao(): PlayRecordDao = historyDao

    /**
     * Deletes all rows but keeps the tables, so the schema and the stored version stay valid.
     */
    override fun clearAllTables() {
        assertNotMainThread()
        val db = openHelper.writableDatabase
        try {
            // All four deletes share one transaction. If any execSQL throws,
            // setTransactionSuccessful is skipped and endTransaction rolls the whole wipe back.
            beginTransaction()
            for (table in arrayOf("video_favorite", "video_history", "every_play_record", "play_record")) {
                db.execSQL("DELETE FROM `$table`")
            }
            setTransactionSuccessful()
        } finally {
            endTransaction()
        }
    }

    /**
     * Observers registered on these four table names are notified after writes to them; there are
     * no shadow tables or views to map.
     */
    override fun createInvalidationTracker(): InvalidationTracker {
        val shadowTablesMap = HashMap<String, String>(0)
        val viewTables = HashMap<String, Set<String>>(0)
        return InvalidationTracker(this, shadowTablesMap, viewTables, "video_favorite", "video_history", "every_play_record", "play_record")
    }

    override fun createOpenHelper(config: DatabaseConfiguration): SupportSQLiteOpenHelper {
        // 19 must equal the last migration's end version, or opening an upgraded file would not
        // line up with this schema.
        val helperDelegate = object : RoomOpenHelper.Delegate(19) {
            // Runs only for a fresh file. In play_record and every_play_record, _id is placed last
            // here but first in the 18→19 rebuild; validation looks up columns by name, so both
            // layouts pass.
            override fun createAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("CREATE TABLE IF NOT EXISTS `video_favorite` (`id` INTEGER NOT NULL, `cover` TEXT NOT NULL, `name` TEXT NOT NULL, `actor` TEXT NOT NULL, `episode_status` INTEGER NOT NULL, `is_new` INTEGER NOT NULL, `recent_date` INTEGER NOT NULL, `episode_count` INTEGER NOT NULL, `updated_at` INTEGER NOT NULL, `operate` INTEGER NOT NULL, PRIMARY KEY(`id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `video_history` (`comic_id` INTEGER NOT NULL, `video_episode_id` INTEGER NOT NULL, `video_episode_count` INTEGER NOT NULL, `image_url` TEXT NOT NULL, `title` TEXT NOT NULL, `author` TEXT NOT NULL, `episode_index` INTEGER NOT NULL, `episode_title` TEXT NOT NULL, `episode_status` INTEGER NOT NULL, `last_position` INTEGER NOT NULL, `last_path_index` INTEGER NOT NULL, `last_sub_position` INTEGER NOT NULL, `last_play_date` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `history_status` INTEGER NOT NULL, PRIMARY KEY(`comic_id`))")
                db.execSQL("CREATE TABLE IF NOT EXISTS `every_play_record` (`video_id` INTEGER NOT NULL, `episode_id` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                db.execSQL("CREATE TABLE IF NOT EXISTS `play_record` (`video_id` INTEGER NOT NULL, `episode` INTEGER NOT NULL, `_id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL)")
                // The identity hash written here is compared on later opens with the hash given to
                // RoomOpenHelper below, so the two strings must stay the same.
                db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '47602fb331c1428bdf6b585a8dac9f52')")
            }

            // Used by destructive migration. After the tables are dropped, each registered
            // callback is told so that it can react to the lost data.
            override fun dropAllTables(db: SupportSQLiteDatabase) {
                db.execSQL("DROP TABLE IF EXISTS `video_favorite`")
                db.execSQL("DROP TABLE IF EXISTS `video_history`")
                db.execSQL("DROP TABLE IF EXISTS `every_play_record`")
                db.execSQL("DROP TABLE IF EXISTS `play_record`")
                mCallbacks?.forEach { it.onDestructiveMigration(db) }
            }

            override fun onCreate(db: SupportSQLiteDatabase) {
                mCallbacks?.forEach { it.onCreate(db) }
            }

            // mDatabase is set before the invalidation tracker is initialized on this connection,
            // and user callbacks run last.
            override fun onOpen(db: SupportSQLiteDatabase) {
                mDatabase = db
                internalInitInvalidationTracker(db)
                mCallbacks?.forEach { it.onOpen(db) }
            }

            override fun onPreMigrate(db: SupportSQLiteDatabase) {
            }

            // Removes any FTS sync triggers left after migrating; this schema declares no FTS
            // tables.
            override fun onPostMigrate(db: SupportSQLiteDatabase) {
                dropFtsSyncTriggers(db)
            }

            // Builds the expected TableInfo for each table and compares it with TableInfo.read
            // from the file. The first mismatch returns an invalid result carrying both
            // descriptions, and opening then fails instead of running on a wrong schema. In each
            // Column, true marks NOT NULL, which the 18→19 rebuild guarantees, and a position of 1
            // marks the primary-key column.
            override fun onValidateSchema(db: SupportSQLiteDatabase): RoomOpenHelper.ValidationResult {
                val columnsVideoFavorite = HashMap<String, TableInfo.Column>(10)
                columnsVideoFavorite["id"] = TableInfo.Column("id", "INTEGER", true, 1, null, 1)
                columnsVideoFavorite["cover"] = TableInfo.Column("cover", "TEXT", true, 0, null, 1)
                columnsVideoFavorite["name"] = TableInfo.Column("name", "TEXT", true, 0, null, 1)
                columnsVideoFavorite["actor"] = TableInfo.Column("actor", "TEXT", true, 0, null, 1)
                columnsVideoFavorite["episode_status"] = TableInfo.Column("episode_status", "INTEGER", true, 0, null, 1)
                columnsVideoFavorite["is_new"] = TableInfo.Column("is_new", "INTEGER", true, 0, null, 1)
                columnsVideoFavorite["recent_date"] = TableInfo.Column("recent_date", "INTEGER", true, 0, null, 1)
                columnsVideoFavorite["episode_count"] = TableInfo.Column("episode_count", "INTEGER", true, 0, null, 1)
                columnsVideoFavorite["updated_at"] = TableInfo.Column("updated_at", "INTEGER", true, 0, null, 1)
                columnsVideoFavorite["operate"] = TableInfo.Column("operate", "INTEGER", true, 0, null, 1)
                val foreignKeysVideoFavorite = HashSet<TableInfo.ForeignKey>(0)
                val indicesVideoFavorite = HashSet<TableInfo.Index>(0)
                val infoVideoFavorite = TableInfo("video_favorite", columnsVideoFavorite, foreignKeysVideoFavorite, indicesVideoFavorite)
                val existingVideoFavorite = TableInfo.read(db, "video_favorite")
                if (!infoVideoFavorite.equals(existingVideoFavorite)) {
                    // The message names the entity class and prints the expected and found tables,
                    // so a maintainer can see which column differs.
                    return RoomOpenHelper.ValidationResult(false, "video_favorite(com.sysato.comic.db.video.favorite.VideoFavoriteEntity).\n Expected:\n$infoVideoFavorite\n Found:\n$existingVideoFavorite")
                }
                val columnsVideoHistory = HashMap<String, TableInfo.Column>(15)
                columnsVideoHistory["comic_id"] = TableInfo.Column("comic_id", "INTEGER", true, 1, null, 1)
                columnsVideoHistory["video_episode_id"] = TableInfo.Column("video_episode_id", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["video_episode_count"] = TableInfo.Column("video_episode_count", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["image_url"] = TableInfo.Column("image_url", "TEXT", true, 0, null, 1)
                columnsVideoHistory["title"] = TableInfo.Column("title", "TEXT", true, 0, null, 1)
                columnsVideoHistory["author"] = TableInfo.Column("author", "TEXT", true, 0, null, 1)
                columnsVideoHistory["episode_index"] = TableInfo.Column("episode_index", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["episode_title"] = TableInfo.Column("episode_title", "TEXT", true, 0, null, 1)
                columnsVideoHistory["episode_status"] = TableInfo.Column("episode_status", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["last_position"] = TableInfo.Column("last_position", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["last_path_index"] = TableInfo.Column("last_path_index", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["last_sub_position"] = TableInfo.Column("last_sub_position", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["last_play_date"] = TableInfo.Column("last_play_date", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["episode_id"] = TableInfo.Column("episode_id", "INTEGER", true, 0, null, 1)
                columnsVideoHistory["history_status"] = TableInfo.Column("history_status", "INTEGER", true, 0, null, 1)
                val foreignKeysVideoHistory = HashSet<TableInfo.ForeignKey>(0)
                val indicesVideoHistory = HashSet<TableInfo.Index>(0)
                val infoVideoHistory = TableInfo("video_history", columnsVideoHistory, foreignKeysVideoHistory, indicesVideoHistory)
                val existingVideoHistory = TableInfo.read(db, "video_history")
                if (!infoVideoHistory.equals(existingVideoHistory)) {
                    return RoomOpenHelper.ValidationResult(false, "video_history(com.sysato.comic.db.video.history.VideoHistoryEntity).\n Expected:\n$infoVideoHistory\n Found:\n$existingVideoHistory")
                }
                val columnsEveryPlayRecord = HashMap<String, TableInfo.Column>(3)
                columnsEveryPlayRecord["video_id"] = TableInfo.Column("video_id", "INTEGER", true, 0, null, 1)
                columnsEveryPlayRecord["episode_id"] = TableInfo.Column("episode_id", "INTEGER", true, 0, null, 1)
                // _id is the only primary-key column (position 1); video_id and episode_id have
                // position 0.
                columnsEveryPlayRecord["_id"] = TableInfo.Column("_id", "INTEGER", true, 1, null, 1)
                val foreignKeysEveryPlayRecord = HashSet<TableInfo.ForeignKey>(0)
                val indicesEveryPlayRecord = HashSet<TableInfo.Index>(0)
                val infoEveryPlayRecord = TableInfo("every_play_record", columnsEveryPlayRecord, foreignKeysEveryPlayRecord, indicesEveryPlayRecord)
                val existingEveryPlayRecord = TableInfo.read(db, "every_play_record")
                if (!infoEveryPlayRecord.equals(existingEveryPlayRecord)) {
                    return RoomOpenHelper.ValidationResult(false, "every_play_record(com.sysato.comic.db.video.everyplayrecord.VideoEveryPlayRecordEntity).\n Expected:\n$infoEveryPlayRecord\n Found:\n$existingEveryPlayRecord")
                }
                val columnsPlayRecord = HashMap<String, TableInfo.Column>(3)
                columnsPlayRecord["video_id"] = TableInfo.Column("video_id", "INTEGER", true, 0, null, 1)
                columnsPlayRecord["episode"] = TableInfo.Column("episode", "INTEGER", true, 0, null, 1)
                columnsPlayRecord["_id"] = TableInfo.Column("_id", "INTEGER", true, 1, null, 1)
                val foreignKeysPlayRecord = HashSet<TableInfo.ForeignKey>(0)
                val indicesPlayRecord = HashSet<TableInfo.Index>(0)
                val infoPlayRecord = TableInfo("play_record", columnsPlayRecord, foreignKeysPlayRecord, indicesPlayRecord)
                val existingPlayRecord = TableInfo.read(db, "play_record")
                // play_record is checked with episode, not episode_id, matching the column name
                // migration 18→19 keeps for this table.
                if (!infoPlayRecord.equals(existingPlayRecord)) {
                    return RoomOpenHelper.ValidationResult(false, "play_record(com.sysato.comic.db.video.playrecord.VideoPlayRecordEntity).\n Expected:\n$infoPlayRecord\n Found:\n$existingPlayRecord")
                }

                // Reached only when all four tables match.
                return RoomOpenHelper.ValidationResult(true, null)
            }
        }
        // Wraps the delegate with the identity hash written at creation and a second, legacy hash.
        // RoomOpenHelper accepts a file whose stored hash matches either one.
        val openCallback = RoomOpenHelper(config, helperDelegate, "47602fb331c1428bdf6b585a8dac9f52", "6dedf9fe97bc65cb83a1437a274c5de1")
        // config.name is the file name passed to Room.databaseBuilder in VideoDatabase.
        val configuration = SupportSQLiteOpenHelper.Configuration.builder(config.context)
            .name(config.name)
            .callback(openCallback)
            .build()

        // The factory comes from the Room configuration, so the builder decides which SQLite
        // helper is used.
        return config.sqliteOpenHelperFactory.create(configuration)
    }

    /**
     * No auto-migrations exist, so every upgrade must go through the manual chain in
     * VideoDatabase.
     */
    override fun getAutoMigrations(autoMigrationSpecs: Map<Class<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> {
        val list = ArrayList<Migration>()
        return list
    }

    override fun getRequiredAutoMigrationSpecs(): Set<Class<out AutoMigrationSpec>> {
        val hashSet = HashSet<Class<out AutoMigrationSpec>>()
        return hashSet
    }

    /**
     * Lists the type converters each DAO needs. Only the HistoryDao implementation reports any,
     * and the other three DAO types need none.
     */
    override fun getRequiredTypeConverters(): Map<Class<*>, List<Class<*>>> {
        val map = HashMap<Class<*>, List<Class<*>>>()
        map[FavoriteRepository::class.java] = emptyList()
        map[HistoryDao::class.java] = VideoHistoryDaoImpl.getRequiredConverters()
        map[AudioFavoriteDao::class.java] = emptyList()
        map[PlayRecordDao::class.java] = emptyList()
        return map
    }
}
