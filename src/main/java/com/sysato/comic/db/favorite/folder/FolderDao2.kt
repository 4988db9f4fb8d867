/*
 * Stores and reads favorite folders for Room: rows live in folder_table, and each folder's items
 * come from folder_content_table. Writes and one-shot reads go through CoroutinesRoom.execute. The
 * three observe methods build Flows with CoroutinesRoom.createFlow, which re-run their query
 * whenever either table changes. Each observe query walks its folder cursor twice: the first pass
 * collects keys into a map, populateContents then fills that map's lists with one IN query, and
 * the second pass builds each FolderWithContent from its row and list. Fixed SQL lives in nested
 * adapters built once per DAO, while statements whose placeholder count depends on the input are
 * compiled per call and closed afterwards.
 */
package com.sysato.comic.db.favorite.folder

import androidx.room.CoroutinesRoom
import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.appendPlaceholders
import androidx.room.util.createCancellationSignal
import androidx.room.util.getColumnIndex
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.newStringBuilder
import androidx.room.util.query
import androidx.room.util.recursiveFetchHashMap
import androidx.room.withTransaction
import androidx.sqlite.db.SupportSQLiteStatement
import app.favorites.FolderWithContent
import app.folder.Folder
import com.sysato.comic.models.NewCloudFavoriteFolderData
import app.folder.FolderContent
import java.util.concurrent.Callable
import kotlinx.coroutines.flow.Flow

/**
 * Every method runs against the one RoomDatabase passed in, and all four adapters are bound to it.
 * The DAO must therefore be built with the database that holds both folder_table and
 * folder_content_table.
 */
class FolderDao2(__db: RoomDatabase) : FavoriteFolderDao {

    private val db: RoomDatabase = __db

    /**
     * Compiled INSERT OR REPLACE shared by insertFolder and insertFolders, so one Folder or a
     * whole list uses the same binding code.
     */
    private val insertAdapter = InsertAdapter(__db)

    /**
     * Update-by-key statement, used only by updateFolder.
     */
    private val updateAdapter = UpdateAdapter(__db)

    /**
     * Shared statement handed out through acquire and taken back through release; each caller must
     * release it so the next caller can reuse it.
     */
    private val deleteAllAdapter = DeleteAllAdapter(__db)

    private val deleteByKeyAdapter = DeleteByKeyAdapter(__db)

