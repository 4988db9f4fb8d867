/*
 * Checks for and stores play records in the play_record table, keyed by video id and episode.
 * exists reads one EXISTS flag from a pooled query, and insert runs the private InsertAdapter
 * inside a transaction.
 */
package app.playrecord

import androidx.room.EntityInsertionAdapter
import androidx.room.RoomDatabase
import androidx.room.RoomSQLiteQuery
import androidx.room.util.query
import androidx.sqlite.db.SupportSQLiteStatement

class PlayRecordDao2(
    private val db: RoomDatabase
) : PlayRecordDao {

    private val inserter = InsertAdapter(db)

    override fun exists(videoId: Int, episode: Int): Boolean {
        val query = RoomSQLiteQuery.acquire(
            "SELECT EXISTS(SELECT * FROM play_record WHERE video_id = ? AND episode = ?)",
            2
        )
        query.bindLong(1, videoId.toLong())
        query.bindLong(2, episode.toLong())
        db.assertNotSuspendingTransaction()
        val cursor = query(db, query, false, null)
        try {
            // EXISTS returns exactly one row holding 1 or 0, so a non-zero first column means a
            // match. An empty cursor falls back to false.
            val result = if (cursor.moveToFirst()) 0 != cursor.getInt(0) else false
            return result
        } finally {
            // The cursor is closed and the query is released back to Room's pool even if reading
            // the result throws.
            cursor.close()
            query.release()
        }
    }


    override fun insert(videoPlayRecordEntity: VideoPlayRecordEntity) {
        db.assertNotSuspendingTransaction()
        db.beginTransaction()
        try {
            inserter.insert(videoPlayRecordEntity)
            // If this call is skipped, endTransaction rolls the insert back.
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }

    companion object {
        fun getAll() = emptyList<VideoPlayRecordEntity>()
    }


    private class InsertAdapter(
        db: RoomDatabase
    ) : EntityInsertionAdapter<VideoPlayRecordEntity>(db) {

        override fun createQuery(): String {
            // nullif binds NULL for _id when reserved is 0. OR REPLACE replaces a row that
            // conflicts on a constraint instead of failing.
            return "INSERT OR REPLACE INTO `play_record` (`video_id`,`episode`,`_id`) VALUES (?,?,nullif(?, 0))"
        }

        override fun bind(statement: SupportSQLiteStatement, value: VideoPlayRecordEntity) {
            bindEntity(statement, value)
        }

        protected fun bindEntity(statement: SupportSQLiteStatement, entity: VideoPlayRecordEntity) {
            statement.bindLong(1, entity.videoId.toLong())
            statement.bindLong(2, entity.episode.toLong())
            statement.bindLong(3, entity.reserved.toLong())
        }
    }
}
