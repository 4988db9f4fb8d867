/*
 * Stores and reads rows of the every_play_record table through Room. An insertion adapter writes
 * one (video_id, episode_id, _id) row inside a transaction. getEpisodeIds lists every episode_id
 * recorded for a video, and exists tests a single pair. Each query acquires a RoomSQLiteQuery,
 * binds its arguments by 1-based index, and closes the cursor and releases the statement in
 * finally. Every call first asserts it is not running inside a suspending transaction.
 */
package app.data.playrecord

import androidx.room.util.query

import android.database.Cursor
import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement

class PlayRecordDaoImpl(
    private val __db: RoomDatabase
) : AudioFavoriteDao {
  private val __insertAdapterOfEveryPlayRecord: EntityInsertionAdapter<FolderDao>

  init {
    this.__insertAdapterOfEveryPlayRecord = object : EntityInsertionAdapter<FolderDao>(__db) {
      // INSERT OR REPLACE overwrites any row that collides on a unique constraint instead of
      // failing. nullif(?, 0) binds NULL rather than 0 for _id, so an entity whose id is 0 never
      // writes the literal key 0.
      override fun createQuery(): String = "INSERT OR REPLACE INTO `every_play_record` (`video_id`,`episode_id`,`_id`) VALUES (?,?,nullif(?, 0))"

      override fun bind(statement: SupportSQLiteStatement, entity: FolderDao) {
        statement.bindLong(1, entity.videoId.toLong())
        statement.bindLong(2, entity.episodeId.toLong())
        statement.bindLong(3, entity.id.toLong())
      }
    }
  }

  public override fun getEpisodeIds(videoId: Int): List<Int> {
    val _sql: String = "SELECT episode_id FROM every_play_record WHERE video_id = ?"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, videoId.toLong())
    this.__db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(this.__db, _statement, false, null)
    try {
      // The list is presized from the cursor's row count, so no matches gives an empty list, never
      // null.
      val _result: MutableList<Int> = ArrayList<Int>(_cursor.getCount())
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

  public override fun insert(videoEveryPlayRecordEntity: FolderDao) {
    this.__db.assertNotSuspendingTransaction()
    this.__db.beginTransaction()
    try {
      // If insert throws, setTransactionSuccessful is skipped and endTransaction rolls the write
      // back.
      this.__insertAdapterOfEveryPlayRecord.insert(videoEveryPlayRecordEntity)
      this.__db.setTransactionSuccessful()
    } finally {
      this.__db.endTransaction()
    }
  }

  public override fun exists(videoId: Int, episodeId: Int): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT * FROM every_play_record WHERE video_id = ? AND episode_id = ?)"
    val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 2)
    var _argIndex: Int = 1
    _statement.bindLong(_argIndex, videoId.toLong())
    _argIndex = 2
    _statement.bindLong(_argIndex, episodeId.toLong())
    this.__db.assertNotSuspendingTransaction()
    val _cursor: Cursor = query(this.__db, _statement, false, null)
    try {
      val _result: Boolean
      // EXISTS always yields one row of 0 or 1; the else branch only guards a cursor with no row.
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

  companion object {
    /**
     * Returns Kotlin's shared read-only empty list.
     */
    public fun emptyList(): List<Int> = kotlin.collections.emptyList()
  }
}
