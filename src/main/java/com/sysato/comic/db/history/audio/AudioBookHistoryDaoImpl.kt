/*
 * Stores and reads audiobook listening-history rows in the `audio_book_history` table of a Room
 * database, mapping each AudioBookHistory object to eleven columns. Writes go through three
 * prepared statements kept as fields: an insert-or-replace adapter, a delete-by-id adapter and a
 * shared delete-all statement. Each write runs inside a begin, setTransactionSuccessful, end
 * sequence, so an exception rolls it back. Reads acquire a pooled RoomSQLiteQuery, bind arguments,
 * open a cursor, find column indexes by name, copy rows into new AudioBookHistory objects, and
 * close the cursor and release the query in `finally`. getLatest, getAll and getById only return
 * rows with `history_status = 0`, while countAfter, getPage and getSince filter only on
 * `recent_date`.
 */
package com.sysato.comic.db.history.audio

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement
import audio.history.AudioBookHistory
import audio.history.AudioBookHistoryDao

/**
 * Every DAO method blocks the calling thread, and each one asserts first that it is not running
 * inside a suspending transaction.
 */
class AudioBookHistoryDaoImpl(
    private val db: RoomDatabase
) : AudioBookHistoryDao {

    /**
     * This insert statement is compiled once and reused by both save and replaceAll. The entity's
     * historyId goes to the `id` column, and its cacheState goes to the `history_status` column.
     */
    private val insertAdapter = object : EntityInsertionAdapter<AudioBookHistory>(db) {
        override fun createQuery(): String {
            // OR REPLACE turns a uniqueness conflict into delete-then-insert rather than an error.
            // Saving a history whose key already exists therefore overwrites every column of the
            // stored row, including setting cover, name or author back to NULL when those fields
            // are null.
            return "INSERT OR REPLACE INTO `audio_book_history` (" +
                "`id`," +
                "`cover`," +
                "`name`," +
                "`author`," +
                "`status`," +
                "`episode_count`," +
                "`episode_index`," +
                "`episode_id`," +
                "`position`," +
                "`recent_date`," +
                "`history_status`" +
                ") VALUES (?,?,?,?,?,?,?,?,?,?,?)"
        }

        // The adapter calls this once per entity before running the statement. For the list
        // overload, the same compiled statement is re-bound for each item in turn.
        override fun bind(supportStatement: SupportSQLiteStatement, item: AudioBookHistory) {
            bindEntity(supportStatement, item)
        }

        // The placeholder indexes 1 to 11 follow the column order listed in createQuery.
        // Reordering either side without the other would write values into the wrong columns.
        private fun bindEntity(supportStatement: SupportSQLiteStatement, entity: AudioBookHistory) {
            // Int fields are widened to Long because SQLite binds integers as 64-bit values.
            // Widening is lossless, so an id of 7 is stored as 7.
            supportStatement.bindLong(1, entity.historyId.toLong())
            val cover = entity.cover
            // The nullable text columns are bound as SQL NULL rather than as a string, so the
            // readers' isNull checks can turn them back into Kotlin null.
            if (cover == null) {
                supportStatement.bindNull(2)
            } else {
                supportStatement.bindString(2, cover)
            }
            val name = entity.name
            if (name == null) {
                supportStatement.bindNull(3)
            } else {
                supportStatement.bindString(3, name)
            }
            val author = entity.author
            if (author == null) {
                supportStatement.bindNull(4)
            } else {
                supportStatement.bindString(4, author)
            }
            // status, episodeCount, episodeIndex and episodeId are non-null Ints here, so they are
            // always bound as numbers and never as NULL.
            supportStatement.bindLong(5, entity.status.toLong())
            supportStatement.bindLong(6, entity.episodeCount.toLong())
            supportStatement.bindLong(7, entity.episodeIndex.toLong())
            supportStatement.bindLong(8, entity.episodeId.toLong())
            // position and recentDate are already Long, so they are bound without conversion.
            // recentDate is the value that countAfter, getPage and getSince compare and sort on.
            supportStatement.bindLong(9, entity.position)
            supportStatement.bindLong(10, entity.recentDate)
            // cacheState is stored in `history_status`. The readers that filter on `history_status
            // = 0` only see entities whose cacheState was 0 when they were saved.
            supportStatement.bindLong(11, entity.cacheState.toLong())
        }
    }

    /**
     * Used only by saveAll. It matches rows by `id` alone, so no other field of the passed entity
     * affects which row is removed.
     */
    private val deleteAdapter = object : EntityDeletionOrUpdateAdapter<AudioBookHistory>(db) {
        override fun createQuery(): String {
            // If no row has the given id, the statement deletes nothing and raises no error.
            return "DELETE FROM `audio_book_history` WHERE `id` = ?"
        }

        override fun bind(supportStatement: SupportSQLiteStatement, item: AudioBookHistory) {
            bindEntity(supportStatement, item)
        }

        private fun bindEntity(supportStatement: SupportSQLiteStatement, entity: AudioBookHistory) {
            // Only placeholder 1 exists in this statement, so only historyId is bound.
            supportStatement.bindLong(1, entity.historyId.toLong())
        }
    }

    /**
     * The statement is compiled lazily and reused between calls. Every acquire must be paired with
     * release, as deleteAll does in its outer finally block.
     */
    private val deleteAllQuery = object : SharedSQLiteStatement(db) {
        public override fun createQuery(): String {
            return "DELETE FROM audio_book_history"
        }
    }

    /**
     * Writes one row in its own transaction. If the insert throws, setTransactionSuccessful is
     * skipped and endTransaction rolls the write back.
     */
    override fun save(history: AudioBookHistory) {
        db.assertNotSuspendingTransaction()
        // Opening the transaction before the insert keeps the write atomic, and it also reuses any
        // transaction the caller has already opened.
        db.beginTransaction()
        try {
            insertAdapter.insert(history)
            db.setTransactionSuccessful()
        } finally {
            // endTransaction runs even after an exception, so the database lock is never left
            // held.
            db.endTransaction()
        }
    }

    /**
     * Counts rows whose recent_date is strictly greater than timestamp, whatever their
     * `history_status`. For example, with stored dates 900, 1000 and 1100 and a timestamp of 1000,
     * only 1100 qualifies, so the result is 1.
     */
    override fun countAfter(timestamp: Long): Int {
        // The second argument of acquire is the number of placeholders. It must match the single
        // `?`, or the pooled query would be sized wrongly for the bind.
        val sqLiteStatement =
            RoomSQLiteQuery.acquire("SELECT count(*) FROM audio_book_history WHERE recent_date > ?", 1)
        sqLiteStatement.bindLong(1, timestamp)
        db.assertNotSuspendingTransaction()
        val cursorQuery = query(db, sqLiteStatement, false, null)
        return try {
            // A count(*) query always yields one row, so the fallback of 0 only applies if the
            // cursor is unexpectedly empty.
            if (cursorQuery.moveToFirst()) cursorQuery.getInt(0) else 0
        } finally {
            // Closing the cursor before releasing the query returns the query object to Room's
            // pool only after it is no longer read.
            cursorQuery.close()
            sqLiteStatement.release()
        }
    }

    /**
     * Empties the whole table in one transaction, with no filter on `history_status`.
     */
    override fun deleteAll() {
        db.assertNotSuspendingTransaction()
        // The statement is acquired before the transaction starts, and it is released in the outer
        // finally, so it goes back to the pool even if beginTransaction or the delete throws.
        val acquire = deleteAllQuery.acquire()
        try {
            db.beginTransaction()
            try {
                // executeUpdateDelete returns the number of deleted rows, but this method ignores
                // that number.
                acquire.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            deleteAllQuery.release(acquire)
        }
    }

    /**
     * Returns the active row with the largest recent_date, or null when no row has `history_status
     * = 0`. If two rows share the top date, SQLite picks one of them without a defined order.
     */
    override fun getLatest(): AudioBookHistory? {
        var result: AudioBookHistory? = null
        val sqLiteStatement =
            RoomSQLiteQuery.acquire("SELECT * FROM audio_book_history WHERE history_status = 0 ORDER BY recent_date DESC LIMIT 1", 0)
        db.assertNotSuspendingTransaction()
        val cursorQuery = query(db, sqLiteStatement, false, null)
        return try {
            // Indexes are looked up by column name rather than by position, so the `SELECT *`
            // column order does not matter. A missing column throws IllegalArgumentException
            // before any row is read.
            val columnIndexOrThrow = getColumnIndexOrThrow(cursorQuery, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(cursorQuery, "cover")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(cursorQuery, "name")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(cursorQuery, "author")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(cursorQuery, "status")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(cursorQuery, "episode_count")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(cursorQuery, "episode_index")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(cursorQuery, "episode_id")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(cursorQuery, "position")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(cursorQuery, "recent_date")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(cursorQuery, "history_status")

            // moveToFirst returns false on an empty result, and that case yields null.
            if (cursorQuery.moveToFirst()) {
                val historyEntity = AudioBookHistory()
                historyEntity.historyId = cursorQuery.getInt(columnIndexOrThrow)
                // The isNull check keeps NULL text columns as Kotlin null instead of reading them
                // as strings.
                historyEntity.cover = if (cursorQuery.isNull(columnIndexOrThrow2)) null else cursorQuery.getString(columnIndexOrThrow2)
                historyEntity.name = if (cursorQuery.isNull(columnIndexOrThrow3)) null else cursorQuery.getString(columnIndexOrThrow3)
                historyEntity.author = if (cursorQuery.isNull(columnIndexOrThrow4)) null else cursorQuery.getString(columnIndexOrThrow4)
                historyEntity.status = cursorQuery.getInt(columnIndexOrThrow5)
                historyEntity.episodeCount = cursorQuery.getInt(columnIndexOrThrow6)
                historyEntity.episodeIndex = cursorQuery.getInt(columnIndexOrThrow7)
                historyEntity.episodeId = cursorQuery.getInt(columnIndexOrThrow8)
                historyEntity.position = cursorQuery.getLong(columnIndexOrThrow9)
                historyEntity.recentDate = cursorQuery.getLong(columnIndexOrThrow10)
                // `history_status` is read back into cacheState, matching how the insert adapter
                // writes it.
                historyEntity.cacheState = cursorQuery.getInt(columnIndexOrThrow11)
                result = historyEntity
                result
            } else {
                null
            }
        } finally {
            // The finally block runs on both the found and not-found paths, and also when a column
            // lookup throws.
            cursorQuery.close()
            sqLiteStatement.release()
        }
    }

    /**
     * Returns every row with `history_status = 0`, newest recent_date first. The result is an
     * empty list when no row matches.
     */
    override fun getAll(): List<AudioBookHistory> {
        val sqLiteStatement =
            RoomSQLiteQuery.acquire("SELECT * FROM audio_book_history WHERE history_status = 0 ORDER BY recent_date DESC", 0)
        db.assertNotSuspendingTransaction()
        val cursorQuery = query(db, sqLiteStatement, false, null)
        return try {
            val columnIndexOrThrow = getColumnIndexOrThrow(cursorQuery, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(cursorQuery, "cover")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(cursorQuery, "name")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(cursorQuery, "author")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(cursorQuery, "status")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(cursorQuery, "episode_count")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(cursorQuery, "episode_index")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(cursorQuery, "episode_id")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(cursorQuery, "position")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(cursorQuery, "recent_date")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(cursorQuery, "history_status")

            // The list is pre-sized to the cursor's row count. The loop starts before the first
            // row, so moveToNext visits every row exactly once.
            ArrayList<AudioBookHistory>(cursorQuery.count).also { arrayList ->
                while (cursorQuery.moveToNext()) {
                    val historyEntity = AudioBookHistory()
                    historyEntity.historyId = cursorQuery.getInt(columnIndexOrThrow)
                    historyEntity.cover = if (cursorQuery.isNull(columnIndexOrThrow2)) null else cursorQuery.getString(columnIndexOrThrow2)
                    historyEntity.name = if (cursorQuery.isNull(columnIndexOrThrow3)) null else cursorQuery.getString(columnIndexOrThrow3)
                    historyEntity.author = if (cursorQuery.isNull(columnIndexOrThrow4)) null else cursorQuery.getString(columnIndexOrThrow4)
                    historyEntity.status = cursorQuery.getInt(columnIndexOrThrow5)
                    historyEntity.episodeCount = cursorQuery.getInt(columnIndexOrThrow6)
                    historyEntity.episodeIndex = cursorQuery.getInt(columnIndexOrThrow7)
                    historyEntity.episodeId = cursorQuery.getInt(columnIndexOrThrow8)
                    historyEntity.position = cursorQuery.getLong(columnIndexOrThrow9)
                    historyEntity.recentDate = cursorQuery.getLong(columnIndexOrThrow10)
                    historyEntity.cacheState = cursorQuery.getInt(columnIndexOrThrow11)
                    arrayList.add(historyEntity)
                }
            }
        } finally {
            cursorQuery.close()
            sqLiteStatement.release()
        }
    }

    /**
     * Inserts every entity in one transaction through the insert-or-replace adapter. Rows that are
     * not in the list stay in the table, and an empty list writes nothing.
     */
    override fun replaceAll(histories: List<AudioBookHistory>) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // If any single insert fails, the whole batch rolls back, because
            // setTransactionSuccessful is never reached.
            insertAdapter.insert(histories)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Returns at most limit rows with recent_date greater than timestamp, newest first, without
     * filtering on `history_status`. For example, with dates 1100, 1200 and 1300, a timestamp of
     * 1000 and a limit of 2, the result is 1300 and then 1200.
     */
    override fun getPage(timestamp: Long, limit: Int): List<AudioBookHistory> {
        val sqLiteStatement =
            RoomSQLiteQuery.acquire("SELECT * FROM audio_book_history WHERE recent_date > ? ORDER BY recent_date DESC LIMIT ?", 2)
        sqLiteStatement.bindLong(1, timestamp)
        // The limit is bound as a parameter. In SQLite, a negative LIMIT means no limit, and a
        // limit of 0 returns an empty list.
        sqLiteStatement.bindLong(2, limit.toLong())
        db.assertNotSuspendingTransaction()
        val cursorQuery = query(db, sqLiteStatement, false, null)
        return try {
            val columnIndexOrThrow = getColumnIndexOrThrow(cursorQuery, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(cursorQuery, "cover")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(cursorQuery, "name")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(cursorQuery, "author")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(cursorQuery, "status")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(cursorQuery, "episode_count")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(cursorQuery, "episode_index")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(cursorQuery, "episode_id")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(cursorQuery, "position")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(cursorQuery, "recent_date")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(cursorQuery, "history_status")

            ArrayList<AudioBookHistory>(cursorQuery.count).also { arrayList ->
                while (cursorQuery.moveToNext()) {
                    val historyEntity = AudioBookHistory()
                    historyEntity.historyId = cursorQuery.getInt(columnIndexOrThrow)
                    historyEntity.cover = if (cursorQuery.isNull(columnIndexOrThrow2)) null else cursorQuery.getString(columnIndexOrThrow2)
                    historyEntity.name = if (cursorQuery.isNull(columnIndexOrThrow3)) null else cursorQuery.getString(columnIndexOrThrow3)
                    historyEntity.author = if (cursorQuery.isNull(columnIndexOrThrow4)) null else cursorQuery.getString(columnIndexOrThrow4)
                    historyEntity.status = cursorQuery.getInt(columnIndexOrThrow5)
                    historyEntity.episodeCount = cursorQuery.getInt(columnIndexOrThrow6)
                    historyEntity.episodeIndex = cursorQuery.getInt(columnIndexOrThrow7)
                    historyEntity.episodeId = cursorQuery.getInt(columnIndexOrThrow8)
                    historyEntity.position = cursorQuery.getLong(columnIndexOrThrow9)
                    historyEntity.recentDate = cursorQuery.getLong(columnIndexOrThrow10)
                    historyEntity.cacheState = cursorQuery.getInt(columnIndexOrThrow11)
                    arrayList.add(historyEntity)
                }
            }
        } finally {
            cursorQuery.close()
            sqLiteStatement.release()
        }
    }

    /**
     * This is the same query as getPage but with no LIMIT, so every row newer than timestamp is
     * returned, newest first.
     */
    override fun getSince(timestamp: Long): List<AudioBookHistory> {
        val sqLiteStatement =
            RoomSQLiteQuery.acquire("SELECT * FROM audio_book_history WHERE recent_date > ? ORDER BY recent_date DESC", 1)
        sqLiteStatement.bindLong(1, timestamp)
        db.assertNotSuspendingTransaction()
        val cursorQuery = query(db, sqLiteStatement, false, null)
        return try {
            val columnIndexOrThrow = getColumnIndexOrThrow(cursorQuery, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(cursorQuery, "cover")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(cursorQuery, "name")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(cursorQuery, "author")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(cursorQuery, "status")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(cursorQuery, "episode_count")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(cursorQuery, "episode_index")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(cursorQuery, "episode_id")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(cursorQuery, "position")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(cursorQuery, "recent_date")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(cursorQuery, "history_status")
            // Rows are copied in cursor order, so the list keeps the descending recent_date order
            // from the query.
            ArrayList<AudioBookHistory>(cursorQuery.count).also { arrayList ->
                while (cursorQuery.moveToNext()) {
                    val historyEntity = AudioBookHistory()
                    historyEntity.historyId = cursorQuery.getInt(columnIndexOrThrow)
                    historyEntity.cover = if (cursorQuery.isNull(columnIndexOrThrow2)) null else cursorQuery.getString(columnIndexOrThrow2)
                    historyEntity.name = if (cursorQuery.isNull(columnIndexOrThrow3)) null else cursorQuery.getString(columnIndexOrThrow3)
                    historyEntity.author = if (cursorQuery.isNull(columnIndexOrThrow4)) null else cursorQuery.getString(columnIndexOrThrow4)
                    historyEntity.status = cursorQuery.getInt(columnIndexOrThrow5)
                    historyEntity.episodeCount = cursorQuery.getInt(columnIndexOrThrow6)
                    historyEntity.episodeIndex = cursorQuery.getInt(columnIndexOrThrow7)
                    historyEntity.episodeId = cursorQuery.getInt(columnIndexOrThrow8)
                    historyEntity.position = cursorQuery.getLong(columnIndexOrThrow9)
                    historyEntity.recentDate = cursorQuery.getLong(columnIndexOrThrow10)
                    historyEntity.cacheState = cursorQuery.getInt(columnIndexOrThrow11)
                    arrayList.add(historyEntity)
                }
            }
        } finally {
            cursorQuery.close()
            sqLiteStatement.release()
        }
    }

    /**
     * Looks up one row by id, but only if its `history_status` is 0. A row that exists with any
     * other status also yields null.
     */
    override fun getById(id: Int): AudioBookHistory? {
        var result: AudioBookHistory? = null
        val sqLiteStatement =
            RoomSQLiteQuery.acquire("SELECT * FROM audio_book_history WHERE id = (?) AND history_status = 0", 1)
        // The Int id is widened to Long to bind it, which matches how the insert adapter writes
        // the `id` column.
        sqLiteStatement.bindLong(1, id.toLong())
        db.assertNotSuspendingTransaction()
        val cursorQuery = query(db, sqLiteStatement, false, null)
        return try {
            val columnIndexOrThrow = getColumnIndexOrThrow(cursorQuery, "id")
            val columnIndexOrThrow2 = getColumnIndexOrThrow(cursorQuery, "cover")
            val columnIndexOrThrow3 = getColumnIndexOrThrow(cursorQuery, "name")
            val columnIndexOrThrow4 = getColumnIndexOrThrow(cursorQuery, "author")
            val columnIndexOrThrow5 = getColumnIndexOrThrow(cursorQuery, "status")
            val columnIndexOrThrow6 = getColumnIndexOrThrow(cursorQuery, "episode_count")
            val columnIndexOrThrow7 = getColumnIndexOrThrow(cursorQuery, "episode_index")
            val columnIndexOrThrow8 = getColumnIndexOrThrow(cursorQuery, "episode_id")
            val columnIndexOrThrow9 = getColumnIndexOrThrow(cursorQuery, "position")
            val columnIndexOrThrow10 = getColumnIndexOrThrow(cursorQuery, "recent_date")
            val columnIndexOrThrow11 = getColumnIndexOrThrow(cursorQuery, "history_status")
            // Only the first matching row is mapped. Any further rows with the same id are
            // ignored.
            if (cursorQuery.moveToFirst()) {
                val historyEntity = AudioBookHistory()
                historyEntity.historyId = cursorQuery.getInt(columnIndexOrThrow)
                historyEntity.cover = if (cursorQuery.isNull(columnIndexOrThrow2)) null else cursorQuery.getString(columnIndexOrThrow2)
                historyEntity.name = if (cursorQuery.isNull(columnIndexOrThrow3)) null else cursorQuery.getString(columnIndexOrThrow3)
                historyEntity.author = if (cursorQuery.isNull(columnIndexOrThrow4)) null else cursorQuery.getString(columnIndexOrThrow4)
                historyEntity.status = cursorQuery.getInt(columnIndexOrThrow5)
                historyEntity.episodeCount = cursorQuery.getInt(columnIndexOrThrow6)
                historyEntity.episodeIndex = cursorQuery.getInt(columnIndexOrThrow7)
                historyEntity.episodeId = cursorQuery.getInt(columnIndexOrThrow8)
                historyEntity.position = cursorQuery.getLong(columnIndexOrThrow9)
                historyEntity.recentDate = cursorQuery.getLong(columnIndexOrThrow10)
                historyEntity.cacheState = cursorQuery.getInt(columnIndexOrThrow11)
                result = historyEntity
                result
            } else {
                null
            }
        } finally {
            cursorQuery.close()
            sqLiteStatement.release()
        }
    }

    // Deletes the given histories by id.
    override fun saveAll(histories: List<AudioBookHistory>) {
        // Runs the delete-by-id statement once for each entity in a single transaction, so either
        // all listed rows are removed or none are.
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            // handleMultiple binds and executes the statement for each list element in order. It
            // returns the total number of affected rows, which this method discards.
            deleteAdapter.handleMultiple(histories)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        /**
         * This returns the Kotlin standard library's shared immutable empty list, so calling add
         * on it throws UnsupportedOperationException.
         */
        fun emptyList(): List<AudioBookHistory> = kotlin.collections.emptyList()
    }

}
