/*
 * Singleton front to HistoryDao that converts between VideoHistoryEntity rows and the app's
 * ComicDetail, HistoryRecord and PlayRecord models. Every call runs synchronously on the DAO, so
 * callers choose the thread. Episode indexes are stored zero-based: insertAll subtracts one from
 * incoming HistoryRecord indexes, and VideoHistoryEntity adds it back when reading.
 */
package app.videohistory

import app.context.AppContext
import app.data.model.PlayRecord
import app.home.model.HistoryRecord
import com.sysato.comic.db.video.VideoDatabase
import com.sysato.comic.models.ComicDetailResult.ComicDetail
import com.bravovio.comic.base.res.R

/**
 * 视频浏览记录本地数据访问类。
 */
object HistoryRepository {
    /**
     * The DAO is resolved during object initialisation, so the first call into HistoryRepository
     * also opens the database.
     */
    private val dao: HistoryDao = VideoDatabase.getInstance(
        AppContext.getApplication()
    ).getEveryPlayRecordDao()

    /**
     * 保存章节观看记录。
     */
    fun saveHistory(
        status: Int,
        author: String,
        episode: Int,
        imageUrl: String,
        name: String,
        episodeTitle: String,
        position: Int,
        pathIndex: Int,
        pathPosition: Int,
        cartoonId: Int,
        episodeId: Int,
        episodeLogId: Int,
        episodeCount: Int,
    ) {
        // Arguments map onto the entity constructor by position, so their order decides which
        // column each value lands in. The row is always stored as normal with the current time,
        // which also restores a soft-deleted comic.
        val history = VideoHistoryEntity(
            cartoonId,
            episodeId,
            episodeLogId,
            imageUrl,
            name,
            author,
            episode,
            episodeTitle,
            status,
            position.toLong(),
            pathIndex.toLong(),
            pathPosition.toLong(),
            System.currentTimeMillis(),
            episodeCount,
            VideoHistoryEntity.HISTORY_STATUS_NORMAL
        )
        dao.save(history)
    }

    @JvmStatic
    fun clearAll() {
        dao.clearAll()
    }

    /**
     * 删除历史记录。
     */
    @JvmStatic
    fun deleteAll(deleteList: ArrayList<Int>) {
        dao.deleteAll(deleteList)
    }

    @JvmStatic
    fun deleteInBatches(deleteList: ArrayList<Int>) {
        // Ids go to the IN clause in slices of at most 300. For 650 ids the slices are 0–300,
        // 300–600 and 600–650, while 300 or fewer, even none, go in a single call.
        if (deleteList.size > 300) {
            var i = 0;
            while (i < deleteList.size) {
                val chunk = deleteList.subList(
                    i,
                    (i + 300).coerceAtMost(deleteList.size)
                )
                dao.deleteBatch(chunk)
                i += 300
            }
        } else {
            dao.deleteBatch(deleteList)
        }
    }

    /**
     * 获取历史记录数据。
     */
    @JvmStatic
    fun getAllHistory(): ArrayList<ComicDetail> {
        // Only normal rows arrive here, newest play first, and that order is kept. The 10 is only
        // the starting capacity.
        val listAll = dao.getAll()
        val list = ArrayList<ComicDetail>(10)
        listAll.forEach {
            list.add(it.toComicModel())
        }
        return list
    }

    /**
     * 获取某部作品下全部历史阅读记录。
     */
    @JvmStatic
    fun getHistoryByComic(comicId: Long): ArrayList<HistoryRecord> {
        val listAll = dao.getAllByComic(comicId)
        val list = ArrayList<HistoryRecord>(10)
        listAll.forEach {
            list.add(it.toHistoryRecord())
        }
        return list
    }

    /**
     * 获取某部作品下近期阅读记录列表
     */
    @JvmStatic
    fun getRecentHistory(comicId: Long, limit: Int): ArrayList<HistoryRecord> {
        val listAll = dao.getRecent(comicId, limit)
        val list = ArrayList<HistoryRecord>(10)
        listAll.forEach {
            list.add(it.toHistoryRecord())
        }
        return list
    }

    /**
     * 获取某部作品下阅读记录总数
     */
    @JvmStatic
    fun countByComic(comicId: Long): Int {
        return dao.countByComic(comicId)
    }

    @JvmStatic
    fun getLatestHistory(): ComicDetail? {
        return dao.getLatest()?.toComicModel()
    }

    /**
     * A negative episode id falls back to findByComicId, which ignores historyStatus and can
     * return a soft-deleted row. Otherwise the row must match the episode and be normal.
     */
    fun findHistory(comicId: Int, videoEpisodeId: Int = -1): PlayRecord? {
        return if (videoEpisodeId < 0) {
            dao.findByComicId(comicId)?.toVideoModel()
        } else {
            dao.findByComicAndEpisode(comicId, videoEpisodeId)?.toVideoModel()
        }
    }

    @JvmStatic
    fun insertAll(items: ArrayList<HistoryRecord>) {
        val list = ArrayList<VideoHistoryEntity>(items.size)
        items.forEach {
            val history = it.toVideoHistory()
            // Stored indexes are zero-based, so an episodeIndex of 3 becomes 2 in both episode
            // columns, while the title resource still gets the one-based 3.
            val entity = VideoHistoryEntity(
                history.cartoonId,
                history.episodeIndex - 1,
                history.episodeCount,
                history.imageUrl,
                history.name,
                history.author,
                history.episodeIndex - 1,
                AppContext.getApplication().getString(R.string.video_episode_title, history.episodeIndex.toString()),
                history.status,
                history.position,
                history.pathIndex,
                history.pathPosition,
                history.operatingTime,
                history.episodeId,
                history.historyStatus,
            )
            list.add(entity)
        }
        // IGNORE keeps any comic already in the table, so imported rows never overwrite existing
        // local entries.
        dao.insertAll(list)
    }

    fun updateProgress(comicId: Int, videoEpisodeId: Int, newPosition: Int) {
        // findByEpisodeId does not check historyStatus, and lastPlayDate is left unchanged, so
        // this update does not move the entry in newest-first lists. With no matching row, nothing
        // is written.
        dao.findByEpisodeId(comicId, videoEpisodeId)?.run {
            lastSubPosition = newPosition.toLong()
            dao.save(this)
        }
    }
}
