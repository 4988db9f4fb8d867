/*
 * Declares the Room data access interface for locally imported books, joining the local_file, toc,
 * history and sort tables by md5. Single lookups are suspend calls, while the toc list and the two
 * recent-file lists are Flows that Room re-emits when the queried tables change. Inserts use
 * REPLACE, so a row with an existing key is overwritten. saveBookWithToc and deleteBooksByMd5s
 * each group several writes in one transaction.
 */
package com.sysato.comic.local.room.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Transaction
import localquery.LocalFileWithHistory
import localquery.TocWithPosition
import tocquery.TocWithHistory
import localentity.Book
import localentity.History
import localentity.LocalFile
import localentity.PersonCenterWatchRecentlyRepository
import kotlinx.coroutines.flow.Flow
import recentfile.RecentLocalFile
import recentsummary.RecentLocalFileSummary

/**
 * 本地文件Dao类
 */
@Dao
interface LocalDao {

    /**
     * 根据 md5 从数据库中获取 local_file，返回 [LocalFileWithHistory]
     */
    @Query("SELECT a.md5, a.file_name, a.episode_count, b.`index` AS history_index FROM local_file a LEFT JOIN history b ON a.md5 = b.md5 WHERE a.md5 =:md5")
    suspend fun findLocalFileByMd5(md5: String): LocalFileWithHistory?

    /**
     * 根据md5获取目录及阅读进度
     */
    @Query("SELECT a.md5, a.title, a.`index`, a.path, b.`index` as history_index FROM toc as a LEFT JOIN history b ON a.md5 = b.md5 WHERE a.md5 =:md5")
    fun getTocListByMd5(md5: String):Flow<List<TocWithHistory>>

    /**
     * 根据md5判断文件是否已存在
     */
    @Query("SELECT EXISTS(SELECT * FROM local_file WHERE md5 = :md5)")
    suspend fun existsByMd5(md5: String):Boolean?

    /**
     * 新增或更新本地文件
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertLocalFile(lBook: LocalFile)

    /**
     * 新增或更新本地目录列表
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertTocs(tocs: ArrayList<PersonCenterWatchRecentlyRepository>)

    /**
     * 新增或更新阅读进度
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertHistory(history: History)

    /**
     * 新增或更新书籍
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertBook(lBook: Book)

    /**
     * 根据路径前缀查找目录路径
     */
    @Query("SELECT toc.path FROM toc WHERE toc.path LIKE :pathWithoutAnchorId")
    suspend fun findTocPathsByPrefix(pathWithoutAnchorId: String): List<String>?

    /**
     * 批量删除书籍，超过300条时分批删除
     */
    @Transaction
    suspend fun deleteBooksByMd5s(md5s: List<String>) {
        // Lists of more than 300 md5s are handled in slices of at most 300, which bounds the
        // number of bound parameters in each IN (...) clause. Lists of 300 or fewer take the
        // single pass below.
        if(md5s.size > 300){
            var start = 0
            var end = 0
            while(start < md5s.size){
                // end is start + 300 while a full slice remains, and otherwise the list size. For
                // example, 650 md5s give the slices [0,300), [300,600) and [600,650).
                end = if((start + 300 - 1) < (md5s.size - 1)){
                    start + 300
                }else{
                    md5s.size
                }
                // subList returns a view over md5s, so the caller's list must not change while
                // this loop runs.
                val tempMd5s = md5s.subList(start, end)
                // Each slice is cleared from all four tables before the next slice starts. Because
                // the whole method is a @Transaction, a failure in any slice also rolls back the
                // earlier slices.
                deleteLocalFilesByMd5s(tempMd5s)
                deleteTocsByMd5s(tempMd5s)
                deleteHistoryByMd5s(tempMd5s)
                deleteSortByMd5s(tempMd5s)
                // start moves by exactly 300, so the loop stops once start reaches or passes the
                // list size.
                start += 300
            }
        }else{
            // Lists of 300 or fewer, including an empty list, go straight to each delete query.
            deleteLocalFilesByMd5s(md5s)
            deleteTocsByMd5s(md5s)
            deleteHistoryByMd5s(md5s)
            deleteSortByMd5s(md5s)
        }
    }

    /**
     * 批量删除本地文件
     */
    @Query("DELETE FROM local_file WHERE md5 IN (:deleteList)")
    suspend fun deleteLocalFilesByMd5s(deleteList: List<String>)

    /**
     * 删除目录
     */
    @Query("DELETE from toc WHERE md5 IN (:deleteList)")
    suspend fun deleteTocsByMd5s(deleteList: List<String>)

    /**
     * 删除阅读进度
     */
    @Query("DELETE FROM history WHERE md5 in (:deleteList)")
    suspend fun deleteHistoryByMd5s(deleteList: List<String>)

    /**
     * 删除排序记录
     */
    @Query("DELETE from sort WHERE md5 IN (:deleteList)")
    suspend fun deleteSortByMd5s(deleteList: List<String>)

    /**
     * 新增或更新一本书
     */
    @Transaction
    suspend fun saveBookWithToc(lBook: Book, tocs: ArrayList<PersonCenterWatchRecentlyRepository>, history: History) {
        // 新增或更新书籍
        insertBook(lBook)
        // The tocs and the history are written after the book in the same transaction, so a
        // failure in either one also undoes the book insert.
        insertTocs(tocs)
        insertHistory(history)
    }

    /**
     * 按排序时间获取本地书籍列表及阅读进度
     */
    @Query("SELECT a.md5, a.cover,a.file_name, a.episode_count, c.`index` as history_index FROM local_file a INNER JOIN sort b ON a.md5 = b.md5 LEFT JOIN history c ON a.md5 = c.md5 ORDER BY b.time DESC")
    fun getRecentLocalFilesWithHistory(): Flow<List<RecentLocalFile>>

    /**
     * 按排序时间获取本地书籍列表
     */
    @Query("SELECT a.md5, a.cover,a.file_name, a.path FROM local_file a INNER JOIN sort b ON a.md5 = b.md5 ORDER BY b.time DESC")
    fun getRecentLocalFileSummaries(): Flow<List<RecentLocalFileSummary>>

    /**
     * 根据路径获取目录
     */
    @Query("SELECT * FROM toc WHERE path = :path")
    suspend fun getTocByPath(path: String): PersonCenterWatchRecentlyRepository?

    /**
     * 根据md5和index获取目录及阅读进度
     */
    @Query("SELECT a.md5, a.title, a.`index`, a.path, b.position FROM toc a LEFT JOIN history b ON a.md5 = b.md5 AND a.`index` = b.`index` WHERE a.md5 =:md5 AND a.`index` = :index")
    suspend fun getTocWithPosition(md5 :String,index: Int): TocWithPosition?
}
