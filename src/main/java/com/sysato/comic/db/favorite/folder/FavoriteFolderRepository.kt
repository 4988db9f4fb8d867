/*
 * Keeps favorite folders and their content links in a local database, and works out each folder's
 * state from the favorites it holds. It uses two DAO fields from one FolderDatabase: one for
 * folder rows, and one for content rows that point to a folder by folderKey. A folder summary
 * (newest updatedAt, newest recentDate and the new flags) is rebuilt by reading the folder's
 * content ids. It then loads the matching comics, watch history, books or audio, chosen by type 1
 * to 4. Bulk deletes and key resets split lists longer than 300 into batches. Observed folders
 * become FavoriteFolderSortData by loading their items again on each emission.
 */
package com.sysato.comic.db.favorite.folder

import app.context.AppContext
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.models.FavoriteUpdateItemV2
import app.folder.Folder
import app.folder.FolderContent
import com.sysato.comic.models.NewCloudFavoriteFolderData
import app.favorites.FavoriteFolderItem
import app.favorites.FavoriteFolderSortData
import app.favorites.FolderWithContent
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import app.time.Clock
import app.favorite.WatchHistoryRepository

object FavoriteFolderRepository {
    /**
     * Both fields come from the same FolderDatabase, opened with the application context when this
     * object is first used. The code below calls folderDao for folder rows and folderContentDao
     * for content rows.
     */
    private val folderDao = FolderDatabase.getDatabase(AppContext.getApplication()).folderContentDao()
    private val folderContentDao = FolderDatabase.getDatabase(AppContext.getApplication()).folderDao()

    @JvmStatic
    fun clearAllFolderData() {
        // Both deletes run one after the other in a fire-and-forget coroutine; the caller returns
        // before either finishes, and the coroutine is not cancelled with any screen.
        GlobalScope.launch {
            deleteAllFolders()
            deleteAllContents()
        }
    }

    suspend fun deleteAllFolders() {
        folderDao.deleteAllFolders()
    }

    suspend fun deleteAllContents() {
        folderContentDao.deleteAllContents()
    }

    suspend fun insertFolder(folder: Folder) {
        folderDao.insertFolder(folder)
    }


    /**
     * Marks each folder holding any of the given ids as new and moves its updatedAt forward, in a
     * fire-and-forget coroutine that the caller does not wait for.
     */
    @JvmStatic
    fun updateFolderTimes(hasUpdateList: ArrayList<FavoriteUpdateItemV2>) {
        GlobalScope.launch {
            val updateReasultList = ArrayList<Folder>()
            getFolderKeysForIds(hasUpdateList.map { it.id }).forEach {
                val folder = folderDao.getFolderByKey(it)
                // A key with no stored folder is skipped, so it adds nothing to the result list.
                if (folder != null) {
                    // The new updatedAt is the largest of the folder's operateTime and every
                    // updated_at in hasUpdateList. For example, operateTime 100 with updates at 90
                    // and 150 gives 150, while updates at 50 and 80 keep 100.
                    var lastUpdateTime = folder.operateTime
                    hasUpdateList.forEach {
                        if (it.updated_at > lastUpdateTime) {
                            lastUpdateTime = it.updated_at
                        }
                    }
                    updateReasultList.add(folder.copy(updatedAt = lastUpdateTime, isNew = 1, isShowNew = 1))
                }
            }
            // All changed folders are written in one insertFolders call after the loop; when
            // nothing matched, an empty list is passed.
            folderDao.insertFolders(updateReasultList)
        }
    }

    // Small id lists are resolved by a direct query, larger ones are filtered from all contents
    private suspend fun getFolderKeysForIds(ids: List<Int>): List<String> {
        val chunkSize = 300
        if (ids.size <= chunkSize) {
            return folderContentDao.getFolderKeysByIds(ids)
        } else {
            // Past 300 ids, every content row is loaded and kept when its id is in ids. A
            // folderKey is returned once per matching content, so the same key can appear more
            // than once.
            val allContents = folderContentDao.getAllContents()
            return allContents.filter { ids.contains(it.id) }.map { it.folderKey }
        }
    }

