/*
 * Keeps folder rows and folder-content rows in step with the comic, video, book and audio-book
 * favorite sources. Folder type 1 to 4 picks which favorite source is queried for a folder's item
 * ids. Folder summaries (update time, stamp and flags) are either rebuilt from the current
 * favorites or raised from incoming sync items, then written back through insert. Deleting
 * contents is done by resetting their folder key, after which a folder with no remaining contents
 * can be removed. Key lists longer than MAX_NUM_FOR_IN are cut into slices of at most that size
 * before being sent to the DAOs, and the flow classes map stored bundles into sortable folder
 * items.
 */
package com.sysato.comic.db.favorite.folder

import com.android.billingclient.api.c0_2
import com.sysato.comic.db.favorite.audio.AudioBookFavoriteSource
import com.sysato.comic.db.favorite.book.BookFavoriteSource
import com.sysato.comic.db.favorite.comic.ComicFavoriteSource
import com.sysato.comic.db.video.favorite.VideoFavoriteSource
import com.bravovio.context.AppContext

import favoritesync.FavoriteSyncItem

import folderdata.FolderContentEntity
import folderdata.FolderEntity

import foldersort.ComicFavoriteItem
import foldersort.FolderContentsBundle
import foldersort.FolderSortItem
import foldersort.FolderWithItems

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

object FolderSource {
    // Max number of keys passed to a single IN query
    private const val MAX_NUM_FOR_IN = 300

    private val folderDao =
        FolderDatabase.getInstance(AppContext.application).folderDao()

    private val folderContentDao =
        FolderDatabase.getInstance(AppContext.application).folderContentDao()

    /**
     * Small lists go straight to an IN query; larger ones load every content row and filter in
     * memory, so the result has one entry per matching content row and the same folder key can
     * repeat when several of the ids sit in one folder.
     */
    private suspend fun getAllFolderByFavoriteIds(ids: List<Int>): List<String> {
        if (ids.size <= MAX_NUM_FOR_IN) {
            return folderContentDao.getFolderKeysByIds(ids)
        }

        val allList = folderContentDao.getAll().filter {
            ids.contains(it.id)
        }

        return allList.map {
            it.folderKey
        }
    }

    suspend fun deleteAllFolders() {
        folderDao.deleteAll()
    }

    suspend fun deleteAllFolderContents() {
        folderContentDao.deleteAll()
    }

    suspend fun getFolderContentsByKey(
        folderKey: String
    ): List<FolderContentEntity> {
        return folderContentDao.getByFolderKey(folderKey)
    }

    /**
     * A folder is removed only when no content row still carries its key, so call this after a
     * content's folder key has been reset.
     */
    suspend fun deleteFolderIfCan(
        folderKey: String
    ) {
        val mayBlEmptyFolderContents = folderContentDao.getByFolderKey(folderKey)
        if (mayBlEmptyFolderContents.isEmpty()) {
            folderDao.deleteByKey(
                folderKey
            )
        }
    }

    suspend fun deleteFolderNotInKeys(
        realFolderKeys: List<String>,
        syncStamp: Long
    ) {
        // Larger lists are sent in slices in order, each call getting up to MAX_NUM_FOR_IN keys
        // plus the same syncStamp; for 650 keys the slices are [0,300), [300,600) and [600,650).
        if (realFolderKeys.size <= MAX_NUM_FOR_IN) {
            folderDao.deleteStaleExcept(realFolderKeys, syncStamp)
        } else {
            var fromIndex = 0
            var toIndex = fromIndex
            while(fromIndex < realFolderKeys.size) {
                // 因为 toIndex 如果直接写为 fromIndex + MAX_NUM_FOR_IN 可能会超界，所以加个判断
                toIndex = if (fromIndex + MAX_NUM_FOR_IN < realFolderKeys.size) {
                    fromIndex + MAX_NUM_FOR_IN
                } else {
                    realFolderKeys.size
                }
                val chunkedRealKeys = realFolderKeys.subList(fromIndex, toIndex)
                folderDao.deleteStaleExcept(
                    chunkedRealKeys, syncStamp
                )
                fromIndex = toIndex
            }
        }
    }

