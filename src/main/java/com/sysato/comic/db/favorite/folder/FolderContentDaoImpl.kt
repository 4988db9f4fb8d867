/*
 * Implements FolderDao over a Room database for folder_content_table. Reads turn each cursor row
 * into a FolderContent built from its id, folder_key and operate_time columns, while writes clear,
 * insert, re-key or delete rows. Every suspend method passes its work to CoroutinesRoom.execute,
 * with writes flagged true and reads given a cancellation signal. observeContentIdsByType instead
 * returns a Room flow that reruns its join whenever folder_content_table or folder_table changes.
 * Fixed statements come from three adapters built once per instance, while statements with
 * variable-length IN lists are compiled per call with one placeholder per element.
 */
package com.sysato.comic.db.favorite.folder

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
import app.folder.FolderContent
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * One instance owns three statement holders tied to db and reuses them across calls. Each acquire
 * from them must therefore be matched by a release, which every method below does in a finally.
 */
class FolderContentDaoImpl(private val db: RoomDatabase) : FolderDao {
    private val insertAdapter = FolderContentInsertAdapter(db)
    /**
     * Holds the single-id form of the folder_key reset. The list forms compile their own SQL
     * because the length of their IN list varies from call to call.
     */
    private val updateAdapter = FolderContentUpdateTimeStatement(db)
    private val deleteAdapter = FolderContentDeleteAllStatement(db)

