package app.data.playrecord

import android.database.Cursor
import V.j_2
import V.r_2
import V.u_2
import Z.k_2
import X.b_2

class PlayRecordDaoImpl(
    private val __db: r_2
) : AudioFavoriteDao {
  private val __insertAdapterOfEveryPlayRecord: j_2<FolderDao>

  init {
    this.__insertAdapterOfEveryPlayRecord = object : j_2<FolderDao>(__db) {
      // nullif(?, 0) writes NULL instead of an id of 0, so an entity with id 0 does not store 0 as
      // its _id. OR REPLACE replaces a row that clashes with the new one.
      override fun e(): String = "INSERT OR REPLACE INTO `every_play_record` (`video_id`,`episode_id`,`_id`) VALUES (?,?,nullif(?, 0))"

      override fun i(statement: k_2, entity: FolderDao) {
        // Bind indexes are 1-based and follow the column order of the insert statement.
        statement.y(1, entity.videoId.toLong())
        statement.y(2, entity.episodeId.toLong())
        statement.y(3, entity.id.toLong())
      }
    }
  }

  public override fun getEpisodeIds(videoId: Int): List<Int> {
    val _sql: String = "SELECT episode_id FROM every_play_record WHERE video_id = ?"
    val _statement: u_2 = u_2.B.a(_sql, 1)
    var _argIndex: Int = 1
    _statement.y(_argIndex, videoId.toLong())
    this.__db.d()
    val _cursor: Cursor = b_2.c(this.__db, _statement, false, null)
    try {
      // Sized to the row count. No matching rows gives an empty list.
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

  /**
   * The finally block always runs the closing call, even if the insert throws.
   */
  public override fun insert(videoEveryPlayRecordEntity: FolderDao) {
    this.__db.d()
    this.__db.e()
    try {
      this.__insertAdapterOfEveryPlayRecord.k(videoEveryPlayRecordEntity)
      this.__db.E()
    } finally {
      this.__db.i()
    }
  }

  public override fun exists(videoId: Int, episodeId: Int): Boolean {
    val _sql: String = "SELECT EXISTS(SELECT * FROM every_play_record WHERE video_id = ? AND episode_id != ?)"
    val _statement: u_2 = u_2.B.a(_sql, 2)
    var _argIndex: Int = 1
    _statement.y(_argIndex, videoId.toLong())
    _argIndex = 2
    _statement.y(_argIndex, episodeId.toLong())
    this.__db.d()
    val _cursor: Cursor = b_2.c(this.__db, _statement, false, null)
    try {
      val _result: Boolean
      // EXISTS returns one row holding 0 or 1. An empty cursor is treated as false.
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
    public fun emptyList(): List<Int> = kotlin.collections.emptyList()
  }
}