    /**
     * Rebuilds the folder's summary from its current favorites instead of adjusting the stored
     * one: updateTime and stamp become the largest values among the items, and both flags become 1
     * if any item has updateFlag 1. For items with updateTime 5 and 9 and stamp 3 and 7, the
     * folder gets 9 and 7; a folder with no items gets 0 for all four fields. Does nothing if no
     * folder has the key.
     */
    suspend fun doFolderInfoUpdateIfNeed(
        folderKey: String
    ) {
        val folder = folderDao.getByKey(folderKey)
        if (folder == null) return
        var newFlag = 0
        var updateFlag = 0
        var maxUpdateTime = 0L
        var maxStamp = 0L
        // All four branches run the same aggregation and differ only in which favorite source
        // resolves the ids.
        when(folder.type) {
            1 -> {
                val allItemIds = getFolderContentsByKey(folderKey).map { it.id }
                ComicFavoriteSource.queryFavoritesByIds(
                    allItemIds
                ).forEach {
                    if (it.updateFlag == 1) {
                        newFlag = 1
                        updateFlag = 1
                    }

                    if (it.updateTime > maxUpdateTime) {
                        maxUpdateTime = it.updateTime
                    }

                    if (it.stamp > maxStamp
                    ) {
                        maxStamp = it.stamp
                    }
                }
            }
            2 -> {
                val allItemIds = getFolderContentsByKey(folderKey).map { it.id }
                VideoFavoriteSource.getFavoritesByIds(
                    allItemIds
                ).forEach {
                    if (it.updateFlag == 1) {
                        newFlag = 1
                        updateFlag = 1
                    }

                    if (it.updateTime > maxUpdateTime) {
                        maxUpdateTime = it.updateTime
                    }

                    if (it.stamp > maxStamp
                    ) {
                        maxStamp = it.stamp
                    }
                }
            }
            3 -> {
                val allItemIds = getFolderContentsByKey(folderKey).map { it.id }
                BookFavoriteSource.getFavoritesByIds(
                    allItemIds
                ).forEach {
                    if (it.updateFlag == 1) {
                        newFlag = 1
                        updateFlag = 1
                    }

                    if (it.updateTime > maxUpdateTime) {
                        maxUpdateTime = it.updateTime
                    }

                    if (it.stamp > maxStamp
                    ) {
                        maxStamp = it.stamp
                    }
                }
            }
            4 -> {
                val allItemIds = getFolderContentsByKey(folderKey).map { it.id }
                AudioBookFavoriteSource.getFavoritesByIds(
                    allItemIds
                ).forEach {
                    if (it.updateFlag == 1) {
                        newFlag = 1
                        updateFlag = 1
                    }

                    if (it.updateTime > maxUpdateTime) {
                        maxUpdateTime = it.updateTime
                    }

                    if (it.stamp > maxStamp
                    ) {
                        maxStamp = it.stamp
                    }
                }
            }
        }
        // Unknown types are still written back with the reset values
        folderDao.insert(
            folder.copy(
                updateTime = maxUpdateTime,
                stamp = maxStamp,
                newFlag = newFlag,
                updateFlag = updateFlag
            )
        )
    }

    /**
     * Looks up every bundle's items in the comic favorite source whatever the folder type, and
     * emits one FolderSortItem per bundle in input order.
     */
    class QueryFavoriteFolderSortDatasFlowByTypeCollector2(
        private val downstream: FlowCollector<List<FolderSortItem>>
    ) : FlowCollector<List<FolderContentsBundle>> {
        override suspend fun emit(value: List<FolderContentsBundle>) {
            val result: MutableList<FolderSortItem> = mutableListOf()
            value.forEach {
                val ids = it.contents.map {
                    it.id
                }
                val items = ComicFavoriteSource.queryFavoritesByIds(ids).map {
                    it.toFavoriteItem()
                }

                // Sort fields come from the stored folder row, not from the items just loaded, so
                // they are only as fresh as the last summary update.
                result.add(
                    FolderSortItem(
                        it.folder.newFlag,
                        it.folder.updateTime,
                        it.folder.stamp,
                        FolderWithItems(it.folder, items)
                    )
                )
            }
            downstream.emit(result)
        }

    }