    /**
     * Deletes the folder row only when no content row still carries this key, so it has to run
     * after the contents have been reset or moved away.
     */
    suspend fun removeFolderIfEmpty(folderkey: String) {
        val folders = folderContentDao.getContentsByFolderKey(folderkey)
        if (folders.isEmpty()) {
            folderDao.deleteFolderByKey(folderkey)
        }
    }

    // Lists larger than the chunk size are written in parts of 300 items
    suspend fun deleteStaleFoldersInChunks(updateContentList: List<String>, time: Long) {
        var index = 0
        var toIndex: Int
        val chunkSize = 300
        if (updateContentList.size <= chunkSize) {
            folderDao.deleteStaleFoldersExcept(updateContentList, time)
            return
        }
        // Past 300, the stored folders not listed and older than time are found here
        // (getFoldersModifiedAfter(Long.MIN_VALUE) gives every folder) and deleted by key.
        val keepKeys = updateContentList.toHashSet()
        val staleKeys = folderDao.getFoldersModifiedAfter(Long.MIN_VALUE)
            .filter { it.operateTime < time && it.key !in keepKeys }.map { it.key }
        while (index < staleKeys.size) {
            // The last batch is cut at the list end. For example, 650 stale keys are deleted as 0
            // to 300, 300 to 600 and 600 to 650.
            toIndex = (index + chunkSize).takeIf { it <= staleKeys.size } ?: staleKeys.size
            val tempList = staleKeys.subList(index, toIndex)
            folderDao.deleteFolders(tempList)
            index = toIndex
        }
    }

    /**
     * Rebuilds a folder's summary from the favorites it holds and saves it with updateFolder. An
     * unknown key changes nothing.
     */
    suspend fun refreshFolder(folderKey: String) {
        val folder = folderDao.getFolderByKey(folderKey)
        if (folder != null) {
            // All four values start at zero, so an empty folder, or one whose type is outside 1 to
            // 4, is saved with updatedAt 0, recentDate 0 and both new flags cleared.
            var lastUpdate = 0L
            var lastRecent = 0L
            var simpleUpdate = 0
            var showNewFlag = 0
            when (folder.type) {
                // Each branch keeps the maximum updatedAt and recentDate, and sets both flags if
                // any item is new. For example, two comics with updatedAt 5 and 9, where only the
                // second has isNew 1, give updatedAt 9, isNew 1 and isShowNew 1.
                1 -> FavoriteComicRepository.getComicsIn(findContentsByKey(folderKey).map { it.id }).forEach {
                    if (it.isNew == 1) {
                        simpleUpdate = 1
                        showNewFlag = 1
                    }
                    if (it.updatedAt > lastUpdate) {
                        lastUpdate = it.updatedAt
                    }
                    if (it.recentDate > lastRecent) {
                        lastRecent = it.recentDate
                    }
                }
                2 -> WatchHistoryRepository.findByIds(findContentsByKey(folderKey).map { it.id }).forEach {
                    if (it.isNew == 1) {
                        simpleUpdate = 1
                        showNewFlag = 1
                    }
                    if (it.updatedAt > lastUpdate) {
                        lastUpdate = it.updatedAt
                    }
                    if (it.recentDate > lastRecent) {
                        lastRecent = it.recentDate
                    }
                }
                3 -> FavoriteBookRepository2.getBooksByIds(findContentsByKey(folderKey).map { it.id }).forEach {
                    if (it.isNew == 1) {
                        simpleUpdate = 1
                        showNewFlag = 1
                    }
                    if (it.updatedAt > lastUpdate) {
                        lastUpdate = it.updatedAt
                    }
                    if (it.recentDate > lastRecent) {
                        lastRecent = it.recentDate
                    }
                }
                4 -> FavoriteAudioDao.getAudioFavorites(findContentsByKey(folderKey).map { it.id }).forEach {
                    if (it.isNew == 1) {
                        simpleUpdate = 1
                        showNewFlag = 1
                    }
                    if (it.updatedAt > lastUpdate) {
                        lastUpdate = it.updatedAt
                    }
                    if (it.recentDate > lastRecent) {
                        lastRecent = it.recentDate
                    }
                }
            }
            folderDao.updateFolder(folder.copy(updatedAt = lastUpdate, recentDate = lastRecent, isNew = simpleUpdate, isShowNew = showNewFlag))
        }
    }

