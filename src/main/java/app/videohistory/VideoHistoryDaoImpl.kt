/*
 * Stores and reads playback history rows in the SQLite table video_history through Room, mapping
 * each row to a VideoHistoryEntity with fifteen columns. Writes go through one insertion adapter
 * whose INSERT OR REPLACE both adds and overwrites rows, and through one shared DELETE statement;
 * both are built once in init and kept for the object's lifetime. Every read takes a pooled query,
 * binds its arguments from index 1, runs on the calling thread, maps the cursor column by column,
 * and closes the cursor and releases the query in a finally block. Several reads keep only rows
 * whose history_status is 0, while the date-based and id-based lookups ignore that column, so
 * callers must pick the method whose filter they need.
 */
package app.videohistory

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.RoomSQLiteQuery.Companion.acquire
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

/**
 * Takes the RoomDatabase it reads and writes. Every method blocks on the calling thread, and each
 * write method opens its own transaction, so nothing needs to be set up after construction.
 */
class VideoHistoryDaoImpl(
    private val __db: RoomDatabase,
) : HistoryDao {
    /**
     * Built once in init. It binds each entity into a compiled INSERT OR REPLACE, so save and
     * insertAll share the same column order and conflict rule.
     */
    private val __insertAdapterOfVideoHistoryEntity: EntityInsertionAdapter<VideoHistoryEntity>

    /**
     * A reusable statement that deletes every row. SharedSQLiteStatement hands it out through
     * acquire and must get it back through release, which clearAll does in its outer finally.
     */
    private val __deleteAllStatement: SharedSQLiteStatement

    init {
        // The anonymous subclass supplies the SQL and the per-entity binding. Room calls
        // createQuery to compile the statement and calls bind once for each entity passed to
        // insert.
        this.__insertAdapterOfVideoHistoryEntity = object : EntityInsertionAdapter<VideoHistoryEntity>(__db) {
            // Fifteen columns and fifteen placeholders, and the column order here fixes the bind
            // indices used below. Because of OR REPLACE, a row that collides with an existing one
            // on a primary key or unique constraint overwrites it, so saving the same history
            // twice leaves one row with the newer values instead of failing.
            protected override fun createQuery(): String = "INSERT OR REPLACE INTO `video_history` (`comic_id`,`video_episode_id`,`video_episode_count`,`image_url`,`title`,`author`,`episode_index`,`episode_title`,`episode_status`,`last_position`,`last_path_index`,`last_sub_position`,`last_play_date`,`episode_id`,`history_status`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)"

            // Binds the entity fields to placeholders 1 through 15 in the same order as the column
            // list. Moving a column in createQuery without changing its index here would write
            // values into the wrong columns. Int fields are widened with toLong because SQLite
            // binds integers as 64-bit: episodeIndex 7 is stored as 7L and later read back with
            // getInt as 7.
            protected override fun bind(statement: SupportSQLiteStatement, entity: VideoHistoryEntity) {
                statement.bindLong(1, entity.comicId.toLong())
                statement.bindLong(2, entity.videoEpisodeId.toLong())
                statement.bindLong(3, entity.videoEpisodeCount.toLong())
                statement.bindString(4, entity.imageUrl)
                statement.bindString(5, entity.title)
                statement.bindString(6, entity.author)
                statement.bindLong(7, entity.episodeIndex.toLong())
                statement.bindString(8, entity.episodeTitle)
                statement.bindLong(9, entity.episodeStatus.toLong())
                // These four fields are already Long, so they are bound without conversion and
                // read back with getLong, which keeps their full 64-bit range.
                statement.bindLong(10, entity.lastPosition)
                statement.bindLong(11, entity.lastPathIndex)
                statement.bindLong(12, entity.lastSubPosition)
                statement.bindLong(13, entity.lastPlayDate)
                statement.bindLong(14, entity.episodeId.toLong())
                statement.bindLong(15, entity.historyStatus.toLong())
            }
        }
        // A shared statement for clearAll, reused across calls. Its SQL never changes, unlike the
        // one deleteBatch builds.
        this.__deleteAllStatement = object : SharedSQLiteStatement(__db) {
            // There is no WHERE clause, so every row is deleted whatever its history_status.
            public override fun createQuery(): String = "DELETE FROM video_history"
        }
    }

    /**
     * Returns every row whose history_status is 0, newest last_play_date first, or an empty list
     * if none match. For rows (status 0, date 500), (status 1, date 900) and (status 0, date 700),
     * the result is the date-700 row followed by the date-500 row.
     */
    override fun getAll(): List<VideoHistoryEntity> {
        val _sql: String = "SELECT * FROM video_history WHERE history_status = 0 ORDER BY last_play_date DESC"
        // Takes a query object from Room's pool, sized for zero arguments. It must be released
        // after use, which the finally block below does.
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        // Fails fast if this blocking call is made while a suspending transaction is active on
        // this database, because this read would not take part in that transaction correctly.
        __db.assertNotSuspendingTransaction()
        // Runs the query with no cancellation signal, so once started it runs to completion. The
        // cursor stays open until the finally block.
        val _cursor: Cursor = query(__db, _statement, false, null)
        // Everything after this point is inside try, so the cursor and the pooled statement are
        // released even if a column lookup or a row read throws.
        try {
            // Column positions are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if a column is missing, so a schema that lacks any of these fifteen columns
            // fails before any row is read instead of mapping the wrong data.
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            // The list is presized to the cursor's row count so adding rows never grows it. An
            // empty result gives an empty list, never null.
            val _result: MutableList<VideoHistoryEntity> = ArrayList<VideoHistoryEntity>(_cursor.getCount())
            // The cursor starts before the first row, so this loop visits each row exactly once,
            // in ORDER BY order, and stops when the cursor is exhausted.
            while (_cursor.moveToNext()) {
                val _item: VideoHistoryEntity
                val _tmpComicId: Int
                // Int columns are read with getInt. The values were written from Int fields
                // widened to Long, so they fit back into Int.
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                // Position and date columns are read with getLong, matching the Long fields the
                // adapter bound without narrowing.
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                // Arguments are positional and follow the insert adapter's column order. If the
                // entity's constructor parameters are reordered, this block and every other
                // mapping block below must change the same way.
                _item = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
                _result.add(_item)
            }
            // The return value is computed before finally runs, so the list is complete by the
            // time the cursor is closed.
            return _result
        } finally {
            // Closing the cursor frees the rows it holds. This runs on every path, including when
            // mapping throws part way.
            _cursor.close()
            // Returns the query object to Room's shared pool so later acquire calls can reuse it.
            _statement.release()
        }
    }

    /**
     * Filters only on time. Returns every row, for any comic and any history_status, whose
     * last_play_date is strictly greater than lastPlayDate, newest first. With lastPlayDate 600
     * and rows dated 500, 600 and 700, only the 700 row is returned, because the comparison is
     * strict.
     */
    override fun getAllByComic(lastPlayDate: Long): List<VideoHistoryEntity> {
        val _sql: String = "SELECT * FROM video_history WHERE last_play_date > ? ORDER BY last_play_date DESC"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        // Binds the cutoff to the single placeholder. SQLite bind indices start at 1, which is why
        // _argIndex starts there.
        _statement.bindLong(_argIndex, lastPlayDate)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            // The list can hold rows of any history_status, including those that getAll would
            // leave out.
            val _result: MutableList<VideoHistoryEntity> = ArrayList<VideoHistoryEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: VideoHistoryEntity
                val _tmpComicId: Int
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                _item = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the single most recently played row with history_status 0, or null when there is
     * none. LIMIT 1 means at most one row comes back, so only the first cursor row is read below.
     */
    override fun getLatest(): VideoHistoryEntity? {
        val _sql: String = "SELECT * FROM video_history WHERE history_status = 0 ORDER BY last_play_date DESC LIMIT 1"
        val _statement: RoomSQLiteQuery = acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            // moveToFirst, on the next line, returns false on an empty cursor. That sends control
            // to the null branch instead of reading column values from a row that does not exist.
            val _result: VideoHistoryEntity?
            if (_cursor.moveToFirst()) {
                val _tmpComicId: Int
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                _result = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
            } else {
                // Null means no row has history_status 0, which includes the case of an empty
                // table.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Counts rows of any comic and any history_status whose last_play_date is strictly after
     * lastPlayDate. It uses the same filter as getAllByComic, so if nothing is written in between,
     * the count equals the size of that list.
     */
    override fun countByComic(lastPlayDate: Long): Int {
        val _sql: String = "SELECT COUNT(*) FROM video_history WHERE last_play_date > ?"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, lastPlayDate)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            // COUNT(*) without GROUP BY returns exactly one row even on an empty table, so column
            // 0 holds the count, and that count is 0 when nothing matches.
            val _result: Int
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0)
            } else {
                // Reached only if the cursor has no row at all, and it gives the same 0 that an
                // empty match would.
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Looks up a row by comic_id alone, whatever its history_status, unlike findByComicId, which
     * also requires status 0. Only the first row the cursor yields is mapped. The query has no
     * ORDER BY, so if several rows share a comic_id, the SQL does not fix which one is returned.
     */
    override fun findById(comicId: Int): VideoHistoryEntity? {
        val _sql: String = "SELECT * FROM video_history WHERE comic_id = ?"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        // The Int id is widened to Long for binding and compared against the stored integer
        // column.
        _statement.bindLong(_argIndex, comicId.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            val _result: VideoHistoryEntity?
            if (_cursor.moveToFirst()) {
                val _tmpComicId: Int
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                _result = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * The same lookup as findById, but it also requires history_status 0. A row for this comic
     * with any other status gives null here, while findById would return it.
     */
    override fun findByComicId(comicId: Int): VideoHistoryEntity? {
        val _sql: String = "SELECT * FROM video_history WHERE comic_id = ? AND history_status = 0"
        val _statement: RoomSQLiteQuery = acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, comicId.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            val _result: VideoHistoryEntity?
            if (_cursor.moveToFirst()) {
                val _tmpComicId: Int
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                _result = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Matches on comic_id, history_status 0 and episode_index. It uses the episode's stored index,
     * not episode_id, which findByEpisodeId uses instead.
     */
    override fun findByComicAndEpisode(comicId: Int, episodeIndex: Int): VideoHistoryEntity? {
        val _sql: String = "SELECT * FROM video_history WHERE comic_id = ? AND history_status = 0 AND episode_index = ?"
        val _statement: RoomSQLiteQuery = acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, comicId.toLong())
        // Placeholders are bound left to right: index 1 is comic_id and index 2 is episode_index,
        // matching their order in the SQL text.
        _argIndex = 2
        _statement.bindLong(_argIndex, episodeIndex.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            val _result: VideoHistoryEntity?
            if (_cursor.moveToFirst()) {
                val _tmpComicId: Int
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                _result = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Matches on comic_id and episode_id with no history_status filter, so it can return a row
     * that findByComicAndEpisode or findByComicId would skip.
     */
    override fun findByEpisodeId(comicId: Int, episodeId: Int): VideoHistoryEntity? {
        val _sql: String = "SELECT * FROM video_history WHERE comic_id = ? AND episode_id = ?"
        val _statement: RoomSQLiteQuery = acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, comicId.toLong())
        _argIndex = 2
        _statement.bindLong(_argIndex, episodeId.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            val _result: VideoHistoryEntity?
            if (_cursor.moveToFirst()) {
                val _tmpComicId: Int
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                _result = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
            } else {
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Like getAllByComic, but capped at limit rows of any history_status with last_play_date
     * strictly after lastPlayDate, newest first. With lastPlayDate 100, limit 3 and rows dated 50,
     * 150, 200, 300 and 400, the result is the rows dated 400, 300 and 200. A limit of 0 gives an
     * empty list.
     */
    override fun getRecent(lastPlayDate: Long, limit: Int): List<VideoHistoryEntity> {
        val _sql: String = "SELECT * FROM video_history WHERE last_play_date > ? ORDER BY last_play_date DESC LIMIT ?"
        val _statement: RoomSQLiteQuery = acquire(_sql, 2)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, lastPlayDate)
        _argIndex = 2
        // The limit is bound as a parameter instead of being written into the SQL text, so one
        // query string serves every limit value. In SQLite, a negative LIMIT removes the cap
        // altogether.
        _statement.bindLong(_argIndex, limit.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfComicId: Int = getColumnIndexOrThrow(_cursor, "comic_id")
            val _cursorIndexOfVideoEpisodeId: Int = getColumnIndexOrThrow(_cursor, "video_episode_id")
            val _cursorIndexOfVideoEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "video_episode_count")
            val _cursorIndexOfImageUrl: Int = getColumnIndexOrThrow(_cursor, "image_url")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfAuthor: Int = getColumnIndexOrThrow(_cursor, "author")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfEpisodeTitle: Int = getColumnIndexOrThrow(_cursor, "episode_title")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfLastPosition: Int = getColumnIndexOrThrow(_cursor, "last_position")
            val _cursorIndexOfLastPathIndex: Int = getColumnIndexOrThrow(_cursor, "last_path_index")
            val _cursorIndexOfLastSubPosition: Int = getColumnIndexOrThrow(_cursor, "last_sub_position")
            val _cursorIndexOfLastPlayDate: Int = getColumnIndexOrThrow(_cursor, "last_play_date")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfHistoryStatus: Int = getColumnIndexOrThrow(_cursor, "history_status")
            // When limit is positive, the presized capacity is at most limit, because the cursor
            // already holds only the capped rows.
            val _result: MutableList<VideoHistoryEntity> = ArrayList<VideoHistoryEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: VideoHistoryEntity
                val _tmpComicId: Int
                _tmpComicId = _cursor.getInt(_cursorIndexOfComicId)
                val _tmpVideoEpisodeId: Int
                _tmpVideoEpisodeId = _cursor.getInt(_cursorIndexOfVideoEpisodeId)
                val _tmpVideoEpisodeCount: Int
                _tmpVideoEpisodeCount = _cursor.getInt(_cursorIndexOfVideoEpisodeCount)
                val _tmpImageUrl: String
                _tmpImageUrl = _cursor.getString(_cursorIndexOfImageUrl)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpAuthor: String
                _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor)
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                val _tmpEpisodeTitle: String
                _tmpEpisodeTitle = _cursor.getString(_cursorIndexOfEpisodeTitle)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpLastPosition: Long
                _tmpLastPosition = _cursor.getLong(_cursorIndexOfLastPosition)
                val _tmpLastPathIndex: Long
                _tmpLastPathIndex = _cursor.getLong(_cursorIndexOfLastPathIndex)
                val _tmpLastSubPosition: Long
                _tmpLastSubPosition = _cursor.getLong(_cursorIndexOfLastSubPosition)
                val _tmpLastPlayDate: Long
                _tmpLastPlayDate = _cursor.getLong(_cursorIndexOfLastPlayDate)
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                val _tmpHistoryStatus: Int
                _tmpHistoryStatus = _cursor.getInt(_cursorIndexOfHistoryStatus)
                _item = VideoHistoryEntity(_tmpComicId,_tmpVideoEpisodeId,_tmpVideoEpisodeCount,_tmpImageUrl,_tmpTitle,_tmpAuthor,_tmpEpisodeIndex,_tmpEpisodeTitle,_tmpEpisodeStatus,_tmpLastPosition,_tmpLastPathIndex,_tmpLastSubPosition,_tmpLastPlayDate,_tmpEpisodeId,_tmpHistoryStatus)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Inserts or overwrites one row through the shared adapter, inside its own transaction.
     */
    override fun save(history: VideoHistoryEntity) {
        __db.assertNotSuspendingTransaction()
        // beginTransaction is always matched by endTransaction in finally. The write commits only
        // if setTransactionSuccessful ran first, so an exception from insert rolls it back.
        __db.beginTransaction()
        try {
            // Because of OR REPLACE, saving an entity whose key already exists overwrites that row
            // instead of raising a constraint error.
            __insertAdapterOfVideoHistoryEntity.insert(history)
            // Marks the transaction to commit. This is reached only when insert returned normally.
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Deletes every row whose comic_id is in deleteList, whatever its history_status. The SQL is
     * rebuilt on each call because the number of placeholders depends on the list size. For ids
     * [4, 9, 12] it becomes DELETE FROM video_history WHERE comic_id in (?,?,?), with 4, 9 and 12
     * bound to indices 1, 2 and 3.
     */
    override fun deleteBatch(deleteList: List<Int>) {
        __db.assertNotSuspendingTransaction()
        val _stringBuilder: StringBuilder = newStringBuilder()
        _stringBuilder.append("DELETE FROM video_history WHERE comic_id in (")
        // Writes one comma-separated ? per id, so the placeholder count always equals
        // deleteList.size and the binding loop below fills every one. A repeated id is bound
        // twice, but its matching rows are deleted only once.
        appendPlaceholders(_stringBuilder, deleteList.size)
        _stringBuilder.append(")")
        val _sql: String = _stringBuilder.toString()
        // Compiled fresh on each call because the SQL text changes with the list size, so it
        // cannot be a shared statement like the one clearAll uses. It is closed in the finally
        // below.
        val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
        // Bind positions start at 1 and advance by one per id, in list order, so they line up with
        // the placeholders written above.
        var _argIndex: Int = 1
        for (_item: Int in deleteList) {
            _stmt.bindLong(_argIndex, _item.toLong())
            _argIndex++
        }
        // The delete runs in its own transaction. If executeUpdateDelete throws,
        // setTransactionSuccessful is skipped and endTransaction rolls back, so every listed row
        // stays in place.
        __db.beginTransaction()
        try {
            // executeUpdateDelete returns the number of rows removed. That number is discarded
            // here, so callers cannot tell whether any id matched.
            _stmt.executeUpdateDelete()
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
            // Closed after the transaction ends, which frees the compiled statement whether the
            // delete committed or rolled back.
            _stmt.close()
        }
    }

    /**
     * Removes every row in video_history, of every history_status, in a single transaction.
     */
    override fun clearAll() {
        __db.assertNotSuspendingTransaction()
        // Borrows the shared compiled DELETE. It must be handed back through release, which the
        // outer finally guarantees even if starting the transaction or running the delete throws.
        val _stmt: SupportSQLiteStatement = __deleteAllStatement.acquire()
        try {
            // The inner try ends the transaction before the outer finally releases the statement,
            // so the statement is returned only once the database has left the transaction.
            __db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            // Gives the compiled statement back so the next clearAll call can reuse it.
            __deleteAllStatement.release(_stmt)
        }
    }

    /**
     * Writes all entities through the adapter in one transaction, so either every row is stored
     * or, if one insert throws, none are. An empty list commits an empty transaction and changes
     * nothing. If two entities in the list share a key, the later one is kept, because its insert
     * replaces the row the earlier one wrote.
     */
    override fun insertAll(historyList: List<VideoHistoryEntity>) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            // The list overload runs one insert per element on the same compiled statement, all
            // within this transaction.
            __insertAdapterOfVideoHistoryEntity.insert(historyList)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Wraps the helper between beginTransaction and endTransaction. If the helper throws,
     * setTransactionSuccessful is skipped, and any writes made on this thread since
     * beginTransaction are rolled back.
     */
    override fun deleteAll(deleteList: ArrayList<Int>) {
        // Runs the interface's default implementation inside a single transaction
        __db.beginTransaction()
        try {
            // Passes this instance so the helper can act through this DAO's own methods. What is
            // done with the list is defined by the helper, not here.
            HistoryDao.DaoHelper.deleteEntries(this, deleteList)
            __db.setTransactionSuccessful()
        } finally {
            // Ends the transaction on every path. It commits only when the helper returned
            // normally and setTransactionSuccessful ran.
            __db.endTransaction()
        }
    }

    /**
     * Room uses this list to supply type converter instances to the DAO.
     */
    companion object {
        /**
         * Empty because every column maps to an Int, Long or String, which the cursor and
         * statement calls above handle directly.
         */
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
