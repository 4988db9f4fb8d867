/*
 * Implements AudioBookTaskDao over audio_book_episode_history, whose rows link an episode_id to a
 * cartoon_id. addTask writes one row through an insertion adapter prepared in init, replacing any
 * row that has the same episode_id. getTasks reads back every row for a cartoon_id into new
 * EpisodeHistory objects. Both methods block and assert that they are not called inside a
 * suspending transaction.
 */
package com.sysato.comic.db.history.audio

import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.sqlite.db.SupportSQLiteStatement
import android.database.Cursor
import audio.history.AudioBookTaskDao
import audio.history.EpisodeHistory

class EpisodeHistoryDao_Impl(private val __db: RoomDatabase) : AudioBookTaskDao {

    private val __insertAdapterOfAudioBookEpisodeHistory: EntityInsertionAdapter<EpisodeHistory>

    companion object{
        fun emptyList(): List<Class<*>> = kotlin.collections.emptyList()
    }

    /**
     * The adapter's INSERT is prepared once and reused by every addTask call. Bind positions
     * follow the column order in createQuery.
     */
    init {
        this.__insertAdapterOfAudioBookEpisodeHistory =
            object : EntityInsertionAdapter<EpisodeHistory>(__db) {
                override fun createQuery(): String {
                    return "INSERT OR REPLACE INTO `audio_book_episode_history` " +
                            "(`episode_id`,`cartoon_id`) VALUES (?,?)"
                }

                // SQLite bind indexes start at 1: episodeId fills the first placeholder and
                // cartoonId the second.
                override fun bind(statement: SupportSQLiteStatement, entity: EpisodeHistory) {
                    statement.bindLong(1, entity.episodeId.toLong())
                    statement.bindLong(2, entity.cartoonId.toLong())
                }
            }
    }

    /**
     * Returns an empty list when no row has that cartoon_id. The pooled statement and the cursor
     * are both released in finally, even if reading a column throws.
     */
    override fun getTasks(cartoonId: Int): List<EpisodeHistory> {
        val _sql: String = "SELECT * FROM audio_book_episode_history where cartoon_id = ?"
        val _statement: RoomSQLiteQuery = RoomSQLiteQuery.acquire(_sql, 1)
        var _argIndex: Int = 1
        _statement.bindLong(_argIndex, cartoonId.toLong())
        __db.assertNotSuspendingTransaction()
        val _cursor: Cursor = query(__db, _statement, false, null)
        try {
            val _cursorIndexOfEpisodeId: Int =
                getColumnIndexOrThrow(_cursor, "episode_id")
            val _cursorIndexOfCartoonId: Int =
                getColumnIndexOrThrow(_cursor, "cartoon_id")
            val _result: MutableList<EpisodeHistory> =
                ArrayList<EpisodeHistory>(_cursor.getCount())
            while (_cursor.moveToNext()) {
                val _item: EpisodeHistory
                _item = EpisodeHistory()
                _item.episodeId = _cursor.getInt(_cursorIndexOfEpisodeId)
                _item.cartoonId = _cursor.getInt(_cursorIndexOfCartoonId)
                _result.add(_item)
            }
            return _result
        } finally {
            _cursor.close()
            _statement.release()
        }
    }


    /**
     * Because the insert is INSERT OR REPLACE, adding episode 7 for cartoon 3 while a row for
     * episode 7 with cartoon 5 exists leaves one row, now with cartoon 3.
     */
    override fun addTask(history: EpisodeHistory) {
        __db.assertNotSuspendingTransaction()
        __db.beginTransaction()
        try {
            __insertAdapterOfAudioBookEpisodeHistory.insert(history)
            __db.setTransactionSuccessful()
        } finally {
            __db.endTransaction()
        }
    }
}