    override suspend fun deleteAllContents() {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                // The shared statement is acquired outside the transaction and released in the
                // outer finally. That way it goes back to the adapter even when the delete or the
                // commit throws.
                val stmt = deleteAdapter.acquire()
                try {
                    db.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        // Without setTransactionSuccessful, endTransaction rolls the delete back
                        // instead of committing it.
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    deleteAdapter.release(stmt)
                }
            }
        })
    }

    override suspend fun insertAllContents(contents: List<FolderContent>) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                db.beginTransaction()
                try {
                    // The whole list is inserted inside one transaction, so a failure on any
                    // element leaves none of them stored.
                    insertAdapter.insert(contents)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        })
    }

    override suspend fun getContentsByFolderKey(folderKey: String): List<FolderContent> {
        // This is a pooled query with one argument slot. It must be released exactly once, which
        // the finally in call() does after the cursor has been read.
        val stmt = RoomSQLiteQuery.acquire(
            "SELECT * FROM folder_content_table WHERE folder_key = ?",
            1
        )
        stmt.bindString(1, folderKey)
        // The signal lets cancelling the calling coroutine cancel the running query. Passing false
        // marks this as a read that is not flagged as transactional.
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            object : Callable<List<FolderContent>> {
                override fun call(): List<FolderContent> {
                    val cursor = query(db, stmt, false, null)
                    try {
                        // Columns are looked up by name rather than position, so a missing column
                        // throws before any row is read.
                        val idIndex = getColumnIndexOrThrow(cursor, "id")
                        val folderKeyIndex = getColumnIndexOrThrow(cursor, "folder_key")
                        val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                        // The list is sized to the row count so it never needs to grow. With no
                        // matching rows the result is an empty list, not null.
                        val list = ArrayList<FolderContent>(cursor.count)
                        while (cursor.moveToNext()) {
                            val rowId = cursor.getInt(idIndex)
                            // A NULL folder_key would throw here, because Cursor.getString returns
                            // null and the value is declared as a non-null String.
                            val rowFolderKey: String = cursor.getString(folderKeyIndex)
                            val rowOperateTime = cursor.getLong(operateTimeIndex)
                            list.add(FolderContent(rowId, rowFolderKey, rowOperateTime))
                        }
                        return list
                    } finally {
                        // The cursor is closed before the pooled query is released, so the query
                        // returns to the pool only after nothing reads its results.
                        cursor.close()
                        stmt.release()
                    }
                }
            }
        )
    }

    /**
     * Only rows whose operate_time is strictly newer than operateTime are returned.
     */
    override suspend fun getContentsModifiedAfter(operateTime: Long): List<FolderContent> {
        val stmt = RoomSQLiteQuery.acquire(
            "SELECT * FROM folder_content_table WHERE operate_time > ?",
            1
        )
        // Example: operateTime 1000 matches a row with operate_time 1001 but not a row with
        // exactly 1000.
        stmt.bindLong(1, operateTime)
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            object : Callable<List<FolderContent>> {
                override fun call(): List<FolderContent> {
                    val cursor = query(db, stmt, false, null)
                    try {
                        val idIndex = getColumnIndexOrThrow(cursor, "id")
                        val folderKeyIndex = getColumnIndexOrThrow(cursor, "folder_key")
                        val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                        val list = ArrayList<FolderContent>(cursor.count)
                        while (cursor.moveToNext()) {
                            val rowId = cursor.getInt(idIndex)
                            val rowFolderKey: String = cursor.getString(folderKeyIndex)
                            val rowOperateTime = cursor.getLong(operateTimeIndex)
                            list.add(FolderContent(rowId, rowFolderKey, rowOperateTime))
                        }
                        return list
                    } finally {
                        cursor.close()
                        stmt.release()
                    }
                }
            }
        )
    }

    override suspend fun resetFolderKeysByIds(ids: List<Number>, operateTime: Long) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                // The SQL is rebuilt on each call because the IN list needs one placeholder per
                // id. Example: ids [5, 9] give "operate_time =? WHERE id IN (?,?)", with
                // operateTime at index 1 and the two ids at indexes 2 and 3.
                val builder = newStringBuilder()
                builder.append("UPDATE folder_content_table SET folder_key = '-1',operate_time =")
                builder.append("?")
                builder.append(" WHERE id IN (")
                appendPlaceholders(builder, ids.size)
                val sql = builder.append(")").toString()
                val stmt = db.compileStatement(sql)
                try {
                    stmt.bindLong(1, operateTime)
                    var i = 2
                    for (number in ids) {
                        // Each Number is narrowed to Int before binding, so a Double of 9.7 binds
                        // as 9.
                        stmt.bindLong(i, number.toInt().toLong())
                        i++
                    }
                    // Binding happens before the transaction starts; only the execute and the
                    // commit sit inside it. The compiled statement is closed in the outer finally
                    // whether or not they succeed.
                    db.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    stmt.close()
                }
            }
        })
    }

    override suspend fun refreshContents(contents: List<FolderContent>, operateTime: Long) {
        // Any work the interface's default body does through this db runs inside one Room
        // transaction, so its steps commit together or roll back together.
        db.withTransaction {
            super.refreshContents(contents, operateTime)
        }
    }

    override fun observeContentIdsByType(type: Int): Flow<List<Int>> {
        // The join keeps the ids of contents whose folder_key equals the key of a folder with the
        // given type. Only the id column is selected, which is why call() reads column 0.
        val stmt = RoomSQLiteQuery.acquire(
            "SELECT id FROM folder_content_table AS a,folder_table AS b WHERE b.type = ? AND a.folder_key = b.`key`",
            1
        )
        stmt.bindLong(1, type.toLong())
        // Room reruns the callable whenever either listed table is invalidated and emits a fresh
        // id list each time. The table names must match the tables the query reads, or changes to
        // them go unnoticed.
        return CoroutinesRoom.createFlow(
            db,
            false,
            arrayOf("folder_content_table", "folder_table"),
            object : Callable<List<Int>> {
                override fun call(): List<Int> {
                    val cursor = query(db, stmt, false, null)
                    try {
                        val list = ArrayList<Int>(cursor.count)
                        while (cursor.moveToNext()) {
                            list.add(cursor.getInt(0))
                        }
                        return list
                    } finally {
                        cursor.close()
                    }
                }

                // The query is released only when this callable is collected, not after each call.
                // The flow reruns call() on every change to the tables below, so stmt must stay bound
                // for the flow's lifetime.
                protected fun finalize() {
                    stmt.release()
                }
            }
        )
    }

    override suspend fun resetFolderKeysByKeys(folderKeys: List<String>, operateTime: Long) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                // This has the same shape as resetFolderKeysByIds but matches on folder_key, so
                // every content in the listed folders is updated. The keys bind as strings from
                // index 2 upward.
                val builder = newStringBuilder()
                builder.append("UPDATE folder_content_table SET folder_key = '-1',operate_time =")
                builder.append("?")
                builder.append(" WHERE folder_key IN (")
                appendPlaceholders(builder, folderKeys.size)
                val sql = builder.append(")").toString()
                val stmt = db.compileStatement(sql)
                try {
                    stmt.bindLong(1, operateTime)
                    var i = 2
                    for (key in folderKeys) {
                        stmt.bindString(i, key)
                        i++
                    }
                    db.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    stmt.close()
                }
            }
        })
    }

    override suspend fun resetFolderKeyById(id: Int, operateTime: Long) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val stmt = updateAdapter.acquire()
                // Index 1 is the new operate_time and index 2 is the id, matching the placeholder
                // order in FolderContentUpdateTimeStatement.
                stmt.bindLong(1, operateTime)
                stmt.bindLong(2, id.toLong())
                try {
                    db.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    updateAdapter.release(stmt)
                }
            }
        })
    }

    override suspend fun getAllContents(): List<FolderContent> {
        // The query has no placeholders, so it takes zero argument slots and reads the whole
        // table.
        val stmt = RoomSQLiteQuery.acquire("SELECT * FROM folder_content_table", 0)
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            object : Callable<List<FolderContent>> {
                override fun call(): List<FolderContent> {
                    val cursor = query(db, stmt, false, null)
                    try {
                        val idIndex = getColumnIndexOrThrow(cursor, "id")
                        val folderKeyIndex = getColumnIndexOrThrow(cursor, "folder_key")
                        val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                        val list = ArrayList<FolderContent>(cursor.count)
                        while (cursor.moveToNext()) {
                            val rowId = cursor.getInt(idIndex)
                            val rowFolderKey: String = cursor.getString(folderKeyIndex)
                            val rowOperateTime = cursor.getLong(operateTimeIndex)
                            list.add(FolderContent(rowId, rowFolderKey, rowOperateTime))
                        }
                        return list
                    } finally {
                        cursor.close()
                        stmt.release()
                    }
                }
            }
        )
    }

    override suspend fun getContentById(id: Int): FolderContent? {
        val stmt = RoomSQLiteQuery.acquire(
            "SELECT * FROM folder_content_table WHERE id = ?",
            1
        )
        stmt.bindLong(1, id.toLong())
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            object : Callable<FolderContent?> {
                override fun call(): FolderContent? {
                    // This stays null when no row has this id. If several rows match, only the
                    // first is mapped.
                    var content: FolderContent? = null
                    val cursor = query(db, stmt, false, null)
                    try {
                        val idIndex = getColumnIndexOrThrow(cursor, "id")
                        val folderKeyIndex = getColumnIndexOrThrow(cursor, "folder_key")
                        val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                        if (cursor.moveToFirst()) {
                            val rowId = cursor.getInt(idIndex)
                            val rowFolderKey: String = cursor.getString(folderKeyIndex)
                            val rowOperateTime = cursor.getLong(operateTimeIndex)
                            content = FolderContent(rowId, rowFolderKey, rowOperateTime)
                        }
                    } finally {
                        cursor.close()
                        stmt.release()
                    }
                    return content
                }
            }
        )
    }

    override suspend fun insertContent(folderContent: FolderContent) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                db.beginTransaction()
                try {
                    // This single-entity insert runs in its own transaction and reuses the same
                    // INSERT OR REPLACE adapter as insertAllContents.
                    insertAdapter.insert(folderContent)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        })
    }

    override suspend fun getFolderKeysByIds(ids: List<Number>): List<String> {
        val builder = newStringBuilder()
        builder.append("SELECT folder_key FROM folder_content_table WHERE id IN (")
        val size = ids.size
        appendPlaceholders(builder, size)
        val sql = builder.append(")").toString()
        // Unlike the write methods, this read uses a pooled query sized to the id count and binds
        // it before execution, so its arguments are fixed outside call().
        val stmt = RoomSQLiteQuery.acquire(sql, size)
        var argIndex = 1
        for (number in ids) {
            stmt.bindLong(argIndex, number.toInt().toLong())
            argIndex++
        }
        val signal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            signal,
            object : Callable<List<String>> {
                override fun call(): List<String> {
                    val cursor = query(db, stmt, false, null)
                    try {
                        val folderKeys = ArrayList<String>(cursor.count)
                        while (cursor.moveToNext()) {
                            // Results come in the order SQLite returns them, not the order of ids.
                            // Ids with no row contribute nothing, and duplicates in ids do not
                            // repeat rows.
                            val folderKey: String = cursor.getString(0)
                            folderKeys.add(folderKey)
                        }
                        return folderKeys
                    } finally {
                        cursor.close()
                        stmt.release()
                    }
                }
            }
        )
    }

    override suspend fun deleteStaleContentsExcept(keepIds: List<Number>, operateTime: Long) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val builder = newStringBuilder()
                // Example: keepIds [5, 9] and operateTime 1000 give "id NOT IN (?,?) AND
                // operate_time < ?". This binds 5 and 9 at indexes 1 and 2 and 1000 at index 3,
                // deleting older rows other than 5 and 9.
                builder.append("DELETE FROM folder_content_table WHERE id NOT IN (")
                val size = keepIds.size
                appendPlaceholders(builder, size)
                val sql = builder.append(") AND operate_time < ").append("?").toString()
                val stmt = db.compileStatement(sql)
                try {
                    var i = 1
                    for (number in keepIds) {
                        stmt.bindLong(i, number.toInt().toLong())
                        i++
                    }
                    // operateTime goes after all the ids, at size + 1, because its placeholder is
                    // appended after the list.
                    stmt.bindLong(size + 1, operateTime)
                    db.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    stmt.close()
                }
            }
        })
    }

    /**
     * Deletes the rows whose id is in ids and whose operate_time is strictly older than
     * operateTime; refreshContents passes the stored ids it does not keep, 300 at a time.
     */
    override suspend fun deleteStaleContentsIn(ids: List<Number>, operateTime: Long) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val builder = newStringBuilder()
                builder.append("DELETE FROM folder_content_table WHERE id IN (")
                appendPlaceholders(builder, ids.size)
                // The placeholders come first and the time comes last. So the ids take indexes 1
                // to ids.size, and operateTime takes ids.size + 1.
                val stmt = db.compileStatement(builder.append(") AND operate_time < ?").toString())
                try {
                    ids.forEachIndexed { i, number -> stmt.bindLong(i + 1, number.toInt().toLong()) }
                    stmt.bindLong(ids.size + 1, operateTime)
                    stmt.executeUpdateDelete()
                } finally {
                    stmt.close()
                }
            }
        })
    }

    companion object {
        /**
         * This is empty because every column binds as a plain long or string, so no type
         * converters are involved.
         */
        fun getRequiredConverters(): List<Class<*>> = kotlin.collections.emptyList()
    }

    class FolderContentInsertAdapter(db: RoomDatabase) : EntityInsertionAdapter<FolderContent>(db) {
        override fun createQuery(): String {
            // With OR REPLACE, a row that conflicts with an existing one overwrites it instead of
            // making the insert fail.
            return "INSERT OR REPLACE INTO `folder_content_table` (`id`,`folder_key`,`operate_time`) VALUES (?,?,?)"
        }

        /**
         * The indexes follow the column order in createQuery. The id is widened from Int to Long,
         * and folder_key is bound as text.
         */
        override fun bind(statement: SupportSQLiteStatement, entity: FolderContent) {
            statement.bindLong(1, entity.id.toLong())
            statement.bindString(2, entity.folderKey)
            statement.bindLong(3, entity.operateTime)
        }
    }

    class FolderContentUpdateTimeStatement(db: RoomDatabase) : SharedSQLiteStatement(db) {
        public override fun createQuery(): String {
            // There are two placeholders, filled by resetFolderKeyById with the time first and the
            // id second.
            return "UPDATE folder_content_table SET folder_key = '-1',operate_time =? WHERE id = ?"
        }
    }

    class FolderContentDeleteAllStatement(db: RoomDatabase) : SharedSQLiteStatement(db) {
        public override fun createQuery(): String {
            // The statement takes no parameters, so deleteAllContents executes it without binding
            // anything.
            return "DELETE FROM folder_content_table"
        }
    }
}
