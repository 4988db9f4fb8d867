/*
 * Reads and writes the book_favorite table through Room on behalf of the FavoriteBookRepository
 * interface. Each query that returns whole rows maps every cursor row into a BookFavorite using
 * the same ten columns. Suspending methods hand a Callable to CoroutinesRoom so the work runs off
 * the caller, while plain methods block on the calling thread. Most list reads hide rows whose
 * name is empty or whose operate is -1, and the reads that sort use is_new, then updated_at, then
 * recent_date, all descending. Each write uses one of four routes: a shared insert-or-replace
 * adapter, one of two shared delete statements, a statement compiled per call for an id list, or
 * the interface's own default body run inside a transaction.
 */
package com.sysato.comic.db.favorite.book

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
import app.home.model.BookRef
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import entity.BookFavorite
import java.util.concurrent.Callable
import kotlin.reflect.KClass
import kotlinx.coroutines.flow.Flow

/**
 * Every query, statement and transaction below runs against this RoomDatabase, and the three
 * shared statements in the fields are bound to it when the DAO is built.
 */
class BookFavoriteDao(
    private val __db: RoomDatabase
) : FavoriteBookRepository {
    /**
     * Insert-or-replace adapter for whole BookFavorite rows. saveBook and markUpdated both write
     * through it, so a row whose key conflicts is replaced rather than rejected.
     */
    private val __updateAdapterOfFavorite = BookFavoriteInsertionAdapter(__db)
    /**
     * Holds the statement that deletes every row of book_favorite. syncFavorites is its only user
     * here, so that call empties the table.
     */
    private val __updateAdapterOfComicFavoriteIntBoolean = BookFavoriteDeleteAllQuery(__db)
    /**
     * Holds the statement that deletes only rows whose operate is -1. clearBooks runs it, and it
     * removes the rows that the filtered reads below already hide.
     */
    private val __preparedStmtOfClear = BookFavoriteDeleteRemovedQuery(__db)

    /**
     * Runs on Room's transaction executor because the flag is true. The shared statement is
     * acquired once and released in the outer finally, so later callers can reuse it even if the
     * delete throws.
     */
    override suspend fun syncFavorites() {
        CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
            override fun call() {
                val _stmt = __updateAdapterOfComicFavoriteIntBoolean.acquire()
                try {
                    // The explicit transaction makes the delete commit as one unit. If
                    // executeUpdateDelete throws, setTransactionSuccessful is skipped, and
                    // endTransaction rolls the delete back.
                    __db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        __db.setTransactionSuccessful()
                    } finally {
                        __db.endTransaction()
                    }
                } finally {
                    __updateAdapterOfComicFavoriteIntBoolean.release(_stmt)
                }
            }
        })
    }

    /**
     * Blocking read on the calling thread that returns every row except those with an empty name
     * or with operate -1. There is no ORDER BY, so rows come in whatever order SQLite returns
     * them, and an empty table yields an empty list.
     */
    override fun getFavorites(): List<BookFavorite> {
        val _sql = "SELECT * FROM book_favorite WHERE name != '' AND operate != -1"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        // Room's check that this blocking call is not made from inside a suspending transaction
        // such as withTransaction.
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            // Each column position is looked up by name once, before the loop.
            // getColumnIndexOrThrow throws if the result lacks any of the ten columns, so a schema
            // change fails here rather than inside the loop.
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfCover = getColumnIndexOrThrow(_cursor, "cover")
            val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfActor = getColumnIndexOrThrow(_cursor, "actor")
            val _cursorIndexOfEpisodeStatus = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfIsNew = getColumnIndexOrThrow(_cursor, "is_new")
            val _cursorIndexOfRecentDate = getColumnIndexOrThrow(_cursor, "recent_date")
            val _cursorIndexOfEpisodeCount = getColumnIndexOrThrow(_cursor, "episode_count")
            val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updated_at")
            val _cursorIndexOfOperate = getColumnIndexOrThrow(_cursor, "operate")
            // getCount only sizes the list up front. Rows are appended one per moveToNext, so the
            // list keeps the cursor's order.
            val _result = ArrayList<BookFavorite>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: BookFavorite
                val _tmpId: Int
                _tmpId = _cursor.getInt(_cursorIndexOfId)
                val _tmpCover: String
                _tmpCover = _cursor.getString(_cursorIndexOfCover)
                val _tmpName: String
                _tmpName = _cursor.getString(_cursorIndexOfName)
                val _tmpActor: String
                _tmpActor = _cursor.getString(_cursorIndexOfActor)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpIsNew: Int
                _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                val _tmpRecentDate: Long
                _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                val _tmpEpisodeCount: Int
                _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                val _tmpOperate: Int
                _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                // The arguments are positional, so their order has to follow the BookFavorite
                // constructor: id, cover, name, actor, episode status, is-new flag, recent date,
                // episode count, updated-at, operate.
                _item = BookFavorite(_tmpId,_tmpCover,_tmpName,_tmpActor,_tmpEpisodeStatus,_tmpIsNew,_tmpRecentDate,_tmpEpisodeCount,_tmpUpdatedAt,_tmpOperate)
                _result.add(_item)
            }
            return _result
        } finally {
            // Closing the cursor and releasing the pooled query in finally hands both back even
            // when a column lookup or a read throws.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns a cold Flow. It runs the same query as getFavorites when first collected and again
     * each time Room reports a change to book_favorite, emitting the full list every time.
     */
    override fun observeFavorites(): Flow<List<BookFavorite>> {
        val _sql = "SELECT * FROM book_favorite WHERE name != '' AND operate != -1"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        // false means the query is not wrapped in a transaction. The table array names what Room
        // watches for invalidation, so writes to other tables do not trigger a re-query.
        return CoroutinesRoom.createFlow(__db, false, arrayOf("book_favorite"), object : Callable<List<BookFavorite>> {
            override fun call(): List<BookFavorite> {
                val _cursor = query(__db, _statement, false, null)
                try {
                    val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfCover = getColumnIndexOrThrow(_cursor, "cover")
                    val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
                    val _cursorIndexOfActor = getColumnIndexOrThrow(_cursor, "actor")
                    val _cursorIndexOfEpisodeStatus = getColumnIndexOrThrow(_cursor, "episode_status")
                    val _cursorIndexOfIsNew = getColumnIndexOrThrow(_cursor, "is_new")
                    val _cursorIndexOfRecentDate = getColumnIndexOrThrow(_cursor, "recent_date")
                    val _cursorIndexOfEpisodeCount = getColumnIndexOrThrow(_cursor, "episode_count")
                    val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updated_at")
                    val _cursorIndexOfOperate = getColumnIndexOrThrow(_cursor, "operate")
                    val _result = ArrayList<BookFavorite>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item: BookFavorite
                        val _tmpId: Int
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpCover: String
                        _tmpCover = _cursor.getString(_cursorIndexOfCover)
                        val _tmpName: String
                        _tmpName = _cursor.getString(_cursorIndexOfName)
                        val _tmpActor: String
                        _tmpActor = _cursor.getString(_cursorIndexOfActor)
                        val _tmpEpisodeStatus: Int
                        _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                        val _tmpIsNew: Int
                        _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                        val _tmpRecentDate: Long
                        _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                        val _tmpEpisodeCount: Int
                        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                        val _tmpOperate: Int
                        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                        _item = BookFavorite(_tmpId,_tmpCover,_tmpName,_tmpActor,_tmpEpisodeStatus,_tmpIsNew,_tmpRecentDate,_tmpEpisodeCount,_tmpUpdatedAt,_tmpOperate)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                }
            }

            // The flow re-runs the query, so the statement is released only with the callable
            protected fun finalize() {
                _statement.release()
            }
        })
    }

    /**
     * Returns the first row with this id only while its stored episode_count is below the given
     * count, otherwise null. For example, a stored count of 10 matches when 12 is passed but not
     * when 10 is passed. Neither operate nor name is checked here.
     */
    override fun findBook(id: Int, episodeCount: Int): BookFavorite? {
        val _sql = "SELECT * FROM book_favorite WHERE id = ? AND episode_count < ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 2)
        var _argIndex = 1
        _statement.bindLong(_argIndex, id.toLong())
        _argIndex = 2
        _statement.bindLong(_argIndex, episodeCount.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
            val _cursorIndexOfCover = getColumnIndexOrThrow(_cursor, "cover")
            val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
            val _cursorIndexOfActor = getColumnIndexOrThrow(_cursor, "actor")
            val _cursorIndexOfEpisodeStatus = getColumnIndexOrThrow(_cursor, "episode_status")
            val _cursorIndexOfIsNew = getColumnIndexOrThrow(_cursor, "is_new")
            val _cursorIndexOfRecentDate = getColumnIndexOrThrow(_cursor, "recent_date")
            val _cursorIndexOfEpisodeCount = getColumnIndexOrThrow(_cursor, "episode_count")
            val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updated_at")
            val _cursorIndexOfOperate = getColumnIndexOrThrow(_cursor, "operate")
            val _result: BookFavorite?
            if (_cursor.moveToFirst()) {
                val _tmpId: Int
                _tmpId = _cursor.getInt(_cursorIndexOfId)
                val _tmpCover: String
                _tmpCover = _cursor.getString(_cursorIndexOfCover)
                val _tmpName: String
                _tmpName = _cursor.getString(_cursorIndexOfName)
                val _tmpActor: String
                _tmpActor = _cursor.getString(_cursorIndexOfActor)
                val _tmpEpisodeStatus: Int
                _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                val _tmpIsNew: Int
                _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                val _tmpRecentDate: Long
                _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                val _tmpEpisodeCount: Int
                _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                val _tmpUpdatedAt: Long
                _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                val _tmpOperate: Int
                _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                _result = BookFavorite(_tmpId,_tmpCover,_tmpName,_tmpActor,_tmpEpisodeStatus,_tmpIsNew,_tmpRecentDate,_tmpEpisodeCount,_tmpUpdatedAt,_tmpOperate)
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
     * Suspending lookup by id with no operate or name filter, so rows marked operate -1 are
     * returned too. The argument is bound before the Callable is built, and the statement is
     * released inside the Callable because the Callable runs later on Room's query executor.
     */
    override suspend fun findBookById(id: Int): BookFavorite? {
        val _sql = "SELECT * FROM book_favorite WHERE id = ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, id.toLong())
        // Lets Room cancel the running SQLite query when the calling coroutine is cancelled.
        val _cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<BookFavorite?> {
            override fun call(): BookFavorite? {
                val _cursor = query(__db, _statement, false, null)
                try {
                    val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfCover = getColumnIndexOrThrow(_cursor, "cover")
                    val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
                    val _cursorIndexOfActor = getColumnIndexOrThrow(_cursor, "actor")
                    val _cursorIndexOfEpisodeStatus = getColumnIndexOrThrow(_cursor, "episode_status")
                    val _cursorIndexOfIsNew = getColumnIndexOrThrow(_cursor, "is_new")
                    val _cursorIndexOfRecentDate = getColumnIndexOrThrow(_cursor, "recent_date")
                    val _cursorIndexOfEpisodeCount = getColumnIndexOrThrow(_cursor, "episode_count")
                    val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updated_at")
                    val _cursorIndexOfOperate = getColumnIndexOrThrow(_cursor, "operate")
                    val _result: BookFavorite?
                    if (_cursor.moveToFirst()) {
                        val _tmpId: Int
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpCover: String
                        _tmpCover = _cursor.getString(_cursorIndexOfCover)
                        val _tmpName: String
                        _tmpName = _cursor.getString(_cursorIndexOfName)
                        val _tmpActor: String
                        _tmpActor = _cursor.getString(_cursorIndexOfActor)
                        val _tmpEpisodeStatus: Int
                        _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                        val _tmpIsNew: Int
                        _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                        val _tmpRecentDate: Long
                        _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                        val _tmpEpisodeCount: Int
                        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                        val _tmpOperate: Int
                        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                        _result = BookFavorite(_tmpId,_tmpCover,_tmpName,_tmpActor,_tmpEpisodeStatus,_tmpIsNew,_tmpRecentDate,_tmpEpisodeCount,_tmpUpdatedAt,_tmpOperate)
                    } else {
                        _result = null
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Reads, and does not write, the rows whose id is in the list, hiding empty-name and operate
     * -1 rows. For ids [3, 8] the SQL holds id IN (?,?) with 3 and 8 bound at positions 1 and 2. A
     * row with is_new 1 comes before one with 0, and ties fall back to updated_at and then
     * recent_date, newest first.
     */
    override suspend fun insertBooks(ids: List<Int>): List<BookFavorite> {
        var _stringBuilder = newStringBuilder()
        _stringBuilder.append("SELECT * FROM book_favorite WHERE id IN (")
        val _inputSize = ids.size
        // appendPlaceholders writes one ? per id, separated by commas, so the bind loop below must
        // bind exactly ids.size values.
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") AND name != '' AND operate != -1")
        _stringBuilder.append(" ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
        val _sql = _stringBuilder.toString()
        // The 0 counts fixed arguments that come before the list; this query has none, so the
        // argument count equals the list size.
        val _argCount = 0 + _inputSize
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        for (_item in ids) {
            _statement.bindLong(_argIndex, _item.toLong())
            _argIndex++
        }
        val _cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<BookFavorite>> {
            override fun call(): List<BookFavorite> {
                val _cursor = query(__db, _statement, false, null)
                try {
                    val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfCover = getColumnIndexOrThrow(_cursor, "cover")
                    val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
                    val _cursorIndexOfActor = getColumnIndexOrThrow(_cursor, "actor")
                    val _cursorIndexOfEpisodeStatus = getColumnIndexOrThrow(_cursor, "episode_status")
                    val _cursorIndexOfIsNew = getColumnIndexOrThrow(_cursor, "is_new")
                    val _cursorIndexOfRecentDate = getColumnIndexOrThrow(_cursor, "recent_date")
                    val _cursorIndexOfEpisodeCount = getColumnIndexOrThrow(_cursor, "episode_count")
                    val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updated_at")
                    val _cursorIndexOfOperate = getColumnIndexOrThrow(_cursor, "operate")
                    val _result = ArrayList<BookFavorite>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item_1: BookFavorite
                        val _tmpId: Int
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpCover: String
                        _tmpCover = _cursor.getString(_cursorIndexOfCover)
                        val _tmpName: String
                        _tmpName = _cursor.getString(_cursorIndexOfName)
                        val _tmpActor: String
                        _tmpActor = _cursor.getString(_cursorIndexOfActor)
                        val _tmpEpisodeStatus: Int
                        _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                        val _tmpIsNew: Int
                        _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                        val _tmpRecentDate: Long
                        _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                        val _tmpEpisodeCount: Int
                        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                        val _tmpOperate: Int
                        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                        _item_1 = BookFavorite(_tmpId,_tmpCover,_tmpName,_tmpActor,_tmpEpisodeStatus,_tmpIsNew,_tmpRecentDate,_tmpEpisodeCount,_tmpUpdatedAt,_tmpOperate)
                        _result.add(_item_1)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Returns the cover column of the matching row. The result is null when no row matches, when
     * the row has operate -1, or when the stored cover is SQL NULL.
     */
    override fun getBookTitle(id: Int): String? {
        val _sql = "SELECT cover FROM book_favorite WHERE id = ? AND operate != -1"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, id.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            val _result: String?
            if (_cursor.moveToFirst()) {
                val _tmp: String?
                if (_cursor.isNull(0)) {
                    _tmp = null
                } else {
                    _tmp = _cursor.getString(0)
                }
                _result = _tmp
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
     * EXISTS yields one row holding 1 or 0. The result is therefore true only when a row with this
     * id exists and its operate is not -1, and the branch for an empty cursor is only a fallback.
     */
    override fun isFavorite(id: Int): Boolean {
        val _sql = "SELECT EXISTS(SELECT * FROM book_favorite WHERE id = ? AND operate != -1)"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, id.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            val _result: Boolean
            if (_cursor.moveToFirst()) {
                val _tmp: Int
                _tmp = _cursor.getInt(0)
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
     * Passes this DAO to DeleteNotInBeforeCallable so the callable reaches the same database. The
     * true flag runs it on Room's transaction executor. It is the complement of deleteStaleIn,
     * which deletes only the listed ids.
     */
    override suspend fun updateBooks(ids: List<Int>, before: Long) {
        CoroutinesRoom.execute(__db, true, DeleteNotInBeforeCallable(ids, this@BookFavoriteDao, before))
    }

    /**
     * Deletes the listed rows whose recent_date is older than before; rows not listed stay.
     * syncInChunks passes the stored ids it does not keep, 300 at a time.
     */
    override suspend fun deleteStaleIn(ids: List<Int>, before: Long) {
        CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
            override fun call() {
                val _stringBuilder = newStringBuilder()
                _stringBuilder.append("DELETE FROM book_favorite WHERE id IN (")
                appendPlaceholders(_stringBuilder, ids.size)
                _stringBuilder.append(") AND recent_date < ?")
                // The statement is compiled fresh on each call because the number of placeholders
                // follows ids.size. The before value takes the slot after the last id: for ids [5,
                // 6] and before 900, the values 5, 6 and 900 are bound at positions 1, 2 and 3.
                val _stmt = __db.compileStatement(_stringBuilder.toString())
                try {
                    ids.forEachIndexed { _index, _item -> _stmt.bindLong(_index + 1, _item.toLong()) }
                    _stmt.bindLong(ids.size + 1, before)
                    _stmt.executeUpdateDelete()
                } finally {
                    // close in finally frees the compiled statement even if binding or the delete
                    // throws. Unlike the shared statements, this one is not reused.
                    _stmt.close()
                }
            }
        })
    }

    /**
     * Runs the interface's default deleteBooks inside withTransaction. Every statement that body
     * issues commits together, or all of them roll back if it throws.
     */
    override suspend fun deleteBooks(ids: List<Int>) {
        __db.withTransaction {
            super.deleteBooks(ids)
        }
    }

    /**
     * Mirror of insertBooks using NOT IN: returns the visible rows whose id is outside the list,
     * in the same order. If the table holds visible rows 1, 2 and 3 and ids is [2], rows 1 and 3
     * come back.
     */
    override suspend fun removeBooks(ids: List<Int>): List<BookFavorite> {
        var _stringBuilder = newStringBuilder()
        _stringBuilder.append("SELECT * FROM book_favorite WHERE id NOT IN (")
        val _inputSize = ids.size
        appendPlaceholders(_stringBuilder, _inputSize)
        _stringBuilder.append(") AND name != '' AND operate != -1")
        _stringBuilder.append(" ORDER BY is_new DESC, updated_at DESC, recent_date DESC")
        val _sql = _stringBuilder.toString()
        val _argCount = 0 + _inputSize
        val _statement = RoomSQLiteQuery.acquire(_sql, _argCount)
        var _argIndex = 1
        for (_item in ids) {
            _statement.bindLong(_argIndex, _item.toLong())
            _argIndex++
        }
        val _cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<BookFavorite>> {
            override fun call(): List<BookFavorite> {
                val _cursor = query(__db, _statement, false, null)
                try {
                    val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfCover = getColumnIndexOrThrow(_cursor, "cover")
                    val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
                    val _cursorIndexOfActor = getColumnIndexOrThrow(_cursor, "actor")
                    val _cursorIndexOfEpisodeStatus = getColumnIndexOrThrow(_cursor, "episode_status")
                    val _cursorIndexOfIsNew = getColumnIndexOrThrow(_cursor, "is_new")
                    val _cursorIndexOfRecentDate = getColumnIndexOrThrow(_cursor, "recent_date")
                    val _cursorIndexOfEpisodeCount = getColumnIndexOrThrow(_cursor, "episode_count")
                    val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updated_at")
                    val _cursorIndexOfOperate = getColumnIndexOrThrow(_cursor, "operate")
                    val _result = ArrayList<BookFavorite>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item_1: BookFavorite
                        val _tmpId: Int
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpCover: String
                        _tmpCover = _cursor.getString(_cursorIndexOfCover)
                        val _tmpName: String
                        _tmpName = _cursor.getString(_cursorIndexOfName)
                        val _tmpActor: String
                        _tmpActor = _cursor.getString(_cursorIndexOfActor)
                        val _tmpEpisodeStatus: Int
                        _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                        val _tmpIsNew: Int
                        _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                        val _tmpRecentDate: Long
                        _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                        val _tmpEpisodeCount: Int
                        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                        val _tmpOperate: Int
                        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                        _item_1 = BookFavorite(_tmpId,_tmpCover,_tmpName,_tmpActor,_tmpEpisodeStatus,_tmpIsNew,_tmpRecentDate,_tmpEpisodeCount,_tmpUpdatedAt,_tmpOperate)
                        _result.add(_item_1)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Counts rows whose is_new is 1 and whose operate is not -1. COUNT always produces one row, so
     * the zero branch is reached only if the cursor comes back empty.
     */
    override fun getCount(): Int {
        val _sql = "SELECT COUNT(*) FROM book_favorite WHERE is_new = 1 AND operate != -1"
        val _statement = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()
        val _cursor = query(__db, _statement, false, null)
        try {
            val _result: Int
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
     * Returns only the ids of rows whose name is empty, in the shared sort order and capped at
     * limit. These are the rows that the name filter hides from the other list reads. A limit of 0
     * gives an empty list, and SQLite treats a negative limit as no limit.
     */
    override suspend fun loadBookSnapshot(limit: Int): List<Int> {
        val _sql = "SELECT id FROM book_favorite WHERE name = '' ORDER BY is_new DESC, updated_at DESC, recent_date DESC LIMIT ?"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, limit.toLong())
        val _cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<Int>> {
            override fun call(): List<Int> {
                val _cursor = query(__db, _statement, false, null)
                try {
                    val _result = ArrayList<Int>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item: Int
                        // Only one column is selected, so each id is read from position 0.
                        _item = _cursor.getInt(0)
                        _result.add(_item)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Reads, without deleting, every row whose recent_date is strictly after timestamp, including
     * empty-name and operate -1 rows, in the shared sort order. With timestamp 1000, a row dated
     * 1001 is returned and a row dated 1000 is not.
     */
    override suspend fun clearBefore(timestamp: Long): List<BookFavorite> {
        val _sql = "SELECT * FROM book_favorite WHERE recent_date > ? ORDER BY is_new DESC, updated_at DESC, recent_date DESC"
        val _statement = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex = 1
        _statement.bindLong(_argIndex, timestamp)
        val _cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(__db, false, _cancellationSignal, object : Callable<List<BookFavorite>> {
            override fun call(): List<BookFavorite> {
                val _cursor = query(__db, _statement, false, null)
                try {
                    val _cursorIndexOfId = getColumnIndexOrThrow(_cursor, "id")
                    val _cursorIndexOfCover = getColumnIndexOrThrow(_cursor, "cover")
                    val _cursorIndexOfName = getColumnIndexOrThrow(_cursor, "name")
                    val _cursorIndexOfActor = getColumnIndexOrThrow(_cursor, "actor")
                    val _cursorIndexOfEpisodeStatus = getColumnIndexOrThrow(_cursor, "episode_status")
                    val _cursorIndexOfIsNew = getColumnIndexOrThrow(_cursor, "is_new")
                    val _cursorIndexOfRecentDate = getColumnIndexOrThrow(_cursor, "recent_date")
                    val _cursorIndexOfEpisodeCount = getColumnIndexOrThrow(_cursor, "episode_count")
                    val _cursorIndexOfUpdatedAt = getColumnIndexOrThrow(_cursor, "updated_at")
                    val _cursorIndexOfOperate = getColumnIndexOrThrow(_cursor, "operate")
                    val _result = ArrayList<BookFavorite>(_cursor.getCount())
                    while (_cursor.moveToNext()) {
                        val _item_1: BookFavorite
                        val _tmpId: Int
                        _tmpId = _cursor.getInt(_cursorIndexOfId)
                        val _tmpCover: String
                        _tmpCover = _cursor.getString(_cursorIndexOfCover)
                        val _tmpName: String
                        _tmpName = _cursor.getString(_cursorIndexOfName)
                        val _tmpActor: String
                        _tmpActor = _cursor.getString(_cursorIndexOfActor)
                        val _tmpEpisodeStatus: Int
                        _tmpEpisodeStatus = _cursor.getInt(_cursorIndexOfEpisodeStatus)
                        val _tmpIsNew: Int
                        _tmpIsNew = _cursor.getInt(_cursorIndexOfIsNew)
                        val _tmpRecentDate: Long
                        _tmpRecentDate = _cursor.getLong(_cursorIndexOfRecentDate)
                        val _tmpEpisodeCount: Int
                        _tmpEpisodeCount = _cursor.getInt(_cursorIndexOfEpisodeCount)
                        val _tmpUpdatedAt: Long
                        _tmpUpdatedAt = _cursor.getLong(_cursorIndexOfUpdatedAt)
                        val _tmpOperate: Int
                        _tmpOperate = _cursor.getInt(_cursorIndexOfOperate)
                        _item_1 = BookFavorite(_tmpId,_tmpCover,_tmpName,_tmpActor,_tmpEpisodeStatus,_tmpIsNew,_tmpRecentDate,_tmpEpisodeCount,_tmpUpdatedAt,_tmpOperate)
                        _result.add(_item_1)
                    }
                    return _result
                } finally {
                    _cursor.close()
                    _statement.release()
                }
            }
        })
    }

    /**
     * Same transaction wrapping as deleteBooks, here around the interface's default upsertBooks,
     * so a failure partway through leaves the table as it was.
     */
    override suspend fun upsertBooks(items: List<NewFavoriteDetail>) {
        __db.withTransaction {
            super.upsertBooks(items)
        }
    }

    /**
     * Wraps the interface's default replaceBooks in withTransaction, so any removal and insertion
     * that body performs take effect as one unit.
     */
    override suspend fun replaceBooks(items: ArrayList<BookRef>) {
        __db.withTransaction {
            super.replaceBooks(items)
        }
    }

    override suspend fun insertBookRecord(
        id: Int,
        episodeCount: Int,
        cover: String,
        name: String,
        actor: String,
        episodeStatus: Int,
    ) {
        // The interface's default insertBookRecord runs inside one withTransaction, so its
        // statements cannot be seen half-applied by other readers.
        __db.withTransaction {
            super.insertBookRecord(id, episodeCount, cover, name, actor, episodeStatus)
        }
    }

    override suspend fun insertFromDetail(item: ComicDetailResult.ComicDetail) {
        // Wraps the interface's default insertFromDetail in one transaction, like the other
        // default-body wrappers here.
        __db.withTransaction {
            super.insertFromDetail(item)
        }
    }

    /**
     * Removes only rows marked operate -1, using the shared statement inside its own transaction
     * on Room's transaction executor. All other rows are untouched.
     */
    override suspend fun clearBooks() {
        CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
            override fun call() {
                val _stmt = __preparedStmtOfClear.acquire()
                try {
                    __db.beginTransaction()
                    try {
                        _stmt.executeUpdateDelete()
                        __db.setTransactionSuccessful()
                    } finally {
                        __db.endTransaction()
                    }
                } finally {
                    __preparedStmtOfClear.release(_stmt)
                }
            }
        })
    }

    /**
     * Writes one whole row with insert-or-replace, so a conflicting row is overwritten in all ten
     * columns, operate included. It runs suspended on the transaction executor inside its own
     * transaction.
     */
    override suspend fun saveBook(item: BookFavorite) {
        CoroutinesRoom.execute(__db, true, object : Callable<Unit> {
            override fun call() {
                __db.beginTransaction()
                try {
                    __updateAdapterOfFavorite.insert(item)
                    __db.setTransactionSuccessful()
                } finally {
                    __db.endTransaction()
                }
            }
        })
    }

    /**
     * Blocking counterpart of the withTransaction wrappers. It runs the interface's default
     * filterUpdated inside a plain transaction on the calling thread and returns that body's list
     * only after the transaction is marked successful; if the body throws, endTransaction rolls
     * back.
     */
    override fun filterUpdated(items: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> {
        __db.beginTransaction()
        try {
            val _result = super.filterUpdated(items)
            __db.setTransactionSuccessful()
            return _result
        } finally {
            __db.endTransaction()
        }
    }

    /**
     * Blocking version of saveBook: the same insert-or-replace write, run on the calling thread.
     * Room's check refuses it when it is called inside a suspending transaction.
     */
    override fun markUpdated(bookFavorite: BookFavorite) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __updateAdapterOfFavorite.insert(bookFavorite)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    // Deletes every row whose id is not in the list and whose recent_date is older than the given time
    private inner class DeleteNotInBeforeCallable(
        private val ids: List<Int>,
        private val dao: BookFavoriteDao,
        private val before: Long,
    ) : Callable<Unit> {
        /**
         * Builds the SQL per call because the placeholder count follows ids.size. For ids [4, 9]
         * and before 1000, the values 4, 9 and 1000 are bound. A row with id 7 dated 500 is
         * deleted, while a row with id 4 dated 500 and a row with id 7 dated 1500 both stay.
         */
        override fun call() {
            val _stringBuilder = newStringBuilder()
            _stringBuilder.append("DELETE FROM book_favorite WHERE id NOT IN (")
            val _inputSize = ids.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(") AND recent_date < ")
            _stringBuilder.append("?")
            val _sql = _stringBuilder.toString()
            val _stmt = dao.__db.compileStatement(_sql)
            var _argIndex = 1
            for (_item in ids) {
                _stmt.bindLong(_argIndex, _item.toLong())
                _argIndex++
            }
            // The time goes in position ids.size + 1, which matches the trailing ? appended after
            // the id list.
            _argIndex = 1 + _inputSize
            _stmt.bindLong(_argIndex, before)
            // The transaction opens only after binding, and both endTransaction and close sit in
            // finally. A failed delete is therefore rolled back, and the compiled statement is
            // still freed.
            dao.__db.beginTransaction()
            try {
                _stmt.executeUpdateDelete()
                dao.__db.setTransactionSuccessful()
            } finally {
                dao.__db.endTransaction()
                _stmt.close()
            }
        }
    }

    /**
     * Maps a BookFavorite onto the ten-column insert. EntityInsertionAdapter reuses its compiled
     * statement across inserts and calls bind once per entity.
     */
    private class BookFavoriteInsertionAdapter(
        db: RoomDatabase,
    ) : EntityInsertionAdapter<BookFavorite>(db) {
        /**
         * OR REPLACE deletes a conflicting row and inserts the new one instead of failing, which
         * is why saveBook and markUpdated need no existence check.
         */
        override fun createQuery(): String = "INSERT OR REPLACE INTO `book_favorite` (`id`,`cover`,`name`,`actor`,`episode_status`,`is_new`,`recent_date`,`episode_count`,`updated_at`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?)"

        /**
         * Bind positions 1 to 10 follow the column list in createQuery, so changing either one
         * means changing the other. Numeric fields are bound with bindLong, the integer binding
         * SQLite statements provide.
         */
        override fun bind(statement: SupportSQLiteStatement, entity: BookFavorite) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.cover)
            statement.bindString(3, entity.name)
            statement.bindString(4, entity.actor)
            statement.bindLong(5, entity.episodeStatus.toLong())
            statement.bindLong(6, entity.isNew.toLong())
            statement.bindLong(7, entity.recentDate.toLong())
            statement.bindLong(8, entity.episodeCount.toLong())
            statement.bindLong(9, entity.updatedAt.toLong())
            statement.bindLong(10, entity.operate.toLong())
        }
    }

    /**
     * Shared statement that deletes every row. SharedSQLiteStatement hands out a single compiled
     * copy while no one else holds it.
     */
    private class BookFavoriteDeleteAllQuery(
        db: RoomDatabase,
    ) : SharedSQLiteStatement(db) {
        override fun createQuery(): String = "DELETE FROM book_favorite"
    }

    /**
     * Shared statement that deletes only operate -1 rows; clearBooks acquires it and releases it
     * in finally.
     */
    private class BookFavoriteDeleteRemovedQuery(
        db: RoomDatabase,
    ) : SharedSQLiteStatement(db) {
        override fun createQuery(): String = "DELETE FROM book_favorite WHERE operate = -1"
    }

    companion object {
        /**
         * Reports no type converter classes for this DAO.
         */
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
