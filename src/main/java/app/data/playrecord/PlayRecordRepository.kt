/*
 * A process-wide singleton wraps the play-record DAO taken from the VideoDatabase instance, which
 * is resolved once on first use. record checks exists before inserting, so a repeated pair is not
 * written again.
 */
package app.data.playrecord

import com.sysato.comic.db.video.VideoDatabase
import app.context.AppContext

object PlayRecordRepository {
    private val dao: AudioFavoriteDao =
        VideoDatabase.getInstance(AppContext.getApplication()).getPlayRecordDao()

    @JvmStatic
    fun record(videoId: Int, episodeId: Int) {
        if (isRecorded(videoId, episodeId)) return
        val record = FolderDao(videoId, episodeId)
        dao.insert(record)
    }

    @JvmStatic
    fun getEpisodeList(videoId: Int): ArrayList<Int> {
        // The cast holds for PlayRecordDaoImpl, which builds its result as an ArrayList.
        val list = dao.getEpisodeIds(videoId) as ArrayList<Int>
        return list
    }

    @JvmStatic
    fun isRecorded(videoId: Int, episodeId: Int): Boolean {

        return dao.exists(videoId, episodeId)
    }

}
