/*
 * Implements downloadaudio.DownloadAudioBookDao with Room over the download_audio_book_chapter
 * table, where each row is a downloaded chapter with its ids, title, status, sizes, file path, url
 * and percent. init prepares three statements once: an insert-or-replace adapter, a delete adapter
 * keyed on _id, and a shared statement that deletes by book and episode. Writes run inside a
 * database transaction that commits only after the statement completes. Reads map every column of
 * each cursor row into a DownloadAudioBookInfo and always close the cursor and release the query.
 * Every method first asserts it is not running inside a suspending Room transaction.
 */
package com.sysato.comic.db.download.audio

import android.database.Cursor

import androidx.room.EntityDeletionOrUpdateAdapter
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.SharedSQLiteStatement
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

import androidx.sqlite.db.SupportSQLiteStatement

class DownloadAudioBookDao(private val __db: RoomDatabase) : downloadaudio.DownloadAudioBookDao {
    /**
     * Binds all twelve columns of a DownloadAudioBookInfo in table order. remove uses it.
     */
    private val __insertionAdapterOfDownloadAudioBookInfo: EntityInsertionAdapter<DownloadAudioBookInfo>

    /**
     * Deletes a row matched by its _id alone; none of the entity's other fields are bound.
     */
    private val __deletionAdapterOfDownloadAudioBookInfo: EntityDeletionOrUpdateAdapter<DownloadAudioBookInfo>

    /**
     * A compiled statement reused across calls. acquire hands it out, and release must follow so
     * the next caller can reuse it.
     */
    private val __preparedStmtOfUpdateProgress: SharedSQLiteStatement

    init {
        this.__insertionAdapterOfDownloadAudioBookInfo = object : EntityInsertionAdapter<DownloadAudioBookInfo>(__db) {
            override fun createQuery(): String {
                // nullif(?, 0) turns an id of 0 into NULL, so AUTOINCREMENT assigns a fresh _id.
                // Any other id replaces the row with that _id. Example: id 0 inserts a new row, id
                // 7 overwrites row 7. The generated id is not written back to the object.
                return "INSERT OR REPLACE INTO `download_audio_book_chapter` (`_id`,`audio_book_id`,`title`,`episode_id`,`download_status`,`episode_index`,`download_size`,`file_path`,`url`,`download_percent`,`size`,`file_status`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)"
            }

            override fun bind(statement: SupportSQLiteStatement, entity: DownloadAudioBookInfo) {
                // Placeholder indices 1 to 12 follow the column list in the query. Moving a column
                // means renumbering every bind after it.
                statement.bindLong(1, entity.id.toLong())
                statement.bindLong(2, entity.audioBookId.toLong())
                val _tmpTitle: String? = entity.title
                // The nullable text columns (title, file_path, url) bind SQL NULL instead of a
                // string.
                if (_tmpTitle == null) {
                    statement.bindNull(3)
                } else {
                    statement.bindString(3, _tmpTitle)
                }
                statement.bindLong(4, entity.episodeId.toLong())
                statement.bindLong(5, entity.downloadStatus.toLong())
                statement.bindLong(6, entity.episodeIndex.toLong())
                statement.bindLong(7, entity.downloadSize)
                val _tmpFilePath: String? = entity.filePath
                if (_tmpFilePath == null) {
                    statement.bindNull(8)
                } else {
                    statement.bindString(8, _tmpFilePath)
                }
                val _tmpUrl: String? = entity.url
                if (_tmpUrl == null) {
                    statement.bindNull(9)
                } else {
                    statement.bindString(9, _tmpUrl)
                }
                // Widening a Float to double is exact, so getFloat in the readers returns the same
                // value that was stored.
                statement.bindDouble(10, entity.downloadPercent.toDouble())
                statement.bindLong(11, entity.size)
                statement.bindLong(12, entity.fileStatus.toLong())
            }
        }
        this.__deletionAdapterOfDownloadAudioBookInfo = object : EntityDeletionOrUpdateAdapter<DownloadAudioBookInfo>(__db) {
            override fun createQuery(): String {
                return "DELETE FROM `download_audio_book_chapter` WHERE `_id` = ?"
            }

            override fun bind(statement: SupportSQLiteStatement, entity: DownloadAudioBookInfo) {
                // Only the id is bound, so a row is removed even if its other fields differ from
                // the entity.
                statement.bindLong(1, entity.id.toLong())
            }
        }
        this.__preparedStmtOfUpdateProgress = object : SharedSQLiteStatement(__db) {
            override fun createQuery(): String {
                // Removes every row for the book and episode pair. That can be more than one row,
                // since the schema puts no unique index on these columns.
                return "DELETE FROM download_audio_book_chapter WHERE audio_book_id = ? AND episode_id = ?"
            }
        }
    }