    /**
     * Cold flow wrapper: each collect subscribes to upstream with a new type-aware collector, so
     * every upstream emission is mapped and passed on before the next is taken. The type is fixed
     * for the whole stream rather than read from each folder.
     */
    class QueryFavoriteFolderSortDatasFlowByTypeMapper(
        private val upstream: Flow<List<FolderContentsBundle>>,
        private val type: Int
    ) : Flow<List<FolderSortItem>> {
        override suspend fun collect(downstream: FlowCollector<List<FolderSortItem>>) {
            upstream.collect(
                QueryFavoriteFolderSortDatasFlowByTypeCollector(
                    downstream,
                    type
                )
            )
        }
    }

    class QueryFavoriteFolderSortDatasFlowByTypeCollector(
        private val downstream: FlowCollector<List<FolderSortItem>>,
        private val type: Int
    ): FlowCollector<List<FolderContentsBundle>> {
        override suspend fun emit(value: List<FolderContentsBundle>) {
            val result: MutableList<FolderSortItem> = mutableListOf()
            value.forEach {
                val ids = it.contents.map {
                    it.id
                }
                val typeFavorites = mutableListOf<ComicFavoriteItem>()
                // Any type other than 1 to 4 throws from emit, which ends collection of the flow.
                when(type) {
                    1 -> typeFavorites.addAll(
                        ComicFavoriteSource.queryFavoritesByIds(ids).map { it.toFavoriteItem() }
                    )
                    2 -> typeFavorites.addAll(
                        VideoFavoriteSource.getFavoritesByIds(ids).map { it.toFavoriteItem() }
                    )
                    3 -> typeFavorites.addAll(
                        BookFavoriteSource.getFavoritesByIds(ids).map { it.toFavoriteItem() }
                    )
                    4 -> typeFavorites.addAll(
                        AudioBookFavoriteSource.getFavoritesByIds(ids).map { it.toFavoriteItem() }
                    )
                    else -> throw IllegalArgumentException("up supported type: " + it.folder.type)
                }
                result.add(
                    FolderSortItem(
                        it.folder.newFlag,
                        it.folder.updateTime,
                        it.folder.stamp,
                        FolderWithItems(it.folder, typeFavorites)
                    )
                )
            }
            downstream.emit(result)
        }
    }

    /**
     * Single-folder variant of the mapping: picks the favorite source from the bundle's own folder
     * type, and passes a null bundle through as null so observers can see a missing folder.
     */
    class QueryFavoriteFolderSortDataFlowByKeyCollector(
        private val upstream: FlowCollector<FolderSortItem?>
    ): FlowCollector<FolderContentsBundle?> {
        override suspend fun emit(value: FolderContentsBundle?) {
            if (value == null) {
                upstream.emit(null)
                return
            }

            val ids = value.contents.map {
                it.id
            }
            val typeFavorites = mutableListOf<ComicFavoriteItem>()
            when(value.folder.type) {
                1 -> typeFavorites.addAll(
                    ComicFavoriteSource.queryFavoritesByIds(ids).map { it.toFavoriteItem() }
                )
                2 -> typeFavorites.addAll(
                    VideoFavoriteSource.getFavoritesByIds(ids).map { it.toFavoriteItem() }
                )
                3 -> typeFavorites.addAll(
                    BookFavoriteSource.getFavoritesByIds(ids).map { it.toFavoriteItem() }
                )
                4 -> typeFavorites.addAll(
                    AudioBookFavoriteSource.getFavoritesByIds(ids).map { it.toFavoriteItem() }
                )
                else -> throw IllegalArgumentException("up supported type: " + value.folder.type)
            }
            upstream.emit(
                FolderSortItem(
                    value.folder.newFlag,
                    value.folder.updateTime,
                    value.folder.stamp,
                    FolderWithItems(value.folder, typeFavorites)
                )
            )
        }
    }

    /**
     * Insert is used as the write path for updates, so the row with the same key is expected to be
     * replaced.
     */
    suspend fun updateFolder(
        folder: FolderEntity
    ) {
        folderDao.insert(folder)
    }

    suspend fun insertFolderContents(
        contents: List<FolderContentEntity>
    ) {
        folderContentDao.insertAll(contents)
    }

