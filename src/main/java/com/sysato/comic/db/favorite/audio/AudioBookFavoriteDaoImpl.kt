/*
 * Implements AudioBookFavoriteDao on a Room database for the audio_book_favorite table, turning
 * each call into SQL that runs through __db. Writes use one shared INSERT OR REPLACE adapter or
 * two reusable DELETE statements. Id lists are expanded into IN (...) placeholders when the call
 * is made. Reads build one AudioBookFavoriteEntity per cursor row from ten columns looked up by
 * name, and most list reads sort by is_new, updated_at and recent_date, all descending. Suspending
 * methods hand their work to CoroutinesRoom; the blocking reads and updateEntity first check that
 * no suspending transaction is open. Most reads skip rows whose operate is -1, which purgeDeleted
 * removes for good.
 */
package com.sysato.comic.db.favorite.audio

import android.annotation.SuppressLint
import android.database.Cursor
import android.os.CancellationSignal

import androidx.room.CoroutinesRoom
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement

import app.audiobook.AudioBookFavoriteEntity
import app.home.model.BookRef
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail

import java.util.concurrent.Callable

import kotlin.reflect.KClass

import kotlinx.coroutines.flow.Flow

/**
 * Keeps only __db and three statement objects built from it, so all state is shared through that
 * one database handle. The annotation silences lint about the Room helpers marked as restricted to
 * the library, such as query, appendPlaceholders and getColumnIndexOrThrow, which the methods
 * below call.
 */