    // Inserts the chapter row, replacing an existing one with the same id
    override fun remove(info: DownloadAudioBookInfo) {
        // Rejects calls made inside a suspending Room transaction, where this blocking call is not
        // allowed.
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()

        try {
            __insertionAdapterOfDownloadAudioBookInfo.insert(info)
            // Without this mark endTransaction rolls back, so an exception from insert leaves the
            // table unchanged.
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }

    // Deletes the chapter rows matching the book and episode
    override fun updateProgress(audioBookId: Int, episodeId: Int) {
        __db.assertNotSuspendingTransaction()
        // The arguments are bound before the transaction starts. The outer finally releases the
        // statement even when the delete throws.
        val _stmt: SupportSQLiteStatement = __preparedStmtOfUpdateProgress.acquire()
        _stmt.bindLong(1, audioBookId.toLong())
        _stmt.bindLong(2, episodeId.toLong())
        try {
            __db.beginTransaction()

            try {
                // The count of deleted rows is discarded; zero matches is not an error.
                _stmt.executeUpdateDelete()
                __db.setTransactionSuccessful()
            } finally {
                __db.endTransaction()
            }
        } finally {
            __preparedStmtOfUpdateProgress.release(_stmt)
        }
    }

    /**
     * Returns every row in a new list, which is empty when the table is. Rows come in whatever
     * order SQLite yields, since the query has no ORDER BY.
     */
    override fun getAll(): MutableList<DownloadAudioBookInfo> {
        val _sql: String = "SELECT * FROM download_audio_book_chapter"
        // Zero bind arguments, because the query has no placeholders.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 0)
        __db.assertNotSuspendingTransaction()

        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            // Indexes are looked up by name once, so the mapping holds whatever column order
            // SELECT * returns. A missing column throws IllegalArgumentException.
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
            val _cursorIndexOfAudioBookId: Int = getColumnIndexOrThrow(_cursor, "audio_book_id")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfDownloadStatus: Int = getColumnIndexOrThrow(_cursor, "download_status")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfDownloadSize: Int = getColumnIndexOrThrow(_cursor, "download_size")
            val _cursorIndexOfFilePath: Int = getColumnIndexOrThrow(_cursor, "file_path")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfDownloadPercent: Int = getColumnIndexOrThrow(_cursor, "download_percent")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfFileStatus: Int = getColumnIndexOrThrow(_cursor, "file_status")
            // getCount only presizes the list.
            val _result: MutableList<DownloadAudioBookInfo> = ArrayList<DownloadAudioBookInfo>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: DownloadAudioBookInfo
                // Each row gets a fresh object built with the no-argument constructor. Every one
                // of its twelve properties is then assigned from the cursor.
                _item = DownloadAudioBookInfo()
                val _tmpId: Int
                _tmpId = _cursor.getInt(_cursorIndexOfId)
                _item.id = _tmpId
                val _tmpAudioBookId: Int
                _tmpAudioBookId = _cursor.getInt(_cursorIndexOfAudioBookId)
                _item.audioBookId = _tmpAudioBookId
                // A NULL in a nullable column maps to null, not to an empty string.
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                }
                _item.title = _tmpTitle
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                _item.episodeId = _tmpEpisodeId
                val _tmpDownloadStatus: Int
                _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus)
                _item.downloadStatus = _tmpDownloadStatus
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                _item.episodeIndex = _tmpEpisodeIndex
                val _tmpDownloadSize: Long
                _tmpDownloadSize = _cursor.getLong(_cursorIndexOfDownloadSize)
                _item.downloadSize = _tmpDownloadSize
                val _tmpFilePath: String?
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath)
                }
                _item.filePath = _tmpFilePath
                val _tmpUrl: String?
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
                }
                _item.url = _tmpUrl
                val _tmpDownloadPercent: Float
                // Read back as a float to match the entity's downloadPercent type.
                _tmpDownloadPercent = _cursor.getFloat(_cursorIndexOfDownloadPercent)
                _item.downloadPercent = _tmpDownloadPercent
                val _tmpSize: Long
                _tmpSize = _cursor.getLong(_cursorIndexOfSize)
                _item.size = _tmpSize
                val _tmpFileStatus: Int
                _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus)
                _item.fileStatus = _tmpFileStatus
                _result.add(_item)
            }
            return _result
        } finally {
            // The cursor is closed and the pooled query released even when mapping throws.
            _cursor.close()
            _statement.release()
        }
    }

    /**
     * Returns the first row whose episode_id matches, or null when none does. The query ignores
     * audio_book_id, so if the same episode_id appears under several books, only the first row
     * SQLite yields is returned.
     */
    override fun getBookInfo(episodeId: Int): DownloadAudioBookInfo? {
        val _sql: String = "SELECT * FROM download_audio_book_chapter WHERE episode_id = ?"
        // One bind argument for the single placeholder; the index is 1-based, as SQLite's is.
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, episodeId.toLong())
        __db.assertNotSuspendingTransaction()

        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfId: Int = getColumnIndexOrThrow(_cursor, "_id")
            val _cursorIndexOfAudioBookId: Int = getColumnIndexOrThrow(_cursor, "audio_book_id")
            val _cursorIndexOfTitle: Int = getColumnIndexOrThrow(_cursor, "title")
            val _cursorIndexOfEpisodeId: Int = getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfDownloadStatus: Int = getColumnIndexOrThrow(_cursor, "download_status")
            val _cursorIndexOfEpisodeIndex: Int = getColumnIndexOrThrow(_cursor, "episode_index")
            val _cursorIndexOfDownloadSize: Int = getColumnIndexOrThrow(_cursor, "download_size")
            val _cursorIndexOfFilePath: Int = getColumnIndexOrThrow(_cursor, "file_path")
            val _cursorIndexOfUrl: Int = getColumnIndexOrThrow(_cursor, "url")
            val _cursorIndexOfDownloadPercent: Int = getColumnIndexOrThrow(_cursor, "download_percent")
            val _cursorIndexOfSize: Int = getColumnIndexOrThrow(_cursor, "size")
            val _cursorIndexOfFileStatus: Int = getColumnIndexOrThrow(_cursor, "file_status")
            val _result: DownloadAudioBookInfo?
            if (_cursor.moveToFirst()) {
                _result = DownloadAudioBookInfo()
                val _tmpId: Int
                _tmpId = _cursor.getInt(_cursorIndexOfId)
                _result.id = _tmpId
                val _tmpAudioBookId: Int
                _tmpAudioBookId = _cursor.getInt(_cursorIndexOfAudioBookId)
                _result.audioBookId = _tmpAudioBookId
                val _tmpTitle: String?
                if (_cursor.isNull(_cursorIndexOfTitle)) {
                    _tmpTitle = null
                } else {
                    _tmpTitle = _cursor.getString(_cursorIndexOfTitle)
                }
                _result.title = _tmpTitle
                val _tmpEpisodeId: Int
                _tmpEpisodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                _result.episodeId = _tmpEpisodeId
                val _tmpDownloadStatus: Int
                _tmpDownloadStatus = _cursor.getInt(_cursorIndexOfDownloadStatus)
                _result.downloadStatus = _tmpDownloadStatus
                val _tmpEpisodeIndex: Int
                _tmpEpisodeIndex = _cursor.getInt(_cursorIndexOfEpisodeIndex)
                _result.episodeIndex = _tmpEpisodeIndex
                val _tmpDownloadSize: Long
                _tmpDownloadSize = _cursor.getLong(_cursorIndexOfDownloadSize)
                _result.downloadSize = _tmpDownloadSize
                val _tmpFilePath: String?
                if (_cursor.isNull(_cursorIndexOfFilePath)) {
                    _tmpFilePath = null
                } else {
                    _tmpFilePath = _cursor.getString(_cursorIndexOfFilePath)
                }
                _result.filePath = _tmpFilePath
                val _tmpUrl: String?
                if (_cursor.isNull(_cursorIndexOfUrl)) {
                    _tmpUrl = null
                } else {
                    _tmpUrl = _cursor.getString(_cursorIndexOfUrl)
                }
                _result.url = _tmpUrl
                val _tmpDownloadPercent: Float
                _tmpDownloadPercent = _cursor.getFloat(_cursorIndexOfDownloadPercent)
                _result.downloadPercent = _tmpDownloadPercent
                val _tmpSize: Long
                _tmpSize = _cursor.getLong(_cursorIndexOfSize)
                _result.size = _tmpSize
                val _tmpFileStatus: Int
                _tmpFileStatus = _cursor.getInt(_cursorIndexOfFileStatus)
                _result.fileStatus = _tmpFileStatus
            } else {
                // No matching row, so the caller gets null rather than an empty object.
                _result = null
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }

    companion object {
        /**
         * Returns no classes. The database registers this result as the DAO's list of required
         * type converters.
         */
        fun getEmptyList(): List<Class<*>> {
            return emptyList()
        }
    }
}