    /**
     * Inserts or overwrites one folder row inside a transaction.
     */
    override suspend fun insertFolder(folder: Folder) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                db.beginTransaction()
                try {
                    // setTransactionSuccessful below is reached only if this insert returns
                    // normally, so a thrown error makes endTransaction roll the row back.
                    insertAdapter.insert(folder)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        })
    }

    /**
     * Finds the stored row by folder.key and rewrites all its columns. If no row has that key,
     * nothing changes and no error is raised, because the count that handle returns is ignored.
     */
    override suspend fun updateFolder(folder: Folder) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                db.beginTransaction()
                try {
                    updateAdapter.handle(folder)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        })
    }

    /**
     * Returns the first row whose key matches, or null when none does. The read runs outside a
     * transaction and carries a cancellation signal, so cancelling the calling coroutine can abort
     * the query.
     */
    override suspend fun getFolderByKey(key: String): Folder? {
        val stmt = RoomSQLiteQuery.acquire("SELECT * FROM folder_table WHERE `key` = ?", 1)
        stmt.bindString(1, key)
        val cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(db, false, cancellationSignal, object : Callable<Folder?> {
            override fun call(): Folder? {
                var toFolder: Folder? = null
                // The statement is released in the finally below, so it serves this single call
                // only.
                val cursor = query(db, stmt, false, null)
                try {
                    // Column positions are resolved once before reading; getColumnIndexOrThrow
                    // throws if any named column is missing from the result.
                    val keyIndex = getColumnIndexOrThrow(cursor, "key")
                    val nameIndex = getColumnIndexOrThrow(cursor, "name")
                    val typeIndex = getColumnIndexOrThrow(cursor, "type")
                    val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                    val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                    val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                    val isShowNewIndex = getColumnIndexOrThrow(cursor, "is_show_new")
                    val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                    if (cursor.moveToFirst()) {
                        val key = cursor.getString(keyIndex)
                        val name = cursor.getString(nameIndex)
                        val type = cursor.getInt(typeIndex)
                        val updatedAt = cursor.getLong(updatedAtIndex)
                        val recentDate = cursor.getLong(recentDateIndex)
                        val isNew = cursor.getInt(isNewIndex)
                        val isShowNew = cursor.getInt(isShowNewIndex)
                        val operateTime = cursor.getLong(operateTimeIndex)

                        toFolder =
                            Folder(key, name, type, updatedAt, recentDate, isNew, isShowNew, operateTime)
                    }
                } finally {
                    cursor.close()
                    stmt.release()
                }
                return toFolder
            }
        })
    }

    /**
     * Deletes the row whose key equals key; an unknown key deletes nothing and does not fail.
     */
    override suspend fun deleteFolderByKey(key: String) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                // The shared statement is acquired and bound before the try, and the outer finally
                // returns it even when the transaction throws.
                val stmt = deleteByKeyAdapter.acquire()
                stmt.bindString(1, key)
                try {
                    db.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    deleteByKeyAdapter.release(stmt)
                }
            }
        })
    }

    /**
     * Emits every folder of the given type except the one keyed excludeFolderKey, each paired with
     * its content rows. It emits again whenever folder_table or folder_content_table changes.
     */
    override fun observeFolderContents(
        type: Int,
        excludeFolderKey: String
    ): Flow<List<FolderWithContent>> {
        // The arguments are bound once here, and every re-run of the flow reuses these bindings,
        // so type and excludeFolderKey stay fixed for the flow's whole life.
        val stmt = RoomSQLiteQuery.acquire("SELECT * FROM folder_table WHERE type = ? AND `key` != ?", 2)
        stmt.bindLong(1, type.toLong())
        stmt.bindString(2, excludeFolderKey)
        return CoroutinesRoom.createFlow(
            db, true, arrayOf("folder_content_table", "folder_table"),
            object : Callable<List<FolderWithContent>> {
                override fun call(): List<FolderWithContent> {
                    // The folder query and the content query run in one transaction, so a write
                    // cannot land between them and pair folders with content from a different
                    // state.
                    db.beginTransaction()
                    try {
                        // maybeCopy is true here, so Room may copy the rows into memory; the
                        // cursor is then walked twice below.
                        val cursor = query(db, stmt, true, null)
                        try {
                            val keyIndex = getColumnIndexOrThrow(cursor, "key")
                            val nameIndex = getColumnIndexOrThrow(cursor, "name")
                            val typeIndex = getColumnIndexOrThrow(cursor, "type")
                            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                            val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                            val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                            val isShowNewIndex = getColumnIndexOrThrow(cursor, "is_show_new")
                            val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                            // Maps each folder key to the list that populateContents fills. A key
                            // seen twice keeps its single list because of the containsKey check.
                            val folderMap = HashMap<String, ArrayList<FolderContent>>()
                            while (cursor.moveToNext()) {
                                val folderKey = cursor.getString(keyIndex)
                                if (!folderMap.containsKey(folderKey)) {
                                    folderMap[folderKey] = ArrayList()
                                }
                            }
                            // Rewinds to before the first row so that the second moveToNext loop
                            // starts again at row 0.
                            cursor.moveToPosition(-1)
                            // populate content
                            populateContents(folderMap)
                            // Pre-sized to the row count, since exactly one FolderWithContent is
                            // added per folder row.
                            val result = ArrayList<FolderWithContent>(cursor.count)
                            while (cursor.moveToNext()) {
                                val folderKey = cursor.getString(keyIndex)
                                val folderName = cursor.getString(nameIndex)
                                val folderType = cursor.getInt(typeIndex)
                                val folderUpdatedAt = cursor.getLong(updatedAtIndex)
                                val folderRecentDate = cursor.getLong(recentDateIndex)
                                val isFolderNew = cursor.getInt(isNewIndex)
                                val isShowNew = cursor.getInt(isShowNewIndex)
                                val operateTime = cursor.getLong(operateTimeIndex)

                                val folder = Folder(
                                    folderKey,
                                    folderName,
                                    folderType,
                                    folderUpdatedAt,
                                    folderRecentDate,
                                    isFolderNew,
                                    isShowNew,
                                    operateTime
                                )

                                // getValue cannot miss here, because the first pass added an entry
                                // for every key on this cursor. The list given to
                                // FolderWithContent is the same object held in folderMap.
                                val contents = folderMap.getValue(cursor.getString(keyIndex))

                                result.add(FolderWithContent(folder, contents))
                            }
                            // The transaction only reads; marking it successful lets
                            // endTransaction commit instead of rolling back.
                            db.setTransactionSuccessful()
                            return result
                        } finally {
                            cursor.close()
                        }
                    } finally {
                        db.endTransaction()
                    }
                }

                // The bound statement is reused by every run of this callable and goes back to
                // Room's pool only when the callable object is finalized.
                protected fun finalize() {
                    stmt.release()
                }
            },
        )
    }

    /**
     * Same two-pass build as observeFolderContents, with no key excluded. For example, if folders
     * A and B have this type and A owns content rows with ids 3 and 7, it emits [A with [3, 7], B
     * with []]. A folder with no content gets an empty list, never null.
     */
    override fun observeFoldersByType(type: Int): Flow<List<FolderWithContent>> {
        val stmt = RoomSQLiteQuery.acquire("SELECT * FROM folder_table WHERE type = ?", 1)
        stmt.bindLong(1, type.toLong())
        return CoroutinesRoom.createFlow(
            db, true, arrayOf("folder_content_table", "folder_table"),
            object : Callable<List<FolderWithContent>> {
                // Runs once on collection and again after each invalidation of either table named
                // above.
                override fun call(): List<FolderWithContent> {
                    db.beginTransaction()
                    try {
                        val cursor = query(db, stmt, true, null)
                        try {
                            val keyIndex = getColumnIndexOrThrow(cursor, "key")
                            val nameIndex = getColumnIndexOrThrow(cursor, "name")
                            val typeIndex = getColumnIndexOrThrow(cursor, "type")
                            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                            val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                            val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                            val isShowNewIndex = getColumnIndexOrThrow(cursor, "is_show_new")
                            val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                            val folderMap = HashMap<String, ArrayList<FolderContent>>()
                            // The first pass only gathers keys; no Folder objects are built until
                            // the contents are loaded.
                            while (cursor.moveToNext()) {
                                val folderKey = cursor.getString(keyIndex)
                                if (!folderMap.containsKey(folderKey)) {
                                    folderMap[folderKey] = ArrayList()
                                }
                            }
                            cursor.moveToPosition(-1)
                            // populate content
                            populateContents(folderMap)
                            val result = ArrayList<FolderWithContent>(cursor.count)
                            while (cursor.moveToNext()) {
                                val folderKey = cursor.getString(keyIndex)
                                val folderName = cursor.getString(nameIndex)
                                val folderType = cursor.getInt(typeIndex)
                                val folderUpdatedAt = cursor.getLong(updatedAtIndex)
                                val folderRecentDate = cursor.getLong(recentDateIndex)
                                val isFolderNew = cursor.getInt(isNewIndex)
                                val isShowNew = cursor.getInt(isShowNewIndex)
                                val operateTime = cursor.getLong(operateTimeIndex)

                                val folder = Folder(
                                    folderKey,
                                    folderName,
                                    folderType,
                                    folderUpdatedAt,
                                    folderRecentDate,
                                    isFolderNew,
                                    isShowNew,
                                    operateTime
                                )

                                // Each key is read again from the current row; the first pass
                                // guarantees a map entry for it.
                                val contents = folderMap.getValue(cursor.getString(keyIndex))

                                result.add(FolderWithContent(folder, contents))
                            }
                            db.setTransactionSuccessful()
                            return result
                        } finally {
                            cursor.close()
                        }
                    } finally {
                        db.endTransaction()
                    }
                }

                // Releases the statement bound in observeFoldersByType once this callable is
                // collected by the garbage collector.
                protected fun finalize() {
                    stmt.release()
                }
            }
        )
    }

    /**
     * Emits the folder with this key together with its contents, or null when no row has the key,
     * and re-emits on any change to either table.
     */
    override fun observeFolderByKey(key: String): Flow<FolderWithContent?> {
        val stmt = RoomSQLiteQuery.acquire("SELECT * FROM folder_table WHERE `key` = ?", 1)
        stmt.bindString(1, key)
        return CoroutinesRoom.createFlow(
            db,
            true,
            arrayOf("folder_content_table", "folder_table"),
            object : Callable<FolderWithContent?> {
                override fun call(): FolderWithContent? {
                    // As in the list queries, the folder row and its contents are read inside one
                    // transaction.
                    db.beginTransaction()
                    try {
                        var folderWithContent: FolderWithContent? = null
                        val cursor = query(db, stmt, true, null)
                        try {
                            val keyIndex = getColumnIndexOrThrow(cursor, "key")
                            val nameIndex = getColumnIndexOrThrow(cursor, "name")
                            val typeIndex = getColumnIndexOrThrow(cursor, "type")
                            val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                            val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                            val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                            val isShowNewIndex = getColumnIndexOrThrow(cursor, "is_show_new")
                            val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                            val folderMap = HashMap<String, ArrayList<FolderContent>>()
                            // This runs the same key-gathering pass as the list queries, even
                            // though at most the first row is used below.
                            while (cursor.moveToNext()) {
                                val folderKey = cursor.getString(keyIndex)
                                if (!folderMap.containsKey(folderKey)) {
                                    folderMap[folderKey] = ArrayList()
                                }
                            }
                            cursor.moveToPosition(-1)
                            // populate content
                            populateContents(folderMap)
                            // Only the first row is mapped. moveToFirst positions the cursor on
                            // its own, whatever position the rewind above left.
                            if (cursor.moveToFirst()) {

                                val folderKey = cursor.getString(keyIndex)
                                val folderName = cursor.getString(nameIndex)
                                val folderType = cursor.getInt(typeIndex)
                                val folderUpdatedAt = cursor.getLong(updatedAtIndex)
                                val folderRecentDate = cursor.getLong(recentDateIndex)
                                val isFolderNew = cursor.getInt(isNewIndex)
                                val isShowNew = cursor.getInt(isShowNewIndex)
                                val operateTime = cursor.getLong(operateTimeIndex)

                                val folder = Folder(
                                    folderKey,
                                    folderName,
                                    folderType,
                                    folderUpdatedAt,
                                    folderRecentDate,
                                    isFolderNew,
                                    isShowNew,
                                    operateTime
                                )

                                // The content list comes from the same map entry that
                                // populateContents filled for this key.
                                val contents = folderMap.getValue(cursor.getString(keyIndex))

                                folderWithContent = FolderWithContent(folder, contents)
                            }
                            // When no row matched, the transaction still ends successfully and
                            // null is emitted.
                            db.setTransactionSuccessful()
                            return folderWithContent
                        } finally {
                            cursor.close()
                        }
                    } finally {
                        db.endTransaction()
                    }
                }

                protected fun finalize() {
                    stmt.release()
                }
            },
        )
    }

    /**
     * Returns every folder whose operate_time is strictly greater than the argument; for example,
     * 100 returns a row at 101 but not one at 100. With no match it returns an empty list. SQLite
     * matches table names case-insensitively, so FOLDER_TABLE reads folder_table.
     */
    override suspend fun getFoldersModifiedAfter(operateTime: Long): List<Folder> {
        val stmt = RoomSQLiteQuery.acquire(
            "SELECT * FROM FOLDER_TABLE WHERE operate_time > ?",
            1
        )
        stmt.bindLong(1, operateTime)
        val cancellationSignal = createCancellationSignal()
        return CoroutinesRoom.execute(
            db,
            false,
            cancellationSignal,
            object : Callable<List<Folder>> {
                override fun call(): List<Folder> {
                    // A plain read without a transaction; the cursor and statement are both
                    // released in the finally below.
                    val cursor = query(db, stmt, false, null)
                    val folderList: MutableList<Folder>
                    try {
                        val keyIndex = getColumnIndexOrThrow(cursor, "key")
                        val nameIndex = getColumnIndexOrThrow(cursor, "name")
                        val typeIndex = getColumnIndexOrThrow(cursor, "type")
                        val updatedAtIndex = getColumnIndexOrThrow(cursor, "updated_at")
                        val recentDateIndex = getColumnIndexOrThrow(cursor, "recent_date")
                        val isNewIndex = getColumnIndexOrThrow(cursor, "is_new")
                        val isShowNewIndex = getColumnIndexOrThrow(cursor, "is_show_new")
                        val operateTimeIndex = getColumnIndexOrThrow(cursor, "operate_time")
                        // Sized to the row count, so the list never grows while rows are added.
                        folderList = ArrayList(cursor.count)
                        while (cursor.moveToNext()) {
                            val key = cursor.getString(keyIndex)
                            val name = cursor.getString(nameIndex)
                            val type = cursor.getInt(typeIndex)
                            val updatedAt = cursor.getLong(updatedAtIndex)
                            val recentDate = cursor.getLong(recentDateIndex)
                            val isNew = cursor.getInt(isNewIndex)
                            val isShowNew = cursor.getInt(isShowNewIndex)
                            val operateTime = cursor.getLong(operateTimeIndex)

                            folderList.add(
                                Folder(
                                    key,
                                    name,
                                    type,
                                    updatedAt,
                                    recentDate,
                                    isNew,
                                    isShowNew,
                                    operateTime
                                )
                            )
                        }
                    } finally {
                        cursor.close()
                        stmt.release()
                    }
                    return folderList
                }
            }
        )
    }

    /**
     * Deletes folders whose key is not in folderKeys and whose operate_time is strictly below
     * operateTime. For example, keys ["a","b"] build "... NOT IN (?,?) AND operate_time < ?", binding
     * "a" at 1, "b" at 2 and operateTime at 3.
     */
    override suspend fun deleteStaleFoldersExcept(folderKeys: List<String>, operateTime: Long) {
        // The statement is compiled per call, because the number of placeholders follows
        // folderKeys.size. It is closed in the finally instead of going to a shared pool.
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val builder = newStringBuilder()
                builder.append("DELETE FROM folder_table WHERE `key` NOT IN (")
                // With an empty list SQLite treats NOT IN () as true, so every folder older than
                // operateTime is removed.
                val size = folderKeys.size
                appendPlaceholders(builder, size)
                builder.append(") AND operate_time < ")
                builder.append("?")
                val sql = builder.toString()
                val stmt = db.compileStatement(sql)
                // Keys fill slots 1 to size in list order.
                var argIndex = 1
                for (item in folderKeys) {
                    stmt.bindString(argIndex, item)
                    argIndex++
                }
                // size + 1 is the slot right after the last key. With keys ["a", "b"], argIndex
                // also ends at 3, the slot that holds operateTime.
                stmt.bindLong(size + 1, operateTime)
                db.beginTransaction()
                try {
                    stmt.executeUpdateDelete()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                    // The compiled statement is closed after the transaction ends, whether the
                    // delete succeeded or threw.
                    stmt.close()
                }
            }
        })
    }

    /**
     * Removes every row from folder_table in one transaction, using the shared statement from
     * DeleteAllAdapter.
     */
    override suspend fun deleteAllFolders() {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val stmt = deleteAllAdapter.acquire()
                try {
                    db.beginTransaction()
                    try {
                        stmt.executeUpdateDelete()
                        db.setTransactionSuccessful()
                    } finally {
                        db.endTransaction()
                    }
                } finally {
                    deleteAllAdapter.release(stmt)
                }
            }
        })
    }

    /**
     * Writes the whole list in one transaction, so a failure on any row rolls back the rows
     * already inserted. An empty list writes nothing.
     */
    override suspend fun insertFolders(folders: List<Folder>) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                db.beginTransaction()
                try {
                    insertAdapter.insert(folders)
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                }
            }
        })
    }

    /**
     * Deletes the rows whose key appears in the list; for example, ["x", "y", "z"] builds IN
     * (?,?,?) and binds the three keys in order. An empty list yields IN (), which SQLite treats
     * as false, so nothing is deleted.
     */
    override suspend fun deleteFolders(key: List<String>) {
        CoroutinesRoom.execute(db, true, object : Callable<Unit> {
            override fun call() {
                val builder = newStringBuilder()
                builder.append("DELETE FROM folder_table WHERE `key` IN (")
                appendPlaceholders(builder, key.size)
                builder.append(")")
                val sql = builder.toString()
                // Compiled per call because the placeholder count varies, and closed after the
                // transaction ends.
                val stmt = db.compileStatement(sql)
                var argIndex = 1
                for (item in key) {
                    stmt.bindString(argIndex, item)
                    argIndex++
                }
                db.beginTransaction()
                try {
                    stmt.executeUpdateDelete()
                    db.setTransactionSuccessful()
                } finally {
                    db.endTransaction()
                    stmt.close()
                }
            }
        })
    }

    /**
     * Runs the interface's default updateFolders inside one Room transaction, so the DAO writes it
     * makes commit together or roll back together. The begin/end pairs inside the write methods
     * nest within this outer transaction.
     */
    override suspend fun updateFolders(folders: List<NewCloudFavoriteFolderData>?) {
        db.withTransaction {
            super@FolderDao2.updateFolders(folders)
        }
    }

    /**
     * Fills each folder key's list with its rows from folder_content_table.
     */
    private fun populateContents(map: HashMap<String, ArrayList<FolderContent>>) {
        // toFetch is a live view of the map's keys, so it is bound in the map's own iteration
        // order.
        val toFetch = map.keys
        if (toFetch.isEmpty()) {
            return
        }
        // Above 999 keys, recursiveFetchHashMap splits the map into batches of at most 999 and
        // calls populateContents on each, keeping every IN list within SQLite's bound-parameter
        // limit. For example, 2500 keys run as batches of 999, 999 and 502. Because the batches
        // hold the same list objects, the contents land in the caller's lists.
        if (map.size > 999) {
            recursiveFetchHashMap(map, true) { populateContents(it) }
            return
        }
        run {
            val _stringBuilder = newStringBuilder()
            // The selected columns come in a fixed order: id at 0, folder_key at 1 and
            // operate_time at 2. The loop below reads them by these positions, not by name.
            _stringBuilder.append("SELECT `id`,`folder_key`,`operate_time` FROM `folder_content_table` WHERE `folder_key` IN (")
            val _inputSize = toFetch.size
            appendPlaceholders(_stringBuilder, _inputSize)
            _stringBuilder.append(")")
            val _sql = _stringBuilder.toString()
            // One bound argument per key, with no other parameters.
            val _argCount = 0 + _inputSize
            val _stmt = RoomSQLiteQuery.acquire(_sql, _argCount)
            var _argIndex = 1
            for (_item in toFetch) {
                _stmt.bindString(_argIndex, _item)
                _argIndex++
            }
            // use closes the cursor even if building a FolderContent throws.
            query(db, _stmt, false, null).use { cursor ->
                val _itemKeyIndex = getColumnIndex(cursor, "folder_key")
                // If folder_key is absent, every list stays as it was. Because run is inline, this
                // return leaves populateContents itself.
                if (_itemKeyIndex == -1) {
                    return
                }
                while (cursor.moveToNext()) {
                    val key = cursor.getString(_itemKeyIndex)
                    val _tmpRelationKey = key
                    // Rows whose key has no list in the map are skipped; the IN filter means each
                    // row normally finds one.
                    val _collection = map[_tmpRelationKey]
                    if (_collection != null) {
                        val _item_1: FolderContent
                        val _tmpId: Int
                        // FolderContent is built from the id, the folder key and the operate time
                        // of this content row.
                        _tmpId = cursor.getInt(0)
                        val _tmpFolderId: String
                        _tmpFolderId = cursor.getString(1)
                        val _tmpOperateTime: Long
                        _tmpOperateTime = cursor.getLong(2)
                        _item_1 = FolderContent(_tmpId, _tmpFolderId, _tmpOperateTime)
                        _collection.add(_item_1)
                    }
                }
            }
        }
    }

    /**
     * The DELETE is compiled once, and the same statement is handed to each caller through acquire
     * and release.
     */
    private class DeleteByKeyAdapter(db: RoomDatabase) : SharedSQLiteStatement(db) {
        override fun createQuery(): String {
            return "DELETE FROM folder_table WHERE `key` = ?"
        }
    }

    private class DeleteAllAdapter(db: RoomDatabase) : SharedSQLiteStatement(db) {

        override fun createQuery(): String {
            return "DELETE FROM folder_table"
        }
    }

    /**
     * Updates one Folder matched by its key; each call of handle binds a fresh entity into the
     * same compiled statement.
     */
    private class UpdateAdapter(db: RoomDatabase) :
        EntityDeletionOrUpdateAdapter<Folder>(db) {

        override fun createQuery(): String {
            // OR ABORT makes a constraint conflict fail this statement with an exception and undo
            // its change. Since WHERE also binds entity.key, the row is found by the key it
            // already has, and that key is written back unchanged.
            return "UPDATE OR ABORT `folder_table` SET `key` = ?,`name` = ?,`type` = ?,`updated_at` = ?,`recent_date` = ?,`is_new` = ?,`is_show_new` = ?,`operate_time` = ?" +
                    " WHERE `key` = ?"
        }

        override fun bind(
            statement: SupportSQLiteStatement,
            entity: Folder
        ) {
            // Slots 1 to 8 follow the SET column order. The Int fields type, isNew and isShowNew
            // are widened to Long for bindLong.
            statement.bindString(1, entity.key)
            statement.bindString(2, entity.name)
            statement.bindLong(3, entity.type.toLong())
            statement.bindLong(4, entity.updatedAt)
            statement.bindLong(5, entity.recentDate)
            statement.bindLong(6, entity.isNew.toLong())
            statement.bindLong(7, entity.isShowNew.toLong())
            statement.bindLong(8, entity.operateTime)
            // Slot 9 feeds the WHERE clause with the same key as slot 1.
            statement.bindString(9, entity.key)
        }
    }

    /**
     * Binds a Folder into the INSERT; the adapter runs the statement once per folder when given a
     * list.
     */
    private class InsertAdapter(db: RoomDatabase) : EntityInsertionAdapter<Folder>(db) {
        override fun createQuery(): String {
            // OR REPLACE means that on a uniqueness conflict SQLite deletes the conflicting row
            // and inserts this one, so insertFolder can also overwrite an existing folder.
            return "INSERT OR REPLACE INTO `folder_table` (`key`,`name`,`type`,`updated_at`,`recent_date`,`is_new`,`is_show_new`,`operate_time`) VALUES (?,?,?,?,?,?,?,?)"
        }

        override fun bind(
            statement: SupportSQLiteStatement,
            entity: Folder
        ) {
            // The eight slots match the column list in order, and the values are bound exactly as
            // updateFolder binds its SET slots.
            statement.bindString(1, entity.key)
            statement.bindString(2, entity.name)
            statement.bindLong(3, entity.type.toLong())
            statement.bindLong(4, entity.updatedAt)
            statement.bindLong(5, entity.recentDate)
            statement.bindLong(6, entity.isNew.toLong())
            statement.bindLong(7, entity.isShowNew.toLong())
            statement.bindLong(8, entity.operateTime)
        }
    }

    companion object {
        /**
         * Returns an empty list because this DAO registers no type converters: every field here is
         * bound with bindString or bindLong alone.
         */
        fun getRequiredConverters(): List<Class<*>> = emptyList()
    }
}