@SuppressLint("RestrictedApi")
class AudioBookFavoriteDaoImpl(
    private val __db: RoomDatabase,
) : AudioBookFavoriteDao {
    /**
     * Shared by updateEntity and upsertEntity. INSERT OR REPLACE deletes any existing row that
     * clashes with the new one on a primary key or unique constraint, then writes the new row.
     * Saving the same favorite twice therefore leaves one row holding the latest values, not an
     * error and not a duplicate.
     */
    private val __insertAdapterOfAudioBookFavoriteEntity: EntityInsertionAdapter<AudioBookFavoriteEntity> =
        object : EntityInsertionAdapter<AudioBookFavoriteEntity>(__db) {
            // The column order here fixes the bind positions used in bind below: position 1 is id
            // and position 10 is updated_at. Adding a column means changing this list, the ten
            // placeholders and bind together.
            protected override fun createQuery(): String =
                "INSERT OR REPLACE INTO `audio_book_favorite` (`id`,`cover`,`name`,`actor`,`episode_status`,`episode_count`,`is_new`,`operate`,`recent_date`,`updated_at`) VALUES (?,?,?,?,?,?,?,?,?,?)"

            // Binds each field at the position of its column in createQuery. The Int fields are
            // widened with toLong because SQLite statements bind integers as 64-bit values;
            // recentDate and updatedAt are already Long. The three strings are bound as they are.
            protected override fun bind(statement: SupportSQLiteStatement, entity: AudioBookFavoriteEntity) {
                statement.bindLong(1, entity.id.toLong())
                statement.bindString(2, entity.cover)
                statement.bindString(3, entity.name)
                statement.bindString(4, entity.actor)
                statement.bindLong(5, entity.episodeStatus.toLong())
                statement.bindLong(6, entity.episodeCount.toLong())
                // is_new is stored as a number. The ORDER BY clauses put larger values first, and
                // count() counts only rows where it equals 1.
                statement.bindLong(7, entity.isNew.toLong())
                // An operate of -1 is the value that purgeDeleted deletes and that most reads
                // filter out with operate != -1.
                statement.bindLong(8, entity.operate.toLong())
                statement.bindLong(9, entity.recentDate)
                statement.bindLong(10, entity.updatedAt)
            }
        }

    /**
     * SharedSQLiteStatement compiles this DELETE once and lends the same statement out through
     * acquire and release. Each caller must therefore release exactly what it acquired, or later
     * calls cannot reuse it.
     */
    private val __preparedStmtOfDeleteAll: SharedSQLiteStatement =
        object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String = "DELETE FROM audio_book_favorite"
        }

    /**
     * Backs purgeDeleted. It removes exactly the rows flagged with operate -1, which the filtered
     * reads already hide.
     */
    private val __preparedStmtOfDeleteOperated: SharedSQLiteStatement =
        object : SharedSQLiteStatement(__db) {
            public override fun createQuery(): String = "DELETE FROM audio_book_favorite WHERE operate = -1"
        }

    // The transactional methods below run the interface's default implementation inside a transaction.
    public override suspend fun insertAll(items: ArrayList<AudioBookFavoriteEntity>) {
        // withTransaction suspends until it holds a transaction, so whatever the default insertAll
        // does against this database commits together, or is rolled back if it throws.
        return __db.withTransaction {
            super@AudioBookFavoriteDaoImpl.insertAll(items)
        }
    }

    /**
     * saveRefs follows the same pattern: an exception from the default body rolls back everything
     * it wrote in this call.
     */
    public override suspend fun saveRefs(items: ArrayList<BookRef>) {
        return __db.withTransaction {
            super@AudioBookFavoriteDaoImpl.saveRefs(items)
        }
    }

    /**
     * Blocking version of the transactional wrapper: it begins a transaction, runs the default
     * filterUpdateItems, then marks success. If the default body throws, setTransactionSuccessful
     * is skipped and the endTransaction in finally rolls back, so the caller sees the exception
     * and no partial writes.
     */
    public override fun filterUpdateItems(items: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> {
        __db.beginTransaction()
        try {
            val `result`: ArrayList<FavoriteUpdateItemV2> =
                super@AudioBookFavoriteDaoImpl.filterUpdateItems(items)
            // Success is marked only after the result has been computed, so a throw inside the
            // default body never commits.
            __db.setTransactionSuccessful()
            return `result`
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Writes one favorite on the calling thread through the shared INSERT OR REPLACE adapter.
     * assertNotSuspendingTransaction throws if this blocking call is made inside a coroutine
     * transaction opened by withTransaction, where Room does not allow blocking DAO calls.
     */
    public override fun updateEntity(favorite: AudioBookFavoriteEntity) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __insertAdapterOfAudioBookFavoriteEntity.insert(favorite)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Suspending counterpart of updateEntity. CoroutinesRoom.execute with inTransaction true moves
     * the callable off the caller's thread onto Room's transaction executor, and the callable
     * opens its own transaction around the single insert.
     */
    public override suspend fun upsertEntity(entity: AudioBookFavoriteEntity) {
        return CoroutinesRoom.execute(
            __db,
            true,
            object : Callable<Unit> {
                public override fun call() {
                    __db.beginTransaction()
                    try {
                        __insertAdapterOfAudioBookFavoriteEntity.insert(entity)
                        __db.setTransactionSuccessful()
                    } finally {
                        __db.endTransaction()
                    }
                }
            },
        )
    }

    /**
     * Empties the table, including rows flagged with operate -1 and rows with empty names.
     */
    public override suspend fun deleteAll(): Unit {
        return CoroutinesRoom.execute(
            __db,
            true,
            object : Callable<Unit> {
                public override fun call() {
                    // The shared statement is acquired before the transaction starts and released
                    // in the outer finally. It goes back for reuse even when the delete or the
                    // commit throws.
                    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteAll.acquire()
                    try {
                        __db.beginTransaction()
                        try {
                            // The row count returned by executeUpdateDelete is dropped; on an
                            // empty table the delete simply removes nothing.
                            _stmt.executeUpdateDelete()
                            __db.setTransactionSuccessful()
                        } finally {
                            __db.endTransaction()
                        }
                    } finally {
                        __preparedStmtOfDeleteAll.release(_stmt)
                    }
                }
            },
        )
    }

    /**
     * Removes only rows flagged with operate = -1; rows with any other operate value, such as 0 or
     * 1, stay. Afterwards the unfiltered reads such as findById and getNewerThan no longer return
     * flagged rows either.
     */
    public override suspend fun purgeDeleted(): Unit {
        return CoroutinesRoom.execute(
            __db,
            true,
            object : Callable<Unit> {
                public override fun call() {
                    // The acquire and release bracketing matches deleteAll, so the statement is
                    // returned to __preparedStmtOfDeleteOperated even if the delete fails.
                    val _stmt: SupportSQLiteStatement = __preparedStmtOfDeleteOperated.acquire()
                    try {
                        __db.beginTransaction()
                        try {
                            _stmt.executeUpdateDelete()
                            __db.setTransactionSuccessful()
                        } finally {
                            __db.endTransaction()
                        }
                    } finally {
                        __preparedStmtOfDeleteOperated.release(_stmt)
                    }
                }
            },
        )
    }

    /**
     * The default updateDetails runs inside one suspending transaction, so if it throws partway
     * through the list, the updates already made in this call are rolled back.
     */
    public override suspend fun updateDetails(details: List<NewFavoriteDetail>) {
        return __db.withTransaction {
            super@AudioBookFavoriteDaoImpl.updateDetails(details)
        }
    }

    /**
     * Returns every row whose recent_date is strictly greater than timestamp, including rows with
     * operate -1 or an empty name. With timestamp 100, a row at 100 is left out and a row at 101
     * is kept. Rows with is_new 1 come before rows with is_new 0; ties go to the larger
     * updated_at, then to the larger recent_date. The declared type is nullable, but the callable
     * always returns a list, which is empty when nothing matches.
     */
    public override suspend fun getNewerThan(timestamp: Long): List<AudioBookFavoriteEntity>? {
        val _sql: String =
            "SELECT * FROM audio_book_favorite WHERE recent_date > ? ORDER BY is_new DESC, updated_at DESC, recent_date DESC"
        // acquire hands out a pooled query with room for one argument; the finally inside the
        // callable gives it back after the cursor is closed.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, timestamp)
        // CoroutinesRoom.execute cancels this signal when the calling coroutine is cancelled, so a
        // long query can stop early.
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            __db,
            false,
            _cancellationSignal,
            object : Callable<List<AudioBookFavoriteEntity>> {
                public override fun call(): List<AudioBookFavoriteEntity> {
                    // Runs on a Room executor inside execute. Each column index is looked up by
                    // name once, before the loop, and getColumnIndexOrThrow throws if the result
                    // lacks that column.
                    val _cursor: Cursor = query(__db, _statement, false, null)
                    try {
                        val _cursorIndexOfBookId: Int = getColumnIndexOrThrow(_cursor, "id")
                        val _cursorIndexOfCover: Int = getColumnIndexOrThrow(_cursor, "cover")
                        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "name")
                        val _cursorIndexOfActor: Int = getColumnIndexOrThrow(_cursor, "actor")
                        val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
                        val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "episode_count")
                        val _cursorIndexOfIsNew: Int = getColumnIndexOrThrow(_cursor, "is_new")
                        val _cursorIndexOfOperate: Int = getColumnIndexOrThrow(_cursor, "operate")
                        val _cursorIndexOfRecentDate: Int = getColumnIndexOrThrow(_cursor, "recent_date")
                        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
                        // Presized to the cursor's row count, so adding each mapped row never
                        // grows the list.
                        val _result: ArrayList<AudioBookFavoriteEntity> =
                            ArrayList<AudioBookFavoriteEntity>(_cursor.getCount())
                        // The cursor starts before the first row, so an empty result skips the
                        // loop and returns an empty list.
                        while (_cursor.moveToNext()) {
                            val _item: AudioBookFavoriteEntity
                            val _tmpBookId: Int
                            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId)
                            val _tmpCover: String
                            _tmpCover = _cursor.getString(_cursorIndexOfCover)
                            val _tmpTitle: String
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                            val _tmpActor: String
                            _tmpActor = _cursor.getString(_cursorIndexOfActor)
                            val _tmpEpisodeStatus: Int
                            _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                            val _tmpEpisodeCount: Int
                            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                            val _tmpIsNew: Int
                            _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                            val _tmpOperate: Int
                            _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                            val _tmpRecentDate: Long
                            _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                            val _tmpUpdatedAt: Long
                            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                            // The arguments follow the same order the insert adapter binds: id,
                            // cover, name, actor, the two episode fields, is_new, operate,
                            // recent_date, updated_at.
                            _item =
                                AudioBookFavoriteEntity(_tmpBookId, _tmpCover, _tmpTitle, _tmpActor, _tmpEpisodeStatus,
                                        _tmpEpisodeCount, _tmpIsNew, _tmpOperate, _tmpRecentDate, _tmpUpdatedAt)
                            _result.add(_item)
                        }
                        return _result
                    } finally {
                        // The cursor is closed before the pooled statement is released, and both
                        // happen whether the mapping succeeded or threw.
                        _cursor.close()
                        _statement.release()
                    }
                }
            },
        )
    }

    /**
     * Passes the work to DeleteOutdatedCallable. With ids [1, 2] and timestamp 100, a row with id
     * 3 and recent_date 50 is deleted, while id 1 at 50 and id 3 at 100 both remain.
     */
    public override suspend fun deleteStaleExcept(ids: List<Number>, timestamp: Long): Unit {
        return CoroutinesRoom.execute(
            __db,
            true,
            DeleteOutdatedCallable(ids, timestamp),
        )
    }

    /**
     * Deletes the listed rows whose recent_date is older than the timestamp; rows not listed stay.
     * deleteStaleInChunks passes the stored ids it does not keep, 300 at a time.
     */
    public override suspend fun deleteStaleIn(ids: List<Number>, timestamp: Long): Unit {
        // The SQL is built on each call because the number of placeholders depends on ids.size.
        // For three ids it reads DELETE FROM audio_book_favorite WHERE id IN (?,?,?) AND
        // recent_date < ?, with timestamp bound at position 4. The statement is compiled for this
        // call only and closed in finally, unlike the shared DELETE statements.
        CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
            public override fun call() {
                val _stringBuilder: StringBuilder = newStringBuilder()
                _stringBuilder.append("DELETE FROM audio_book_favorite WHERE id IN (")
                appendPlaceholders(_stringBuilder, ids.size)
                _stringBuilder.append(") AND recent_date < ?")
                val _stmt: SupportSQLiteStatement = __db.compileStatement(_stringBuilder.toString())
                try {
                    // Positions are 1-based, hence _index + 1. Each Number goes through toInt
                    // before binding, so a Double 3.9 is bound as 3 and a Long outside Int range
                    // wraps. An empty ids list gives IN (), which SQLite accepts and which matches
                    // no row, so nothing is deleted.
                    ids.forEachIndexed { _index, _item -> _stmt.bindLong(_index + 1, _item.toInt().toLong()) }
                    _stmt.bindLong(ids.size + 1, timestamp)
                    _stmt.executeUpdateDelete()
                } finally {
                    _stmt.close()
                }
            }
        })
    }

    /**
     * Returns the stored favorites among ids that have a non-empty name and an operate other than
     * -1, sorted as in getNewerThan. Ids with no matching row are skipped, so the result can be
     * shorter than ids. An id listed twice still yields its row once, because IN only tests
     * membership. An empty ids list gives IN (), which matches nothing, so the result is empty.
     */
    public override suspend fun findByIds(ids: List<Number>): List<AudioBookFavoriteEntity>? {
        val _stringBuilder: StringBuilder = newStringBuilder()
        _stringBuilder.append("SELECT * FROM audio_book_favorite WHERE id IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") AND name != '' AND operate != -1")
        _stringBuilder.append(" ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
        val _sql: String = _stringBuilder.toString()
        // The argument count equals the number of placeholders, because this query has no other
        // parameters.
        val _argCount: Int = 0 + _inputSize
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        for (_item: Number in ids) {
            // Binding starts at position 1, and each id goes through toInt as in deleteStaleIn.
            _statement.bindLong(_argIndex, _item.toInt().toLong())
            _argIndex++
        }
        // Everything up to here runs on the caller; only the cursor work inside the callable runs
        // on Room's executor.
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            __db,
            false,
            _cancellationSignal,
            object : Callable<List<AudioBookFavoriteEntity>> {
                public override fun call(): List<AudioBookFavoriteEntity> {
                    val _cursor: Cursor = query(__db, _statement, false, null)
                    try {
                        val _cursorIndexOfBookId: Int = getColumnIndexOrThrow(_cursor, "id")
                        val _cursorIndexOfCover: Int = getColumnIndexOrThrow(_cursor, "cover")
                        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "name")
                        val _cursorIndexOfActor: Int = getColumnIndexOrThrow(_cursor, "actor")
                        val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
                        val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "episode_count")
                        val _cursorIndexOfIsNew: Int = getColumnIndexOrThrow(_cursor, "is_new")
                        val _cursorIndexOfOperate: Int = getColumnIndexOrThrow(_cursor, "operate")
                        val _cursorIndexOfRecentDate: Int = getColumnIndexOrThrow(_cursor, "recent_date")
                        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
                        val _result: ArrayList<AudioBookFavoriteEntity> =
                            ArrayList<AudioBookFavoriteEntity>(_cursor.getCount())
                        while (_cursor.moveToNext()) {
                            val _item_1: AudioBookFavoriteEntity
                            val _tmpBookId: Int
                            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId)
                            val _tmpCover: String
                            _tmpCover = _cursor.getString(_cursorIndexOfCover)
                            val _tmpTitle: String
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                            val _tmpActor: String
                            _tmpActor = _cursor.getString(_cursorIndexOfActor)
                            val _tmpEpisodeStatus: Int
                            _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                            val _tmpEpisodeCount: Int
                            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                            val _tmpIsNew: Int
                            _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                            val _tmpOperate: Int
                            _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                            val _tmpRecentDate: Long
                            _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                            val _tmpUpdatedAt: Long
                            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                            _item_1 =
                                AudioBookFavoriteEntity(_tmpBookId, _tmpCover, _tmpTitle, _tmpActor, _tmpEpisodeStatus,
                                        _tmpEpisodeCount, _tmpIsNew, _tmpOperate, _tmpRecentDate, _tmpUpdatedAt)
                            _result.add(_item_1)
                        }
                        return _result
                    } finally {
                        _cursor.close()
                        _statement.release()
                    }
                }
            },
        )
    }

    /**
     * Reverse of findByIds using NOT IN: returns every named favorite whose operate is not -1 and
     * whose id is not listed. An empty ids list gives NOT IN (), which SQLite treats as true for
     * every row, so the result is the same set of rows as getAll, but sorted.
     */
    public override suspend fun getAllExcept(ids: List<Number>): List<AudioBookFavoriteEntity>? {
        val _stringBuilder: StringBuilder = newStringBuilder()
        _stringBuilder.append("SELECT * FROM audio_book_favorite WHERE id NOT IN (")
        val _inputSize: Int = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") AND name != '' AND operate != -1")
        _stringBuilder.append(" ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
        val _sql: String = _stringBuilder.toString()
        val _argCount: Int = 0 + _inputSize
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex: Int = 1
        for (_item: Number in ids) {
            // Listed ids are bound exactly as in findByIds, so 2.0 and 2 both exclude row 2.
            _statement.bindLong(_argIndex, _item.toInt().toLong())
            _argIndex++
        }
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            __db,
            false,
            _cancellationSignal,
            object : Callable<List<AudioBookFavoriteEntity>> {
                public override fun call(): List<AudioBookFavoriteEntity> {
                    val _cursor: Cursor = query(__db, _statement, false, null)
                    try {
                        val _cursorIndexOfBookId: Int = getColumnIndexOrThrow(_cursor, "id")
                        val _cursorIndexOfCover: Int = getColumnIndexOrThrow(_cursor, "cover")
                        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "name")
                        val _cursorIndexOfActor: Int = getColumnIndexOrThrow(_cursor, "actor")
                        val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
                        val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "episode_count")
                        val _cursorIndexOfIsNew: Int = getColumnIndexOrThrow(_cursor, "is_new")
                        val _cursorIndexOfOperate: Int = getColumnIndexOrThrow(_cursor, "operate")
                        val _cursorIndexOfRecentDate: Int = getColumnIndexOrThrow(_cursor, "recent_date")
                        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
                        val _result: ArrayList<AudioBookFavoriteEntity> =
                            ArrayList<AudioBookFavoriteEntity>(_cursor.getCount())
                        while (_cursor.moveToNext()) {
                            val _item_1: AudioBookFavoriteEntity
                            val _tmpBookId: Int
                            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId)
                            val _tmpCover: String
                            _tmpCover = _cursor.getString(_cursorIndexOfCover)
                            val _tmpTitle: String
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                            val _tmpActor: String
                            _tmpActor = _cursor.getString(_cursorIndexOfActor)
                            val _tmpEpisodeStatus: Int
                            _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                            val _tmpEpisodeCount: Int
                            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                            val _tmpIsNew: Int
                            _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                            val _tmpOperate: Int
                            _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                            val _tmpRecentDate: Long
                            _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                            val _tmpUpdatedAt: Long
                            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                            _item_1 =
                                AudioBookFavoriteEntity(_tmpBookId, _tmpCover, _tmpTitle, _tmpActor, _tmpEpisodeStatus,
                                        _tmpEpisodeCount, _tmpIsNew, _tmpOperate, _tmpRecentDate, _tmpUpdatedAt)
                            _result.add(_item_1)
                        }
                        return _result
                    } finally {
                        _cursor.close()
                        _statement.release()
                    }
                }
            },
        )
    }

    /**
     * Reads by id without the operate or name filters, so a row flagged -1 or with an empty name
     * is still returned. Only the first cursor row is mapped; when no row matches, the result is
     * null.
     */
    public override suspend fun findById(id: Int): AudioBookFavoriteEntity? {
        val _sql: String = "SELECT * FROM audio_book_favorite WHERE id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, id.toLong())
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            __db,
            false,
            _cancellationSignal,
            object : Callable<AudioBookFavoriteEntity?> {
                public override fun call(): AudioBookFavoriteEntity? {
                    val _cursor: Cursor = query(__db, _statement, false, null)
                    try {
                        val _cursorIndexOfBookId: Int = getColumnIndexOrThrow(_cursor, "id")
                        val _cursorIndexOfCover: Int = getColumnIndexOrThrow(_cursor, "cover")
                        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "name")
                        val _cursorIndexOfActor: Int = getColumnIndexOrThrow(_cursor, "actor")
                        val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
                        val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "episode_count")
                        val _cursorIndexOfIsNew: Int = getColumnIndexOrThrow(_cursor, "is_new")
                        val _cursorIndexOfOperate: Int = getColumnIndexOrThrow(_cursor, "operate")
                        val _cursorIndexOfRecentDate: Int = getColumnIndexOrThrow(_cursor, "recent_date")
                        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
                        val _result: AudioBookFavoriteEntity?
                        if (_cursor.moveToFirst()) {
                            val _tmpBookId: Int
                            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId)
                            val _tmpCover: String
                            _tmpCover = _cursor.getString(_cursorIndexOfCover)
                            val _tmpTitle: String
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                            val _tmpActor: String
                            _tmpActor = _cursor.getString(_cursorIndexOfActor)
                            val _tmpEpisodeStatus: Int
                            _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                            val _tmpEpisodeCount: Int
                            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                            val _tmpIsNew: Int
                            _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                            val _tmpOperate: Int
                            _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                            val _tmpRecentDate: Long
                            _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                            val _tmpUpdatedAt: Long
                            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                            _result =
                                AudioBookFavoriteEntity(_tmpBookId, _tmpCover, _tmpTitle, _tmpActor, _tmpEpisodeStatus,
                                        _tmpEpisodeCount, _tmpIsNew, _tmpOperate, _tmpRecentDate, _tmpUpdatedAt)
                        } else {
                            _result = null
                        }
                        return _result
                    } finally {
                        _cursor.close()
                        _statement.release()
                    }
                }
            },
        )
    }

    /**
     * Blocking read that returns the row only if its stored episode_count is strictly below the
     * given count. For a stored count of 10, passing 12 returns the row, while passing 10 or 8
     * returns null. It ignores operate and name. The query runs on the calling thread after the
     * check for a suspending transaction.
     */
    public override fun findByIdWithFewerEpisodes(id: Int, episodeCount: Int): AudioBookFavoriteEntity? {
        val _sql: String = "SELECT * FROM audio_book_favorite WHERE id = ? AND episode_count < ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex: Int = 1
        // Positions 1 and 2 follow the order of the two placeholders: id first, then the episode
        // count.
        _statement.bindLong(_argIndex, id.toLong())
        _argIndex = 2
        _statement.bindLong(_argIndex, episodeCount.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfBookId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfCover: Int = getColumnIndexOrThrow(_cursor, "cover")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfActor: Int = getColumnIndexOrThrow(_cursor, "actor")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "episode_count")
            val _cursorIndexOfIsNew: Int = getColumnIndexOrThrow(_cursor, "is_new")
            val _cursorIndexOfOperate: Int = getColumnIndexOrThrow(_cursor, "operate")
            val _cursorIndexOfRecentDate: Int = getColumnIndexOrThrow(_cursor, "recent_date")
            val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
            val _result: AudioBookFavoriteEntity?
            if (_cursor.moveToFirst()) {
                val _tmpBookId: Int
                _tmpBookId = _cursor.getInt(_cursorIndexOfBookId)
                val _tmpCover: String
                _tmpCover = _cursor.getString(_cursorIndexOfCover)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpActor: String
                _tmpActor = _cursor.getString(_cursorIndexOfActor)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpEpisodeCount: Int
                _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                val _tmpIsNew: Int
                _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                val _tmpOperate: Int
                _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                val _tmpRecentDate: Long
                _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                _result =
                    AudioBookFavoriteEntity(_tmpBookId, _tmpCover, _tmpTitle, _tmpActor, _tmpEpisodeStatus,
                            _tmpEpisodeCount, _tmpIsNew, _tmpOperate, _tmpRecentDate, _tmpUpdatedAt)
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
     * Blocking read of every favorite with a non-empty name and an operate other than -1. There is
     * no ORDER BY, so rows come back in whatever order SQLite gives; callers that need the is_new
     * ordering must sort them themselves.
     */
    public override fun getAll(): List<AudioBookFavoriteEntity> {
        val _sql: String = "SELECT * FROM audio_book_favorite WHERE name != '' AND operate != -1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfBookId: Int = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfCover: Int = getColumnIndexOrThrow(_cursor, "cover")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfActor: Int = getColumnIndexOrThrow(_cursor, "actor")
            val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "episode_count")
            val _cursorIndexOfIsNew: Int = getColumnIndexOrThrow(_cursor, "is_new")
            val _cursorIndexOfOperate: Int = getColumnIndexOrThrow(_cursor, "operate")
            val _cursorIndexOfRecentDate: Int = getColumnIndexOrThrow(_cursor, "recent_date")
            val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
            // Presized from the row count; an empty table returns an empty list, never null.
            val _result: ArrayList<AudioBookFavoriteEntity> = ArrayList<AudioBookFavoriteEntity>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: AudioBookFavoriteEntity
                val _tmpBookId: Int
                _tmpBookId = _cursor.getInt(_cursorIndexOfBookId)
                val _tmpCover: String
                _tmpCover = _cursor.getString(_cursorIndexOfCover)
                val _tmpTitle: String
                _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                val _tmpActor: String
                _tmpActor = _cursor.getString(_cursorIndexOfActor)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpEpisodeCount: Int
                _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                val _tmpIsNew: Int
                _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                val _tmpOperate: Int
                _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                val _tmpRecentDate: Long
                _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                _item =
                    AudioBookFavoriteEntity(_tmpBookId, _tmpCover, _tmpTitle, _tmpActor, _tmpEpisodeStatus,
                            _tmpEpisodeCount, _tmpIsNew, _tmpOperate, _tmpRecentDate, _tmpUpdatedAt)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Same filter as getAll, but it returns a Flow. The Flow runs the query when collected and
     * again each time Room reports a change to audio_book_favorite, because that table is passed
     * to createFlow. The false argument means each run is not wrapped in a transaction.
     */
    public override fun observeAll(): Flow<List<AudioBookFavoriteEntity>> {
        val _sql: String = "SELECT * FROM audio_book_favorite WHERE name != '' AND operate != -1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        return CoroutinesRoom.createFlow(
            __db,
            false,
            arrayOf<String>("audio_book_favorite"),
            object : Callable<List<AudioBookFavoriteEntity>> {
                public override fun call(): List<AudioBookFavoriteEntity> {
                    // Each emission opens a fresh cursor on the same pooled query, which keeps its
                    // (empty) bindings between runs.
                    val _cursor: Cursor = query(__db, _statement, false, null)
                    try {
                        val _cursorIndexOfBookId: Int = getColumnIndexOrThrow(_cursor, "id")
                        val _cursorIndexOfCover: Int = getColumnIndexOrThrow(_cursor, "cover")
                        val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "name")
                        val _cursorIndexOfActor: Int = getColumnIndexOrThrow(_cursor, "actor")
                        val _cursorIndexOfEpisodeStatus: Int = getColumnIndexOrThrow(_cursor, "episode_status")
                        val _cursorIndexOfEpisodeCount: Int = getColumnIndexOrThrow(_cursor, "episode_count")
                        val _cursorIndexOfIsNew: Int = getColumnIndexOrThrow(_cursor, "is_new")
                        val _cursorIndexOfOperate: Int = getColumnIndexOrThrow(_cursor, "operate")
                        val _cursorIndexOfRecentDate: Int = getColumnIndexOrThrow(_cursor, "recent_date")
                        val _cursorIndexOfUpdatedAt: Int = getColumnIndexOrThrow(_cursor, "updated_at")
                        val _result: ArrayList<AudioBookFavoriteEntity> =
                            ArrayList<AudioBookFavoriteEntity>(_cursor.getCount())
                        while (_cursor.moveToNext()) {
                            val _item: AudioBookFavoriteEntity
                            val _tmpBookId: Int
                            _tmpBookId = _cursor.getInt(_cursorIndexOfBookId)
                            val _tmpCover: String
                            _tmpCover = _cursor.getString(_cursorIndexOfCover)
                            val _tmpTitle: String
                            _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                            val _tmpActor: String
                            _tmpActor = _cursor.getString(_cursorIndexOfActor)
                            val _tmpEpisodeStatus: Int
                            _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                            val _tmpEpisodeCount: Int
                            _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                            val _tmpIsNew: Int
                            _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                            val _tmpOperate: Int
                            _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                            val _tmpRecentDate: Long
                            _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                            val _tmpUpdatedAt: Long
                            _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                            _item =
                                AudioBookFavoriteEntity(_tmpBookId, _tmpCover, _tmpTitle, _tmpActor, _tmpEpisodeStatus,
                                        _tmpEpisodeCount, _tmpIsNew, _tmpOperate, _tmpRecentDate, _tmpUpdatedAt)
                            _result.add(_item)
                        }
                        return _result
                    } finally {
                        // Only the cursor is closed here; closing the statement too would break
                        // the next re-run.
                        _cursor.close()
                    }
                }

                // The flow re-runs the query on every change, so the statement is released only when collected.
                protected fun finalize() {
                    _statement.release()
                }
            },
        )
    }

    /**
     * Counts rows whose is_new is exactly 1 and whose operate is not -1, so a row with is_new 2 is
     * not counted. The query runs on the calling thread after the check for a suspending
     * transaction.
     */
    public override fun count(): Int {
        val _sql: String =
            "SELECT COUNT(*) FROM audio_book_favorite WHERE is_new = 1 AND operate != -1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _result: Int
            // COUNT(*) yields a single row, read at column 0; the else branch returns 0 when the
            // cursor has no row at all.
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
                _result = _tmp
            } else {
                _result = 0
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the cover of a non-flagged row. It returns null in three cases: no row has that id,
     * the row's operate is -1, or the stored cover is NULL.
     */
    public override fun getCover(id: Int): String? {
        val _sql: String = "SELECT cover FROM audio_book_favorite WHERE id = ? AND operate != -1"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, id.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                // isNull is checked first because getString is not used to signal a NULL column
                // here; the null comes straight from this branch.
                if (_cursor.isNull(0)) {
                    _result = null
                } else {
                    _result = _cursor.getString(0)
                }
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
     * EXISTS yields 0 or 1 in one row, so the result is true only when a row with this id exists
     * and its operate is not -1. A flagged row therefore counts as not a favorite, even though
     * findById still returns it.
     */
    public override fun isFavorite(id: Int): Boolean {
        val _sql: String = "SELECT EXISTS(SELECT * FROM audio_book_favorite WHERE id = ? AND operate != -1)"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, id.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _result: Boolean
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
                // Any non-zero value counts as true; the else branch covers a cursor with no row.
                _result = _tmp != 0
            } else {
                _result = false
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns ids of rows whose name is empty, whatever their operate value, in the same is_new,
     * updated_at, recent_date order as the other lists. These are the rows that the named-only
     * reads leave out.
     */
    public override suspend fun getUnnamedIds(limit: Int): List<Int>? {
        val _sql: String =
            "SELECT id FROM audio_book_favorite WHERE name = '' ORDER BY is_new DESC, updated_at DESC, recent_date DESC LIMIT ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        // Passing 5 returns at most five ids from rows with an empty name, 0 returns an empty
        // list, and in SQLite a negative value removes the limit.
        _statement.bindLong(_argIndex, limit.toLong())
        val _cancellationSignal: CancellationSignal? = createCancellationSignal()
        return CoroutinesRoom.execute(
            __db,
            false,
            _cancellationSignal,
            object : Callable<List<Int>> {
                // Only the id column is selected, so each row is read from column 0 rather than
                // looked up by name.
                public override fun call(): List<Int> {
                    val _cursor: Cursor = query(__db, _statement, false, null)
                    try {
                        // Presized from the row count; when no row has an empty name, the result
                        // is an empty list.
                        val _result: ArrayList<Int> = ArrayList<Int>(_cursor.getCount())
                        while (_cursor.moveToNext()) {
                            val _item: Int
                            _item = _cursor.getInt(0)
                            _result.add(_item)
                        }
                        return _result
                    } finally {
                        _cursor.close()
                        _statement.release()
                    }
                }
            },
        )
    }

    // Deletes entries outside the given ids whose recent_date is older than the timestamp.
    private inner class DeleteOutdatedCallable : Callable<Unit> {
        /**
         * Captured at construction and read only when call runs on Room's executor.
         */
        private val ids: List<Number>

        /**
         * Rows whose recent_date is equal to this value are kept, because the comparison is
         * strict.
         */
        private val timestamp: Long

        public constructor(ids: List<Number>, timestamp: Long) {
            this.ids = ids
            this.timestamp = timestamp
        }

        /**
         * Builds a NOT IN clause with one placeholder per id, binds timestamp last at position
         * ids.size + 1, then deletes inside its own transaction. For ids [4, 9] the SQL is DELETE
         * FROM audio_book_favorite WHERE id NOT IN (?,?) AND recent_date < ?, with timestamp at
         * position 3. With an empty list, NOT IN () holds for every row, so every row older than
         * timestamp is deleted.
         */
        public override fun call() {
            val _stringBuilder: StringBuilder = newStringBuilder()
            _stringBuilder.append("DELETE FROM audio_book_favorite WHERE id NOT IN (")
            val _inputSize: Int = ids.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(") AND recent_date < ").append("?")
            val _sql: String = _stringBuilder.toString()
            val _stmt: SupportSQLiteStatement = __db.compileStatement(_sql)
            var _argIndex: Int = 1
            for (_item: Number in ids) {
                // Each id is bound through toInt, as in the other id-list methods, so the listed
                // rows are matched by their integer value.
                _stmt.bindLong(_argIndex, _item.toInt().toLong())
                _argIndex++
            }
            // Set to the position just after the last id; with zero ids it is 1, which matches the
            // only placeholder left.
            _argIndex = _inputSize + 1
            _stmt.bindLong(_argIndex, timestamp)
            __db.beginTransaction()
            try {
                // If the delete throws, setTransactionSuccessful is skipped and endTransaction
                // rolls back, so no rows are removed.
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
                // The compiled statement is closed after endTransaction in the same finally, so it
                // is freed whether the delete commits or fails.
                _stmt.close()
            }
        }
    }

    public companion object {
        /**
         * Returns an empty list, because every column here is read and bound as Int, Long or
         * String and so needs no converter class.
         */
        public fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
