/*
 * Declares the storage operations for favorite folders, plus a default method that merges cloud
 * folder records into local storage. Cloud records without a key or name are skipped. A folder
 * that already exists locally only has its name synced. A new folder gets a type number inferred
 * from its first content id, which is looked up in the comic, book, watch-history and audio stores
 * in that order, and it copies that entry's timestamps and flag.
 */
package com.sysato.comic.db.favorite.folder

import app.favorites.FolderWithContent
import app.time.Clock
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.models.NewCloudFavoriteFolderData
import app.folder.Folder
import kotlinx.coroutines.flow.Flow
import app.favorite.WatchHistoryRepository

interface FavoriteFolderDao {

    /**
     * 插入一个收藏夹
     */
    suspend fun insertFolder(folder: Folder)

    suspend fun updateFolder(folder: Folder)

    suspend fun getFolderByKey(key: String): Folder?

    suspend fun deleteFolderByKey(key: String)

    fun observeFolderContents(type: Int, excludeFolderKey: String): Flow<List<FolderWithContent>>

    fun observeFoldersByType(type: Int): Flow<List<FolderWithContent>>

    fun observeFolderByKey(key: String): Flow<FolderWithContent?>

    suspend fun getFoldersModifiedAfter(operateTime: Long): List<Folder>

    suspend fun deleteStaleFoldersExcept(folderKeys: List<String>, operateTime: Long)

    suspend fun deleteAllFolders()

    suspend fun insertFolders(folders: List<Folder>)

    suspend fun deleteFolders(key: List<String>)

    /**
     * A null list returns with no changes, and each record is handled on its own, so one skipped
     * record never stops the rest.
     */
    suspend fun updateFolders(folders: List<NewCloudFavoriteFolderData>?) {
        if (folders == null) return
        folders.forEach { cloud ->
            val folderId = cloud.key
            if (folderId.isNullOrEmpty()) {
                return@forEach
            }
            val name = cloud.name
            if (name.isNullOrEmpty()) {
                return@forEach
            }
            val cachedFolder = getFolderByKey(folderId)
            // For an existing folder, only the name is synced; its type, timestamps and flags stay
            // as stored, and the content ids are never read.
            if (cachedFolder != null) {
                if (cachedFolder.name != cloud.name) {
                    updateFolder(cachedFolder.copy(name = name))
                }
                return@forEach
            }

            val contentId = cloud.contentIds
            // With no content ids there is nothing to infer a type from, so an unknown folder with
            // empty contents is never written.
            if (contentId.isNullOrEmpty()) {
                return@forEach
            }
            // The folder's content type is taken from the first content that is found locally
            val comicFavorite = FavoriteComicRepository.findEntry(contentId[0])
            // A comic match gives type 1, and its isNew value fills both flag arguments of the
            // Folder.
            if (comicFavorite != null) {
                updateFolder(
                    Folder(
                        folderId,
                        name,
                        1,
                        comicFavorite.updatedAt,
                        comicFavorite.recentDate,
                        comicFavorite.isNew,
                        comicFavorite.isNew,
                        Clock.now()
                    )
                )
                return@forEach
            }

            // This is reached only when no comic entry matched. For example, with contentIds
            // ["a","b"] and "a" absent from comics but present in books, the folder gets type 3
            // and "b" is never examined.
            val novelFavorite = FavoriteBookRepository2.getBook(contentId[0])
            if (novelFavorite != null) {
                updateFolder(
                    Folder(
                        folderId,
                        name,
                        3,
                        novelFavorite.updatedAt,
                        novelFavorite.recentDate,
                        novelFavorite.isNew,
                        novelFavorite.isNew,
                        Clock.now()
                    )
                )
                return@forEach
            }

            // A watch-history match gives type 2, checked only after both the comic and book
            // lookups miss.
            val videoFavorite = WatchHistoryRepository.getEntry(contentId[0])
            if (videoFavorite != null) {
                updateFolder(
                    Folder(
                        folderId,
                        name,
                        2,
                        videoFavorite.updatedAt,
                        videoFavorite.recentDate,
                        videoFavorite.isNew,
                        videoFavorite.isNew,
                        Clock.now()
                    )
                )
                return@forEach
            }

            // An audio match gives type 4. If none of the four stores holds the first id, nothing
            // is written for this folder.
            val audioFavorite = FavoriteAudioDao.getEntry(contentId[0])
            if (audioFavorite != null) {
                updateFolder(
                    Folder(
                        folderId,
                        name,
                        4,
                        audioFavorite.updatedAt,
                        audioFavorite.recentDate,
                        audioFavorite.isNew,
                        audioFavorite.isNew,
                        Clock.now()
                    )
                )
            }
        }
    }

}
