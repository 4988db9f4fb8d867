/*
 * Reads and writes the video_favorite table for FavoriteRepository through a RoomDatabase. Each
 * read acquires a RoomSQLiteQuery, binds its arguments, maps every column of each cursor row into
 * a VideoFavoriteEntity, and then closes the cursor and releases the query. Suspend methods run
 * their work through CoroutinesRoom.execute, with a cancellation signal for reads and the
 * transaction executor for writes. Blocking methods first assert that no suspending transaction is
 * open. Most reads skip rows whose name is empty or whose operate is -1. Several writes wrap
 * repository helpers in db.withTransaction, so each batch is applied as a whole or not at all.
 */
package app.favorite

import androidx.room.util.query
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.createCancellationSignal
import androidx.room.util.newStringBuilder
import androidx.room.util.appendPlaceholders

import kotlinx.coroutines.flow.Flow
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.sqlite.db.SupportSQLiteStatement
import androidx.room.CoroutinesRoom
import androidx.room.withTransaction
import app.home.model.BookRef
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.sysato.comic.models.NewFavoriteDetail
import java.util.concurrent.Callable

/**
 * Every statement and query runs against the single db passed in here. The three adapters below
 * are built from it once and reused across calls.
 */
class VideoFavoriteDao(
    private val db: RoomDatabase
) : FavoriteRepository {

    /**
     * Holds one compiled INSERT OR REPLACE statement, which saveFavorite and updateFavorite both
     * share.
     */
    private val insertionAdapter = FavoriteInsertAdapter(db)
    /**
     * Backs fetchAllFavorites. Acquire hands out the shared compiled DELETE, and release must
     * return it so later calls can reuse it.
     */
    private val deleteAllAdapter = FavoriteDeleteAllAdapter(db)
    /**
     * Backs clearCache, which removes only the rows with operate = -1.
     */
    private val deleteInvalidAdapter = FavoriteDeleteInvalidAdapter(db)

    /**
     * Empties the whole video_favorite table despite the name; nothing is read back. Passing true
     * runs the callable on Room's transaction executor, and the callable also opens its own
     * transaction around the delete.
     */
    override suspend fun fetchAllFavorites() {
        CoroutinesRoom.execute(
            db,
            true,
            Callable<Unit> {
                // The statement is acquired outside the transaction. The outer finally returns it
                // to the adapter even when beginTransaction or the delete throws.
                val statement = deleteAllAdapter.acquire()
                try {
                    // endTransaction without a prior setTransactionSuccessful rolls the delete
                    // back. A failing executeUpdateDelete therefore leaves the table unchanged.
                    db.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    deleteAllAdapter.release(statement)
                }
            }
        )
    }

    /**
     * Blocking snapshot of every visible favorite: rows with a non-empty name and an operate other
     * than -1, in the table's natural order because there is no ORDER BY.
     */
    override fun getCachedFavorites(): List<VideoFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM video_favorite WHERE name != '' AND operate != -1",
            0
        )
        // Throws if a coroutine transaction from withTransaction is active, so this blocking read
        // cannot run in the middle of one.
        db.assertNotSuspendingTransaction()
        // The false argument means the cursor is not copied into memory first. The null argument
        // means no cancellation signal is attached.
        val cursor = query(db, query, false, null)
        return try {
            // Each column index is looked up by name once, before the loop. A missing column
            // throws immediately rather than failing partway through the rows.
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val coverIndex = getColumnIndexOrThrow(cursor, "cover")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val actorIndex = getColumnIndexOrThrow(cursor, "actor")
            val episodeStatusIndex = getColumnIndexOrThrow(cursor, "episode_status")
            val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
            val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
            val episodeCountIndex = getColumnIndexOrThrow(cursor, "episode_count")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
            val operateIndex = getColumnIndexOrThrow(cursor, "operate")
            // cursor.count only presizes the list. An empty result gives an empty list, never
            // null.
            val result = ArrayList<VideoFavoriteEntity>(cursor.count)
            while (cursor.moveToNext()) {
                result.add(
                    VideoFavoriteEntity(
                        id = cursor.getInt(idIndex),
                        cover = cursor.getString(coverIndex),
                        name = cursor.getString(nameIndex),
                        actor = cursor.getString(actorIndex),
                        episodeStatus = cursor.getInt(episodeStatusIndex),
                        isNew = cursor.getInt(isNewIndex),
                        recentDate = cursor.getLong(recentDateIndex),
                        episodeCount = cursor.getInt(episodeCountIndex),
                        updatedAt = cursor.getLong(updatedAtIndex),
                        operate = cursor.getInt(operateIndex)
                    )
                )
            }
            result
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Same filter as getCachedFavorites but observable. Room runs the callable again each time
     * video_favorite is invalidated by a write, and emits the new list.
     */
    override fun getDao(): Flow<List<VideoFavoriteEntity>> {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM video_favorite WHERE name != '' AND operate != -1",
            0
        )
        // The false argument runs the query outside a transaction. The table array tells Room's
        // invalidation tracker which table triggers a re-query.
        return CoroutinesRoom.createFlow(
            db,
            false,
            arrayOf("video_favorite"),
            object : Callable<List<VideoFavoriteEntity>> {
                override fun call(): List<VideoFavoriteEntity> {
                    // Only the cursor is closed after each emission. The query object is kept
                    // because the same bound query is re-run on every invalidation.
                    val cursor = query(db, query, false, null)
                    return try {
                        val idIndex = getColumnIndexOrThrow(cursor, "id")
                        val coverIndex = getColumnIndexOrThrow(cursor, "cover")
                        val nameIndex = getColumnIndexOrThrow(cursor, "name")
                        val actorIndex = getColumnIndexOrThrow(cursor, "actor")
                        val episodeStatusIndex = getColumnIndexOrThrow(cursor, "episode_status")
                        val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                        val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                        val episodeCountIndex = getColumnIndexOrThrow(cursor, "episode_count")
                        val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                        val operateIndex = getColumnIndexOrThrow(cursor, "operate")
                        val result = ArrayList<VideoFavoriteEntity>(cursor.count)
                        while (cursor.moveToNext()) {
                            result.add(
                                VideoFavoriteEntity(
                                    id = cursor.getInt(idIndex),
                                    cover = cursor.getString(coverIndex),
                                    name = cursor.getString(nameIndex),
                                    actor = cursor.getString(actorIndex),
                                    episodeStatus = cursor.getInt(episodeStatusIndex),
                                    isNew = cursor.getInt(isNewIndex),
                                    recentDate = cursor.getLong(recentDateIndex),
                                    episodeCount = cursor.getInt(episodeCountIndex),
                                    updatedAt = cursor.getLong(updatedAtIndex),
                                    operate = cursor.getInt(operateIndex)
                                )
                            )
                        }
                        result
                    } finally {
                        cursor.close()
                    }
                }

                // The query is reused on every emission and only released once this callable is collected
                protected fun finalize() {
                    query.release()
                }
            }
        )
    }

    /**
     * Returns the row for id only when its stored episode_count is strictly below the argument.
     * For example, a stored 10 matches an argument of 12 but not an argument of 10, which gives
     * null. This method does not filter on name or operate.
     */
    override fun findFavorite(id: Int, episodeCount: Int): VideoFavoriteEntity? {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM video_favorite WHERE id = ? AND episode_count < ?",
            2
        )
        query.bindLong(1, id.toLong())
        query.bindLong(2, episodeCount.toLong())
        db.assertNotSuspendingTransaction()
        var entity: VideoFavoriteEntity? = null
        val cursor = query(db, query, false, null)
        try {
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            val coverIndex = getColumnIndexOrThrow(cursor, "cover")
            val nameIndex = getColumnIndexOrThrow(cursor, "name")
            val actorIndex = getColumnIndexOrThrow(cursor, "actor")
            val episodeStatusIndex = getColumnIndexOrThrow(cursor, "episode_status")
            val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
            val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
            val episodeCountIndex = getColumnIndexOrThrow(cursor, "episode_count")
            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
            val operateIndex = getColumnIndexOrThrow(cursor, "operate")
            // At most one row is read. If nothing matches, entity stays null and that null is
            // returned.
            if (cursor.moveToFirst()) {
                entity = VideoFavoriteEntity(
                    id = cursor.getInt(idIndex),
                    cover = cursor.getString(coverIndex),
                    name = cursor.getString(nameIndex),
                    actor = cursor.getString(actorIndex),
                    episodeStatus = cursor.getInt(episodeStatusIndex),
                    isNew = cursor.getInt(isNewIndex),
                    recentDate = cursor.getLong(recentDateIndex),
                    episodeCount = cursor.getInt(episodeCountIndex),
                    updatedAt = cursor.getLong(updatedAtIndex),
                    operate = cursor.getInt(operateIndex)
                )
            }
        } finally {
            cursor.close()
            query.release()
        }
        return entity
    }

    /**
     * Looks up a row by id alone, so rows with an empty name or operate -1 are returned too.
     * Returns null when the id is absent.
     */
    override suspend fun fetchFavoriteById(id: Int): VideoFavoriteEntity? {
        val query = RoomSQLiteQuery.acquire("SELECT * FROM video_favorite WHERE id = ?", 1)
        query.bindLong(1, id.toLong())
        // Cancelling the calling coroutine triggers this signal. The signal is handed to execute
        // so that a running query can be abandoned.
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            Callable<VideoFavoriteEntity?> {
                var entity: VideoFavoriteEntity? = null
                val cursor = query(db, query, false, null)
                try {
                    val idIndex = getColumnIndexOrThrow(cursor, "id")
                    val coverIndex = getColumnIndexOrThrow(cursor, "cover")
                    val nameIndex = getColumnIndexOrThrow(cursor, "name")
                    val actorIndex = getColumnIndexOrThrow(cursor, "actor")
                    val episodeStatusIndex = getColumnIndexOrThrow(cursor, "episode_status")
                    val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                    val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                    val episodeCountIndex = getColumnIndexOrThrow(cursor, "episode_count")
                    val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                    val operateIndex = getColumnIndexOrThrow(cursor, "operate")
                    if (cursor.moveToFirst()) {
                        entity = VideoFavoriteEntity(
                            id = cursor.getInt(idIndex),
                            cover = cursor.getString(coverIndex),
                            name = cursor.getString(nameIndex),
                            actor = cursor.getString(actorIndex),
                            episodeStatus = cursor.getInt(episodeStatusIndex),
                            isNew = cursor.getInt(isNewIndex),
                            recentDate = cursor.getLong(recentDateIndex),
                            episodeCount = cursor.getInt(episodeCountIndex),
                            updatedAt = cursor.getLong(updatedAtIndex),
                            operate = cursor.getInt(operateIndex)
                        )
                    }
                    // The lambda's last expression is its result, and execute returns it to the
                    // caller.
                    entity
                } finally {
                    cursor.close()
                    query.release()
                }
            }
        )
    }

    /**
     * Despite the name, this only selects. It returns the visible rows whose id is in ids, sorted
     * by is_new, then updated_at, then recent_date, all descending. A row with is_new 1 comes
     * before one with is_new 0 whatever their dates; ties then fall to the larger updated_at.
     */
    override suspend fun deleteFavorites(ids: List<Number>): List<VideoFavoriteEntity> {
        val sb = newStringBuilder()
        sb.append("SELECT * FROM video_favorite WHERE id IN (")
        val size = ids.size
        // Writes one placeholder per id, so that [5, 9, 12] yields "id IN (?,?,?)". The bind count
        // passed to acquire must equal ids.size.
        appendPlaceholders(sb, size)
        sb.append(") AND name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")

        // The SQL text depends on ids.size, so a query with a matching argument count is acquired
        // each call.
        val query = RoomSQLiteQuery.acquire(sb.toString(), size)
        var index = 1
        // SQLite parameters are 1-based, so the ids fill slots 1 to size in list order.
        // Number.toLong() truncates any fractional value.
        for (id in ids) {
            query.bindLong(index, id.toLong())
            index++
        }

        // Cancelling the caller lets execute abandon a query that is still running.
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            Callable<List<VideoFavoriteEntity>> {
                val cursor = query(db, query, false, null)
                try {
                    val idIndex = getColumnIndexOrThrow(cursor, "id")
                    val coverIndex = getColumnIndexOrThrow(cursor, "cover")
                    val nameIndex = getColumnIndexOrThrow(cursor, "name")
                    val actorIndex = getColumnIndexOrThrow(cursor, "actor")
                    val episodeStatusIndex = getColumnIndexOrThrow(cursor, "episode_status")
                    val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                    val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                    val episodeCountIndex = getColumnIndexOrThrow(cursor, "episode_count")
                    val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                    val operateIndex = getColumnIndexOrThrow(cursor, "operate")
                    val result = ArrayList<VideoFavoriteEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        result.add(
                            VideoFavoriteEntity(
                                id = cursor.getInt(idIndex),
                                cover = cursor.getString(coverIndex),
                                name = cursor.getString(nameIndex),
                                actor = cursor.getString(actorIndex),
                                episodeStatus = cursor.getInt(episodeStatusIndex),
                                isNew = cursor.getInt(isNewIndex),
                                recentDate = cursor.getLong(recentDateIndex),
                                episodeCount = cursor.getInt(episodeCountIndex),
                                updatedAt = cursor.getLong(updatedAtIndex),
                                operate = cursor.getInt(operateIndex)
                            )
                        )
                    }
                    result
                } finally {
                    cursor.close()
                    query.release()
                }
            }
        )
    }

    /**
     * Returns only the cover column of a non-hidden row. The result is null both when no such row
     * exists and when the stored cover is NULL.
     */
    override fun getCoverById(id: Int): String? {
        val query = RoomSQLiteQuery.acquire(
            "SELECT cover FROM video_favorite WHERE id = ? AND operate != -1",
            1
        )
        query.bindLong(1, id.toLong())
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            // Column 0 is cover, because the SELECT names just that one column.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                cursor.getString(0)
            } else {
                null
            }
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * EXISTS always produces exactly one row holding 0 or 1. The else branch is defensive, and
     * rows with operate -1 count as absent.
     */
    override fun hasFavorite(id: Int): Boolean {
        val query = RoomSQLiteQuery.acquire(
            "SELECT EXISTS(SELECT * FROM video_favorite WHERE id = ? AND operate != -1)",
            1
        )
        query.bindLong(1, id.toLong())
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            if (cursor.moveToFirst()) {
                // Any non-zero value is treated as true. SQLite's EXISTS yields 1 when a matching
                // row is found.
                val exists = cursor.getInt(0)
                exists != 0
            } else {
                false
            }
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Deletes, on the transaction executor, the rows whose id is not in ids and whose recent_date
     * is older than timestamp. The work is done in FavoriteDeleteNotInCallable below.
     */
    override suspend fun markUpdatedSince(ids: List<Number>, timestamp: Long) {
        CoroutinesRoom.execute(db, true, FavoriteDeleteNotInCallable(ids, timestamp))
    }

    /**
     * All of the details are written inside one coroutine transaction, so a failure partway
     * through rolls back the whole batch.
     */
    override suspend fun insertFavorites(details: List<NewFavoriteDetail>) {
        db.withTransaction {
            syncFavoriteDetails(details)
        }
    }

    /**
     * Selection mirroring deleteFavorites with NOT IN: it returns the visible rows whose id is
     * absent from ids, in the same descending order. Nothing is removed.
     */
    override suspend fun removeFavorites(ids: List<Number>): List<VideoFavoriteEntity> {
        val sb = newStringBuilder()
        sb.append("SELECT * FROM video_favorite WHERE id NOT IN (")
        val size = ids.size
        // With an empty ids list the clause becomes "NOT IN ()". SQLite accepts that, and it
        // matches every row.
        appendPlaceholders(sb, size)
        sb.append(") AND name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC")

        val query = RoomSQLiteQuery.acquire(sb.toString(), size)
        var index = 1
        for (id in ids) {
            query.bindLong(index, id.toLong())
            index++
        }

        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            Callable<List<VideoFavoriteEntity>> {
                val cursor = query(db, query, false, null)
                try {
                    val idIndex = getColumnIndexOrThrow(cursor, "id")
                    val coverIndex = getColumnIndexOrThrow(cursor, "cover")
                    val nameIndex = getColumnIndexOrThrow(cursor, "name")
                    val actorIndex = getColumnIndexOrThrow(cursor, "actor")
                    val episodeStatusIndex = getColumnIndexOrThrow(cursor, "episode_status")
                    val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                    val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                    val episodeCountIndex = getColumnIndexOrThrow(cursor, "episode_count")
                    val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                    val operateIndex = getColumnIndexOrThrow(cursor, "operate")
                    val result = ArrayList<VideoFavoriteEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        result.add(
                            VideoFavoriteEntity(
                                id = cursor.getInt(idIndex),
                                cover = cursor.getString(coverIndex),
                                name = cursor.getString(nameIndex),
                                actor = cursor.getString(actorIndex),
                                episodeStatus = cursor.getInt(episodeStatusIndex),
                                isNew = cursor.getInt(isNewIndex),
                                recentDate = cursor.getLong(recentDateIndex),
                                episodeCount = cursor.getInt(episodeCountIndex),
                                updatedAt = cursor.getLong(updatedAtIndex),
                                operate = cursor.getInt(operateIndex)
                            )
                        )
                    }
                    result
                } finally {
                    cursor.close()
                    query.release()
                }
            }
        )
    }

    /**
     * Despite the name, this counts only rows with is_new = 1 and an operate other than -1, not
     * every favorite. It returns 0 if the cursor has no row.
     */
    override fun getFavoriteCount(): Int {
        val query = RoomSQLiteQuery.acquire(
            "SELECT COUNT(*) FROM video_favorite WHERE is_new = 1 AND operate != -1",
            0
        )
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        return try {
            if (cursor.moveToFirst()) {
                cursor.getInt(0)
            } else {
                0
            }
        } finally {
            cursor.close()
            query.release()
        }
    }

    /**
     * Returns ids of rows whose name is empty, newest first by the same three-key order. The
     * argument is bound as the LIMIT, so an argument of 3 returns at most three ids. Nothing is
     * deleted.
     */
    override suspend fun deleteFavoriteById(id: Int): List<Int> {
        val query = RoomSQLiteQuery.acquire(
            "SELECT id FROM video_favorite WHERE name = '' ORDER BY is_new DESC, updated_at DESC, recent_date DESC LIMIT ?",
            1
        )
        // The single placeholder is the LIMIT value. It is not compared with any id column.
        query.bindLong(1, id.toLong())
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            Callable<List<Int>> {
                val cursor = query(db, query, false, null)
                try {
                    val result = ArrayList<Int>(cursor.count)
                    while (cursor.moveToNext()) {
                        result.add(cursor.getInt(0))
                    }
                    result
                } finally {
                    cursor.close()
                    query.release()
                }
            }
        )
    }

    /**
     * Returns every row, hidden ones included, whose recent_date is strictly greater than
     * timestamp, in the usual descending order. A row dated exactly at timestamp is excluded.
     */
    override suspend fun fetchFavoriteByKey(timestamp: Long): List<VideoFavoriteEntity> {
        val query = RoomSQLiteQuery.acquire(
            "SELECT * FROM video_favorite WHERE recent_date > ? ORDER BY is_new DESC, updated_at DESC, recent_date DESC",
            1
        )
        query.bindLong(1, timestamp)
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            Callable<List<VideoFavoriteEntity>> {
                val cursor = query(db, query, false, null)
                try {
                    val idIndex = getColumnIndexOrThrow(cursor, "id")
                    val coverIndex = getColumnIndexOrThrow(cursor, "cover")
                    val nameIndex = getColumnIndexOrThrow(cursor, "name")
                    val actorIndex = getColumnIndexOrThrow(cursor, "actor")
                    val episodeStatusIndex = getColumnIndexOrThrow(cursor, "episode_status")
                    val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                    val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                    val episodeCountIndex = getColumnIndexOrThrow(cursor, "episode_count")
                    val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                    val operateIndex = getColumnIndexOrThrow(cursor, "operate")
                    val result = ArrayList<VideoFavoriteEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        result.add(
                            VideoFavoriteEntity(
                                id = cursor.getInt(idIndex),
                                cover = cursor.getString(coverIndex),
                                name = cursor.getString(nameIndex),
                                actor = cursor.getString(actorIndex),
                                episodeStatus = cursor.getInt(episodeStatusIndex),
                                isNew = cursor.getInt(isNewIndex),
                                recentDate = cursor.getLong(recentDateIndex),
                                episodeCount = cursor.getInt(episodeCountIndex),
                                updatedAt = cursor.getLong(updatedAtIndex),
                                operate = cursor.getInt(operateIndex)
                            )
                        )
                    }
                    result
                } finally {
                    cursor.close()
                    query.release()
                }
            }
        )
    }

    /**
     * All of the episode-state changes for the ids are applied in one coroutine transaction.
     */
    override suspend fun updateFavorites(ids: ArrayList<Int>) {
        db.withTransaction {
            syncEpisodeStates(ids)
        }
    }

    /**
     * Replaces the stored items as one transaction, so readers of the flow from getDao see either
     * the old set or the new one.
     */
    override suspend fun replaceFavorites(items: ArrayList<BookRef>) {
        db.withTransaction {
            syncFavoriteItems(items)
        }
    }

    /**
     * Runs the single-entry insert inside a coroutine transaction.
     */
    override suspend fun insertFavoriteEntry(
        videoId: Int,
        episodeCount: Int,
        cover: String,
        name: String,
        actor: String,
        episodeStatus: Int
    ) {
        db.withTransaction {
            // The helper takes its arguments in a different order from this method's parameters:
            // episodeStatus comes second and episodeCount last. Keep this order in mind when
            // changing either signature.
            insertFavoriteWithCover(videoId, episodeStatus, cover, name, actor, episodeCount)
        }
    }

    /**
     * Adds the favorite built from the detail model inside one coroutine transaction.
     */
    override suspend fun addFavoriteModel(model: ComicDetailResult.ComicDetail) {
        db.withTransaction {
            addFavorite(model)
        }
    }

    /**
     * Blocking counterpart of the cleanup path. It permanently removes the rows that the read
     * queries hide through operate = -1.
     */
    override fun clearCache() {
        db.assertNotSuspendingTransaction()
        // Same acquire, transaction, release nesting as fetchAllFavorites. A failed delete rolls
        // back and the statement is still returned to the adapter.
        val statement = deleteInvalidAdapter.acquire()
        try {
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
            }
        } finally {
            deleteInvalidAdapter.release(statement)
        }
    }

    /**
     * Suspend form of updateFavorite. It inserts or replaces one row by id on the transaction
     * executor.
     */
    override suspend fun saveFavorite(favorite: VideoFavoriteEntity) {
        CoroutinesRoom.execute(
            db,
            true,
            Callable<Unit> {
                db.beginTransaction()
                try {
                    insertionAdapter.insert(favorite)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        )
    }

    /**
     * Runs the repository's own filterNewFavorites inside a blocking transaction and returns its
     * result. An exception from it skips setTransactionSuccessful, so anything it wrote is rolled
     * back.
     */
    override fun filterNewFavorites(items: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> {
        db.beginTransaction()
        try {
            val result = super.filterNewFavorites(items)
            db.setTransactionSuccessful()
            return result
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Blocking insert-or-replace of a single row. An existing row with the same id is overwritten
     * in full.
     */
    override fun updateFavorite(favorite: VideoFavoriteEntity) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            insertionAdapter.insert(favorite)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Binds a VideoFavoriteEntity to the shared INSERT OR REPLACE statement. Room reuses the
     * compiled statement across inserts.
     */
    private class FavoriteInsertAdapter(
        database: RoomDatabase
    ) : EntityInsertionAdapter<VideoFavoriteEntity>(database) {
        /**
         * OR REPLACE means that inserting an id already in the table deletes the old row and
         * writes the new one, never failing on a duplicate key.
         */
        override fun createQuery(): String {
            return "INSERT OR REPLACE INTO `video_favorite` (`id`,`cover`,`name`,`actor`,`episode_status`,`is_new`,`recent_date`,`episode_count`,`updated_at`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?)"
        }

        /**
         * The bind indexes follow the column list in createQuery: id is 1 and operate is 10.
         * Adding or reordering a column requires changing both places together.
         */
        override fun bind(statement: SupportSQLiteStatement, value: VideoFavoriteEntity) {
            statement.bindLong(1, value.id.toLong())
            statement.bindString(2, value.cover)
            statement.bindString(3, value.name)
            statement.bindString(4, value.actor)
            statement.bindLong(5, value.episodeStatus.toLong())
            statement.bindLong(6, value.isNew.toLong())
            statement.bindLong(7, value.recentDate)
            statement.bindLong(8, value.episodeCount.toLong())
            statement.bindLong(9, value.updatedAt)
            statement.bindLong(10, value.operate.toLong())
        }
    }

    /**
     * Room compiles this statement once and hands it out through acquire and release.
     */
    private class FavoriteDeleteAllAdapter(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM video_favorite"
    }

    /**
     * Rows with operate = -1 are the ones every filtered read skips. This statement removes them
     * for good.
     */
    private class FavoriteDeleteInvalidAdapter(database: RoomDatabase) : SharedSQLiteStatement(database) {
        override fun createQuery(): String = "DELETE FROM video_favorite WHERE operate = -1"
    }

    /**
     * Deletes the listed rows whose recent_date is strictly before timestamp; rows not listed
     * stay. syncHistory passes the stored ids it does not keep, 300 at a time.
     */
    override suspend fun deleteStaleIn(ids: List<Number>, timestamp: Long) {
        // The statement is compiled anew on each call because the placeholder count follows
        // ids.size. Only the transaction executor wraps it, with no explicit beginTransaction.
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val sb = newStringBuilder()
                sb.append("DELETE FROM video_favorite WHERE id IN (")
                appendPlaceholders(sb, ids.size)
                sb.append(") AND recent_date < ?")
                val statement = db.compileStatement(sb.toString())
                try {
                    // With ids [4, 7] and timestamp 100, the ids fill slots 1 and 2 and the
                    // timestamp fills slot 3. Row 4 is deleted if its recent_date is below 100 and
                    // kept if it is 100 or more.
                    ids.forEachIndexed { index, id -> statement.bindLong(index + 1, id.toLong()) }
                    statement.bindLong(ids.size + 1, timestamp)
                    statement.executeUpdateDelete()
                } finally {
                    statement.close()
                }
            }
        })
    }

    /**
     * An inner class, so it can reach db, the enclosing DAO's database. The instance carries the
     * arguments from markUpdatedSince to the executor thread.
     */
    private inner class FavoriteDeleteNotInCallable(
        private val ids: List<Number>,
        private val timestamp: Long
    ) : Callable<Unit> {
        override fun call() {
            deleteNotInAndRecentBefore()
        }

        /**
         * For ids [1, 2] and timestamp 100: row 3 with recent_date 50 is deleted, row 1 with
         * recent_date 50 stays because it is listed, and row 3 with recent_date 150 stays because
         * it is not older.
         */
        fun deleteNotInAndRecentBefore() {
            val sb = newStringBuilder()
            sb.append("DELETE FROM video_favorite WHERE id NOT IN (")
            val size = ids.size
            appendPlaceholders(sb, size)
            sb.append(") AND recent_date < ")
            sb.append("?")

            // The statement is compiled and bound before the transaction begins. Only its
            // execution sits inside the transaction.
            val statement = db.compileStatement(sb.toString())
            var index = 1
            for (id in ids) {
                statement.bindLong(index, id.toLong())
                index++
            }
            // The timestamp takes the slot right after the last id. For three ids it is slot 4.
            statement.bindLong(size + 1, timestamp)

            // An exception in executeUpdateDelete skips setTransactionSuccessful, so
            // endTransaction rolls back any rows already deleted.
            db.beginTransaction()
            try {
                statement.executeUpdateDelete()
                db.setTransactionSuccessful()
            } finally {
                db.endTransaction()
                // The statement is closed only after the transaction has ended, on both the
                // success and the failure path.
                statement.close()
            }
        }
    }

    /**
     * Exposes a shared empty favorites list that callers can use without touching the database.
     */
    companion object {
        fun empty(): List<VideoFavoriteEntity> = emptyList()
    }
}