    fun observeFoldersByType(type: Int) = folderContentDao.observeContentIdsByType(type)

    suspend fun getFoldersModifiedAfter(operateTime: Long) = folderDao.getFoldersModifiedAfter(operateTime)

    suspend fun getContent(id: Int) = folderContentDao.getContentById(id)

    suspend fun getContentsModifiedAfter(operateTime: Long) = folderContentDao.getContentsModifiedAfter(operateTime)
    suspend fun findContentsByKey(foldKey: String) = folderContentDao.getContentsByFolderKey(foldKey)
    suspend fun updateFolder(folder: Folder) {
        folderDao.updateFolder(folder)
    }
    suspend fun saveFolders(folders: List<FolderContent>) {
        folderContentDao.insertAllContents(folders)
    }
    suspend fun saveContent(folderContent: FolderContent) {
        folderContentDao.insertContent(folderContent)
    }
    suspend fun updateFolders(folders: List<NewCloudFavoriteFolderData>) {
        folderDao.updateFolders(folders)
    }
    suspend fun refreshContents(folderContentIdsList: List<FolderContent>, deleteTime: Long) {
        folderContentDao.refreshContents(folderContentIdsList, deleteTime)
    }

    /**
     * Each batch first resets the folder keys of the contents under those folders, then deletes
     * the folder rows. Clock.now() is read again for every batch.
     */
    suspend fun removeFoldersInChunks(reFolders: List<String>) {
        val chunkSize = 300
        if (reFolders.size <= chunkSize) {
            folderContentDao.resetFolderKeysByKeys(reFolders, Clock.now())
            folderDao.deleteFolders(reFolders)
            return
        }
        var index = 0
        var toIndex: Int
        while (index < reFolders.size) {
            // The same 300-item split as deleteStaleFoldersInChunks. For example, 301 folders become
            // one batch of 300 and one of 1.
            toIndex = (index + chunkSize).takeIf { it <= reFolders.size } ?: reFolders.size
            val foldersPart = reFolders.subList(index, toIndex)
            folderContentDao.resetFolderKeysByKeys(foldersPart, Clock.now())
            folderDao.deleteFolders(foldersPart)
            index = toIndex
        }
    }

    suspend fun resetFolderKey(id: Int) {
        folderContentDao.resetFolderKeyById(id, Clock.now())
    }

    /**
     * Ids are reset with the same 300-item split. For example, 700 ids go out as batches of 300,
     * 300 and 100, each stamped with its own Clock.now().
     */
    suspend fun resetFolderKeysInChunks(contents: List<Int>) {
        val num = 300
        if (contents.size <= num) {
            folderContentDao.resetFolderKeysByIds(contents, Clock.now())
            return
        }
        var from = 0
        var to: Int
        while (from < contents.size) {
            to = if (from + num > contents.size) {
                contents.size
            } else {
                from + num
            }
            val folderContentSub = contents.subList(from, to)
            folderContentDao.resetFolderKeysByIds(folderContentSub, Clock.now())
            from = to
        }
    }

    @JvmStatic
    fun removeFromFolder(contentId: Int) {
        // Runs detached from the caller. A content id with no stored row ends the coroutine
        // without any change.
        GlobalScope.launch {
            val content = getContent(contentId) ?: return@launch
            // The folder key is reset before the folder check runs on the key read above.
            resetFolderKey(contentId)
            // The folder is deleted here only if this content was its last member.
            removeFolderIfEmpty(content.folderKey)
        }
    }

