/*
 * Stores and reads comic favorites in the comic_favorite table and maps each row to
 * ComicFavoriteEntity in column order id, cover, name, actor, episode_status, is_new, recent_date,
 * episode_count, updated_at, operate. Blocking methods run on the caller's thread. Suspend methods
 * hand a Callable to CoroutinesRoom.execute, and getFlow re-runs its query whenever the table
 * changes. The insert adapter and the two delete statements are built once in init and shared by
 * every call. A row can first be marked with operate -1 so that most reads skip it, and it stays
 * in the table until deleteRemoved runs. Several methods run the interface's own implementation
 * inside a Room transaction.
 */
package com.sysato.comic.db.favorite.comic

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
import favorite.ComicFavoriteEntity
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Every statement and cursor below is opened through db, so this class never manages a connection
 * of its own.
 */
class ComicFavoriteDaoImpl(
    private val db: RoomDatabase
) : FavoriteComicDao {
    /**
     * Shared by updateComic and saveComic. On a conflict the INSERT OR REPLACE drops the clashing
     * row and writes the new one, so callers must pass a full entity and not just the changed
     * fields.
     */
    private val insertAdapter: EntityInsertionAdapter<ComicFavoriteEntity>
    /**
     * SharedSQLiteStatement compiles its SQL once and hands out the same statement on acquire, so
     * each acquire must be matched by release in a finally block, as deleteAll and deleteRemoved
     * do.
     */
    private val deleteAllAdapter: SharedSQLiteStatement
    private val deleteInvalidAdapter: SharedSQLiteStatement

    init {
        insertAdapter = object : EntityInsertionAdapter<ComicFavoriteEntity>(db) {
            override fun createQuery(): String {
                // The ten placeholders follow the column list in order, and bind fills them by
                // these same 1-based positions.
                return "INSERT OR REPLACE INTO `comic_favorite` (`id`,`cover`,`name`,`actor`,`episode_status`,`is_new`,`recent_date`,`episode_count`,`updated_at`,`operate`) VALUES (?,?,?,?,?,?,?,?,?,?)"
            }

            override fun bind(statement: SupportSQLiteStatement, entity: ComicFavoriteEntity) {
                // The Int fields are widened to Long because SQLite binds integers as 64-bit. For
                // example, an entity with operate -1 binds -1 at position 10.
                statement.bindLong(1, entity.id.toLong())
                statement.bindString(2, entity.cover)
                statement.bindString(3, entity.name)
                statement.bindString(4, entity.actor)
                statement.bindLong(5, entity.episodeStatus.toLong())
                statement.bindLong(6, entity.isNew.toLong())
                statement.bindLong(7, entity.recentDate)
                statement.bindLong(8, entity.episodeCount.toLong())
                statement.bindLong(9, entity.updatedAt)
                statement.bindLong(10, entity.operate.toLong())
            }
        }
        deleteAllAdapter = object : SharedSQLiteStatement(db) {
            public override fun createQuery(): String {
                return "DELETE FROM comic_favorite"
            }
        }
        deleteInvalidAdapter = object : SharedSQLiteStatement(db) {
            public override fun createQuery(): String {
                // -1 in operate marks a row that the list, title, existence and count reads all
                // skip; deleteRemoved removes exactly these rows.
                return "DELETE FROM comic_favorite WHERE operate = -1"
            }
        }
    }

    /**
     * Removes every row, including rows marked with operate -1 and rows with an empty name. The
     * true flag makes Room run the Callable in its transaction context.
     */
    override suspend fun deleteAll() {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                // The statement is acquired outside both try blocks so that the outer finally
                // always releases it, even when beginTransaction throws.
                val statement = deleteAllAdapter.acquire()
                try {
                    db.beginTransaction()
                    try {
                        statement.executeUpdateDelete()
                        // endTransaction commits only if this line was reached. If
                        // executeUpdateDelete throws, the delete is rolled back.
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    deleteAllAdapter.release(statement)
                }
            }
        })
    }

    override fun getAll(): List<ComicFavoriteEntity> {
        // Rows with an empty name or operate -1 are left out. New rows come first, then the latest
        // updated_at, with recent_date breaking ties; getFlow, getByIds and getAllExcept use the
        // same order.
        val sql = "SELECT * FROM comic_favorite WHERE name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC"
        val statement = RoomSQLiteQuery.acquire(sql, 0)
        // Room throws here if this blocking read runs in a context that inherited a suspending
        // transaction without holding it.
        db.assertNotSuspendingTransaction()
        // The false and null arguments mean the cursor is not copied and the read cannot be
        // cancelled.
        val cursor = query(db, statement, false, null)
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
            // cursor.count presizes the list to the exact number of matched rows.
            val result = ArrayList<ComicFavoriteEntity>(cursor.count)
            while (cursor.moveToNext()) {
                val id = cursor.getInt(idIndex)
                // getString is a platform call, so assigning its result to a non-null String
                // throws NullPointerException if cover, name or actor holds NULL.
                val cover: String = cursor.getString(coverIndex)
                val name: String = cursor.getString(nameIndex)
                val actor: String = cursor.getString(actorIndex)
                val episodeStatus = cursor.getInt(episodeStatusIndex)
                val isNew = cursor.getInt(isNewIndex)
                val recentDate = cursor.getLong(recentDateIndex)
                val episodeCount = cursor.getInt(episodeCountIndex)
                val updatedAt = cursor.getLong(updatedAtIndex)
                val operate = cursor.getInt(operateIndex)
                val entity = ComicFavoriteEntity(id, cover, name, actor, episodeStatus, isNew, recentDate, episodeCount, updatedAt, operate)
                result.add(entity)
            }
            result
        } finally {
            // The cursor is closed before the statement goes back to RoomSQLiteQuery's pool. After
            // release, the statement's bindings must not be reused.
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns a Flow that runs the same filtered query as getAll when it is collected, and runs it
     * again each time Room invalidates comic_favorite.
     */
    override fun getFlow(): Flow<List<ComicFavoriteEntity>> {
        val sql = "SELECT * FROM comic_favorite WHERE name != '' AND operate != -1 ORDER BY is_new DESC, updated_at DESC, recent_date DESC"
        val statement = RoomSQLiteQuery.acquire(sql, 0)
        // Only writes to the tables named in this array trigger a re-query. The false flag means
        // each run is not wrapped in a transaction.
        return CoroutinesRoom.createFlow(db, false, arrayOf("comic_favorite"), object : Callable<List<ComicFavoriteEntity>> {
            override fun call(): List<ComicFavoriteEntity> {
                val cursor = query(db, statement, false, null)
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
                    val result = ArrayList<ComicFavoriteEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val id = cursor.getInt(idIndex)
                        val cover: String = cursor.getString(coverIndex)
                        val name: String = cursor.getString(nameIndex)
                        val actor: String = cursor.getString(actorIndex)
                        val episodeStatus = cursor.getInt(episodeStatusIndex)
                        result.add(ComicFavoriteEntity(id, cover, name, actor, episodeStatus, cursor.getInt(isNewIndex), cursor.getLong(recentDateIndex), cursor.getInt(episodeCountIndex), cursor.getLong(updatedAtIndex), cursor.getInt(operateIndex)))
                    }
                    result
                } finally {
                    // The statement is not released here, unlike in the one-shot reads.
                    cursor.close()
                }
            }

            // The query is re-run on every emission, so it is released only when the callable is collected.
            protected fun finalize() {
                statement.release()
            }
        })
    }

    /**
     * Returns the row for comicId only when its stored episode_count is below count. For example,
     * a stored count of 10 gives a row for count 12 but null for count 10. Rows with operate -1 or
     * an empty name are not filtered out.
     */
    override fun findComic(comicId: Int, count: Int): ComicFavoriteEntity? {
        val sql = "SELECT * FROM comic_favorite WHERE id = ? AND episode_count < ?"
        val statement = RoomSQLiteQuery.acquire(sql, 2)
        statement.bindLong(1, comicId.toLong())
        statement.bindLong(2, count.toLong())
        db.assertNotSuspendingTransaction()
        val cursor = query(db, statement, false, null)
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
            // moveToFirst reads at most one row. An empty result gives null.
            val result: ComicFavoriteEntity? = if (cursor.moveToFirst()) {
                val id = cursor.getInt(idIndex)
                val cover: String = cursor.getString(coverIndex)
                val name: String = cursor.getString(nameIndex)
                val actor: String = cursor.getString(actorIndex)
                val episodeStatus = cursor.getInt(episodeStatusIndex)
                val isNew = cursor.getInt(isNewIndex)
                val recentDate = cursor.getLong(recentDateIndex)
                val episodeCount = cursor.getInt(episodeCountIndex)
                val updatedAt = cursor.getLong(updatedAtIndex)
                val operate = cursor.getInt(operateIndex)
                ComicFavoriteEntity(id, cover, name, actor, episodeStatus, isNew, recentDate, episodeCount, updatedAt, operate)
            } else {
                null
            }
            return result
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Looks up by id alone, so it also returns rows marked with operate -1 or holding an empty
     * name, unlike getByIds.
     */
    override suspend fun findById(comicId: Int): ComicFavoriteEntity? {
        val sql = "SELECT * FROM comic_favorite WHERE id = ?"
        val statement = RoomSQLiteQuery.acquire(sql, 1)
        statement.bindLong(1, comicId.toLong())
        val cancellationSignal = createCancellationSignal()
        // The Callable runs once, so it releases the statement in its own finally block.
        return CoroutinesRoom.execute(db, false, cancellationSignal, object : Callable<ComicFavoriteEntity?> {
            override fun call(): ComicFavoriteEntity? {
                val result: ComicFavoriteEntity?
                val cursor = query(db, statement, false, null)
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
                    if (cursor.moveToFirst()) {
                        val id = cursor.getInt(idIndex)
                        val cover: String = cursor.getString(coverIndex)
                        val name: String = cursor.getString(nameIndex)
                        val actor: String = cursor.getString(actorIndex)
                        val episodeStatus = cursor.getInt(episodeStatusIndex)
                        val isNew = cursor.getInt(isNewIndex)
                        val recentDate = cursor.getLong(recentDateIndex)
                        val episodeCount = cursor.getInt(episodeCountIndex)
                        val updatedAt = cursor.getLong(updatedAtIndex)
                        val operate = cursor.getInt(operateIndex)
                        result = ComicFavoriteEntity(id, cover, name, actor, episodeStatus, isNew, recentDate, episodeCount, updatedAt, operate)
                    } else {
                        result = null
                    }
                    result
                } finally {
                    cursor.close()
                    statement.release()
                }
            }
        })
    }

    /**
     * Builds one placeholder per id. For list [3, 9] the SQL holds "id IN (?,?)", with 3 bound at
     * position 1 and 9 at position 2. A repeated id still matches its row only once. The result
     * follows the shared ordering, not the order of list.
     */
    override suspend fun getByIds(list: List<Int>): List<ComicFavoriteEntity> {
        val builder = newStringBuilder()
        builder.append("SELECT * FROM comic_favorite WHERE id IN (")
        val size = list.size
        appendPlaceholders(builder, size)
        val sql = builder.append(") AND name != ''").append(" AND operate != -1").append(" ORDER BY is_new DESC, updated_at DESC, recent_date DESC").toString()
        // The second argument is the number of bind slots and must equal the count of placeholders
        // appended above.
        val statement = RoomSQLiteQuery.acquire(sql, size)
        var index = 1
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            statement.bindLong(index, iterator.next().toLong())
            ++index
        }
        // Binding happens on the caller's side before the query is handed to Room's executor,
        // where it runs under a cancellation signal.
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), object : Callable<List<ComicFavoriteEntity>> {
            override fun call(): List<ComicFavoriteEntity> {
                val cursor = query(db, statement, false, null)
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
                    val result = ArrayList<ComicFavoriteEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val id = cursor.getInt(idIndex)
                        val cover: String = cursor.getString(coverIndex)
                        val name: String = cursor.getString(nameIndex)
                        val actor: String = cursor.getString(actorIndex)
                        val episodeStatus = cursor.getInt(episodeStatusIndex)
                        result.add(ComicFavoriteEntity(id, cover, name, actor, episodeStatus, cursor.getInt(isNewIndex), cursor.getLong(recentDateIndex), cursor.getInt(episodeCountIndex), cursor.getLong(updatedAtIndex), cursor.getInt(operateIndex)))
                    }
                    result
                } finally {
                    cursor.close()
                    statement.release()
                }
            }
        })
    }

    /**
     * Returns the cover column of the first row for comicId that is not marked with operate -1, or
     * null if there is no such row.
     */
    override fun getTitle(comicId: Int): String? {
        val sql = "SELECT cover FROM comic_favorite WHERE id = ? AND operate != -1"
        val statement = RoomSQLiteQuery.acquire(sql, 1)
        statement.bindLong(1, comicId.toLong())
        db.assertNotSuspendingTransaction()
        val cursor = query(db, statement, false, null)
        return try {
            var cover: String? = null
            // The isNull check turns a NULL cover into a null result instead of reading it as a
            // string.
            if (cursor.moveToFirst() && !cursor.isNull(0)) {
                cover = cursor.getString(0)
            }
            cover
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * EXISTS always yields one row holding 0 or 1, so a nonzero value means a row that is not
     * marked -1 is present. The false default is used only if no row comes back.
     */
    override fun isFavorite(comicId: Int): Boolean {
        val sql = "SELECT EXISTS(SELECT * FROM comic_favorite WHERE id = ? AND operate != -1)"
        val statement = RoomSQLiteQuery.acquire(sql, 1)
        statement.bindLong(1, comicId.toLong())
        db.assertNotSuspendingTransaction()
        val cursor = query(db, statement, false, null)
        return try {
            var exists = false
            if (cursor.moveToFirst()) {
                val value = cursor.getInt(0)
                exists = value != 0
            }
            exists
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Deletes every row whose id is not in list and whose recent_date is below recentDate. For
     * list [5, 7] and recentDate 100, ids 5 and 7 stay, and any other row with recent_date 99 or
     * lower is deleted.
     */
    override suspend fun deleteStaleExcept(list: List<Int>, recentDate: Long) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val builder = newStringBuilder()
                builder.append("DELETE FROM comic_favorite WHERE id NOT IN (")
                val size = list.size
                appendPlaceholders(builder, size)
                builder.append(")").append(" AND recent_date < ").append("?")
                // compileStatement gives a statement that is not pooled, so it must be closed. The
                // finally block below closes it after endTransaction.
                val statement = db.compileStatement(builder.toString())
                var index = 1
                val iterator = list.iterator()
                while (iterator.hasNext()) {
                    statement.bindLong(index, iterator.next().toLong())
                    ++index
                }
                // recentDate takes the slot just after the ids. With two ids, it is bound at
                // position 3.
                statement.bindLong(size + 1, recentDate)
                // This explicit transaction runs inside the one that execute opens because of its
                // true flag.
                db.beginTransaction()
                try {
                    statement.executeUpdateDelete()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                    statement.close()
                }
            }
        })
    }

    /**
     * Deletes the listed rows whose recent_date is below recentDate; rows not listed stay.
     * deleteStaleInChunks passes the stored ids it does not keep, 300 at a time.
     */
    override suspend fun deleteStaleIn(list: List<Int>, recentDate: Long) {
        // No explicit beginTransaction is used. The delete relies on the transaction context that
        // execute's true flag provides.
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val builder = newStringBuilder()
                builder.append("DELETE FROM comic_favorite WHERE id IN (")
                appendPlaceholders(builder, list.size)
                builder.append(")").append(" AND recent_date < ").append("?")
                val statement = db.compileStatement(builder.toString())
                try {
                    // index is 0-based while SQLite bind positions start at 1, so the third id
                    // goes to position 3 and recentDate to list.size + 1.
                    list.forEachIndexed { index, id -> statement.bindLong(index + 1, id.toLong()) }
                    statement.bindLong(list.size + 1, recentDate)
                    statement.executeUpdateDelete()
                } finally {
                    statement.close()
                }
            }
        })
    }

    // Runs the interface's default implementation inside a transaction.
    override suspend fun updateDetails(list: List<NewFavoriteDetail>) {
        db.withTransaction {
            super@ComicFavoriteDaoImpl.updateDetails(list)
        }
    }

    /**
     * The opposite of getByIds: it returns the rows whose id is not in list, with the same
     * empty-name and operate filters and the same ordering.
     */
    override suspend fun getAllExcept(list: List<Int>): List<ComicFavoriteEntity> {
        val builder = newStringBuilder()
        builder.append("SELECT * FROM comic_favorite WHERE id NOT IN (")
        val size = list.size
        appendPlaceholders(builder, size)
        val sql = builder.append(") AND name != ''").append(" AND operate != -1").append(" ORDER BY is_new DESC, updated_at DESC, recent_date DESC").toString()
        // The placeholder count and the bind count both come from size, so the two stay equal.
        val statement = RoomSQLiteQuery.acquire(sql, size)
        var index = 1
        val iterator = list.iterator()
        while (iterator.hasNext()) {
            statement.bindLong(index, iterator.next().toLong())
            ++index
        }
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), object : Callable<List<ComicFavoriteEntity>> {
            override fun call(): List<ComicFavoriteEntity> {
                val cursor = query(db, statement, false, null)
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
                    val result = ArrayList<ComicFavoriteEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val id = cursor.getInt(idIndex)
                        val cover: String = cursor.getString(coverIndex)
                        val name: String = cursor.getString(nameIndex)
                        val actor: String = cursor.getString(actorIndex)
                        val episodeStatus = cursor.getInt(episodeStatusIndex)
                        result.add(ComicFavoriteEntity(id, cover, name, actor, episodeStatus, cursor.getInt(isNewIndex), cursor.getLong(recentDateIndex), cursor.getInt(episodeCountIndex), cursor.getLong(updatedAtIndex), cursor.getInt(operateIndex)))
                    }
                    result
                } finally {
                    cursor.close()
                    statement.release()
                }
            }
        })
    }

    /**
     * Counts rows with is_new equal to 1 that are not marked -1. Unlike getAll, rows with an empty
     * name are counted too.
     */
    override fun count(): Int {
        val sql = "SELECT COUNT(*) FROM comic_favorite WHERE is_new = 1 AND operate != -1"
        val statement = RoomSQLiteQuery.acquire(sql, 0)
        db.assertNotSuspendingTransaction()
        val cursor = query(db, statement, false, null)
        return try {
            var count = 0
            if (cursor.moveToFirst()) {
                // COUNT(*) always returns one row, so count stays 0 only when no rows match.
                count = cursor.getInt(0)
            }
            count
        } finally {
            cursor.close()
            statement.release()
        }
    }

    /**
     * Returns up to limit ids of rows whose name is empty, in the shared ordering. Rows marked
     * with operate -1 are not excluded.
     */
    override suspend fun getUnnamedIds(limit: Int): List<Int> {
        // In SQLite, a negative LIMIT places no upper bound on the rows returned.
        val sql = "SELECT id FROM comic_favorite WHERE name = ''" + " ORDER BY is_new DESC, updated_at DESC, recent_date DESC" + " LIMIT ?"
        val statement = RoomSQLiteQuery.acquire(sql, 1)
        statement.bindLong(1, limit.toLong())
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), object : Callable<List<Int>> {
            override fun call(): List<Int> {
                val cursor = query(db, statement, false, null)
                return try {
                    val result = ArrayList<Int>(cursor.count)
                    while (cursor.moveToNext()) {
                        // Column 0 is the only column selected, which is id.
                        val id = cursor.getInt(0)
                        result.add(id)
                    }
                    result
                } finally {
                    cursor.close()
                    statement.release()
                }
            }
        })
    }

    /**
     * Returns rows whose recent_date is strictly above recentDate, so a row equal to it is left
     * out. No name or operate filter is applied.
     */
    override suspend fun getNewerThan(recentDate: Long): List<ComicFavoriteEntity> {
        val sql = "SELECT * FROM comic_favorite WHERE recent_date > ? ORDER BY is_new DESC, updated_at DESC, recent_date DESC"
        val statement = RoomSQLiteQuery.acquire(sql, 1)
        statement.bindLong(1, recentDate)
        return CoroutinesRoom.execute(db, false, createCancellationSignal(), object : Callable<List<ComicFavoriteEntity>> {
            override fun call(): List<ComicFavoriteEntity> {
                val cursor = query(db, statement, false, null)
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
                    val result = ArrayList<ComicFavoriteEntity>(cursor.count)
                    while (cursor.moveToNext()) {
                        val id = cursor.getInt(idIndex)
                        val cover: String = cursor.getString(coverIndex)
                        val name: String = cursor.getString(nameIndex)
                        val actor: String = cursor.getString(actorIndex)
                        val episodeStatus = cursor.getInt(episodeStatusIndex)
                        result.add(ComicFavoriteEntity(id, cover, name, actor, episodeStatus, cursor.getInt(isNewIndex), cursor.getLong(recentDateIndex), cursor.getInt(episodeCountIndex), cursor.getLong(updatedAtIndex), cursor.getInt(operateIndex)))
                    }
                    result
                } finally {
                    cursor.close()
                    statement.release()
                }
            }
        })
    }

    /**
     * Any database calls the inherited markRemoved makes either commit together or roll back
     * together if it throws.
     */
    override suspend fun markRemoved(arrayList: ArrayList<Int>) {
        db.withTransaction {
            super@ComicFavoriteDaoImpl.markRemoved(arrayList)
        }
    }

    /**
     * This is a blocking method, so it opens a transaction on the calling thread around the
     * inherited filterUpdated. The result is returned only after the transaction is marked
     * successful. If the inherited code throws, endTransaction rolls back.
     */
    override fun filterUpdated(items: ArrayList<FavoriteUpdateItemV2>): ArrayList<FavoriteUpdateItemV2> {
        db.beginTransaction()
        return try {
            val result = super.filterUpdated(items)
            db.setTransactionSuccessful()
            result
        } finally {
            db.endTransaction()
        }
    }

    /**
     * Runs the inherited insertComic in one suspending transaction, so its reads and writes are
     * not interleaved with other writers.
     */
    override suspend fun insertComic(id: Int, episodeCount: Int, cover: String, name: String, actor: String, episodeStatus: Int) {
        db.withTransaction {
            super@ComicFavoriteDaoImpl.insertComic(id, episodeCount, cover, name, actor, episodeStatus)
        }
    }

    /**
     * Like insertComic, the inherited body runs inside withTransaction and either commits all of
     * its changes or none of them.
     */
    override suspend fun insertFavorite(comicDetail: ComicDetailResult.ComicDetail) {
        db.withTransaction {
            super@ComicFavoriteDaoImpl.insertFavorite(comicDetail)
        }
    }

    /**
     * Removes only the rows that deleteInvalidAdapter's statement targets, using the same acquire,
     * transaction and release pattern as deleteAll.
     */
    override suspend fun deleteRemoved() {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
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
        })
    }

    /**
     * The blocking counterpart of saveComic. It writes the whole entity through insertAdapter,
     * replacing any conflicting row.
     */
    override fun updateComic(favorite: ComicFavoriteEntity) {
        db.assertNotSuspendingTransaction()
        // A single insert is wrapped in a transaction, so the write is committed only when
        // setTransactionSuccessful is reached.
        db.beginTransaction()
        try {
            insertAdapter.insert(favorite)
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    /**
     * The same write as updateComic, but run as a suspend call through execute with its
     * transaction flag set.
     */
    override suspend fun saveComic(favorite: ComicFavoriteEntity) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                db.beginTransaction()
                try {
                    insertAdapter.insert(favorite)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        })
    }

    /**
     * Runs the inherited saveRefs inside one transaction, so a failure part-way leaves no partial
     * set of refs written.
     */
    override suspend fun saveRefs(list: List<BookRef>) {
        db.withTransaction {
            super@ComicFavoriteDaoImpl.saveRefs(list)
        }
    }

    companion object {
        /**
         * Returns an empty list because every bound column is an Int, Long or String, so no type
         * converter class is needed.
         */
        fun getRequiredConverters(): List<Class<*>> {
            return emptyList()
        }
    }
}