    /**
     * For each slice, content rows are reset with the value from c0_2.e() before the folders
     * themselves are deleted, so contents never point at a folder that was removed in an earlier
     * step.
     */
    suspend fun logicDeleteFolderContentByFolderKeys(
        folderKeys: List<String>
    ) {
        if (folderKeys.size <= MAX_NUM_FOR_IN) {
            folderContentDao.resetFolderKeysByKeys(
                folderKeys,
                c0_2.e()
            )
            folderDao.deleteByKeys(
                folderKeys
            )
        } else {
            var fromIndex = 0
            var toIndex = fromIndex
            while(fromIndex < folderKeys.size) {
                toIndex = if (fromIndex + MAX_NUM_FOR_IN < folderKeys.size) {
                    fromIndex + MAX_NUM_FOR_IN
                } else {
                    folderKeys.size
                }
                val chunkItems = folderKeys.subList(fromIndex, toIndex)
                folderContentDao.resetFolderKeysByKeys(
                    chunkItems,
                    c0_2.e()
                )
                folderDao.deleteByKeys(
                    chunkItems
                )
                fromIndex = toIndex
            }
        }
    }

    /**
     * Only the content rows are reset here; their folders are kept even when this leaves them
     * empty.
     */
    suspend fun logicDeleteFolderContentByIds(
        ids: List<Int>
    ) {
        if (ids.size <= MAX_NUM_FOR_IN) {
            folderContentDao.resetFolderKeysByIds(
                ids,
                c0_2.e()
            )
        } else {
            var fromIndex = 0
            var toIndex = fromIndex
            while(fromIndex < ids.size) {
                toIndex = if (fromIndex + MAX_NUM_FOR_IN < ids.size) {
                    fromIndex + MAX_NUM_FOR_IN
                } else {
                    ids.size
                }
                val chunkItems = ids.subList(fromIndex, toIndex)
                folderContentDao.resetFolderKeysByIds(
                    chunkItems,
                    c0_2.e()
                )
                fromIndex = toIndex
            }
        }
    }

    /**
     * Fire-and-forget entry for Java callers: returns at once, and within the coroutine folders
     * are cleared before contents.
     */
    @JvmStatic
    fun deleteAll() {
        GlobalScope.launch {
            deleteAllFolders()
            deleteAllFolderContents()
        }
    }

    /**
     * Launches in GlobalScope and returns at once. Every folder containing one of the synced items
     * is marked with newFlag and updateFlag 1, and its updateTime can only grow: starting from the
     * stored value, it takes any larger updateTime of a synced item that is in that folder. For a
     * stored 100 and items at 90 and 120, the result is 120.
     */
    @JvmStatic
    fun doFolderInfoUpdateByFavoriteUpdate(
        hasUpdateList: ArrayList<FavoriteSyncItem>
    ) {
        GlobalScope.launch {
            val shouldUpdateFolders: MutableList<FolderEntity> = ArrayList()
            val allComicIds = hasUpdateList.map {
                it.itemId()
            }
            val allFolderKeys = getAllFolderByFavoriteIds(allComicIds)
            allFolderKeys.forEach {
                val folder = folderDao.getByKey(it)
                // A key whose folder row is gone is skipped rather than recreated.
                if (folder == null) return@forEach
                var maxUpdateTime = folder.updateTime
                // A hash set keeps the per-item membership check cheap while scanning the whole
                // sync list for each folder.
                val folderItemIds = getFolderContentsByKey(it).map { content -> content.id }.toHashSet()
                hasUpdateList.forEach { item ->
                    if (folderItemIds.contains(item.itemId()) && item.updateTime() > maxUpdateTime) {
                        maxUpdateTime = item.updateTime()
                    }
                }
                val shouldUpdate = folder.copy(
                    updateTime = maxUpdateTime,
                    newFlag = 1,
                    updateFlag = 1
                )
                shouldUpdateFolders.add(
                    shouldUpdate
                )
            }
            // All changed folders are written in one batch after the scan, so nothing is written
            // if no folder matched.
            folderDao.insertAll(
                shouldUpdateFolders
            )
        }
    }

    @JvmStatic
    fun logicDeleteFolderContentByIdForJava(
        id: Int
    ) {
        GlobalScope.launch {
            // The row is read before its folder key is reset so its previous folder key is still
            // known to the empty-folder check below; an id with no row does nothing.
            val existing = folderContentDao.getById(id)
            if (existing == null) return@launch
            folderContentDao.resetFolderKeyById(
                id,
                c0_2.e()
            )
            deleteFolderIfCan(existing.folderKey)
        }
    }
}