    /**
     * Every folder in this stream is filled with comics, whatever its type, because mapComicList
     * always reads from FavoriteComicRepository. excludeFolderKey is only passed on to the DAO
     * query.
     */
    fun observeFolderWithItems(type: Int, excludeFolderKey: String): Flow<List<FavoriteFolderSortData>> =
            folderDao.observeFolderContents(type, excludeFolderKey).mapComicList()

    fun observeFolderList(key: String): Flow<FavoriteFolderSortData?> =
            folderDao.observeFolderByKey(key).mapFolderList()

    fun observeFilteredFolder(folderId: Int) = folderDao.observeFoldersByType(folderId).mapFilteredList(folderId)

    private fun Flow<FolderWithContent?>.mapFolderList(): Flow<FavoriteFolderSortData?> = map { it ->
        return@map if (it == null) {
            null
        } else {
            val folder = it.folder
            val ids = it.folderContent.map { content -> content.id }
            // The item kind follows the folder's own type. A type outside 1 to 4 throws inside
            // map, which ends the flow with that exception for whoever collects it.
            val items = when (folder.type) {
                1 -> FavoriteComicRepository.getComicsIn(ids).map { comic -> comic.toModel() }
                2 -> WatchHistoryRepository.findByIds(ids).map { history -> history.toDisplayItem() }
                3 -> FavoriteBookRepository2.getBooksByIds(ids).map { book -> book.toModel() }
                4 -> FavoriteAudioDao.getAudioFavorites(ids).map { audio -> audio.toDomain() }
                else -> throw IllegalArgumentException("up supported type: ${folder.type}")
            }
            FavoriteFolderSortData(
                    folder.isNew,
                    folder.operateTime,
                    folder.recentDate,
                    FavoriteFolderItem(folder, items)
            )
        }
    }

    /**
     * Items load inside map, so each database emission runs one getComicsIn call per folder in the
     * list.
     */
    private fun Flow<List<FolderWithContent>>.mapComicList(): Flow<List<FavoriteFolderSortData>> = map { folderList ->
        folderList.map { folderContents ->
            val folder = folderContents.folder
            val comics =
                FavoriteComicRepository.getComicsIn(folderContents.folderContent.map { it.id }).map { it.toModel() }
            FavoriteFolderSortData(
                    folder.isNew,
                    folder.operateTime,
                    folder.recentDate,
                    FavoriteFolderItem(folder, comics)
            )
        }
    }

    /**
     * The item kind for every folder here comes from folderId, not from each folder's own type.
     */
    private fun Flow<List<FolderWithContent>>.mapFilteredList(folderId: Int): Flow<List<FavoriteFolderSortData>> =
            map { list ->
                list.map { wrapper ->
                    val folder = wrapper.folder
                    val ids = wrapper.folderContent.map { it.id }
                    val items = mapItems(folderId, ids, folder.type)
                    FavoriteFolderSortData(folder.isNew, folder.operateTime, folder.recentDate, FavoriteFolderItem(folder, items))
                }
            }

    // The content kind is chosen by the requested type; the error reports the folder's own type
    private suspend fun mapItems(folderId: Int, ids: List<Int>, contentType: Int) = when (folderId) {
        // For example, folderId 2 loads watch history for every listed folder. Any folderId
        // outside 1 to 4 throws on the first folder, and the message shows that folder's type.
        1 -> FavoriteComicRepository.getComicsIn(ids).map { it.toModel() }
        2 -> WatchHistoryRepository.findByIds(ids).map { it.toDisplayItem() }
        3 -> FavoriteBookRepository2.getBooksByIds(ids).map { it.toModel() }
        4 -> FavoriteAudioDao.getAudioFavorites(ids).map { it.toDomain() }
        else -> throw IllegalArgumentException("up supported type: $contentType")
    }
}
