package com.sysato.comic.db.favorite.folder

import clock.Clock
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.models.NewCloudFavoriteFolderData
import app.folder.Folder
import kotlinx.coroutines.flow.Flow
import app.favorite.WatchHistoryRepository

interface FavoriteFolderDao {

    fun observeFolderById(id: Int): Flow<Folder?>

    suspend fun loadFolders(): List<Folder>

    /**
     * 插入一个收藏夹
     */
    suspend fun insertFolder(item: Folder)

    suspend fun insertFolders(items: List<Folder>)

    suspend fun deleteFolders(list: List<Folder>)

    suspend fun updateContents(folders: List<Folder>, operateTime: Long)

    suspend fun updateFolder(item: Folder)

    fun observeFolderByKey(key: String): Flow<Folder?>

    suspend fun findFolderByKey(key: String): Folder?

    suspend fun deleteFolderByKey(uuid: String)

    /**
     * 删除一个收藏夹
     */
    suspend fun deleteFolderById(id: Long)

    fun observeFolderContents(contentType: Int, uuid: String): Flow<Folder?>

    /**
     * Cloud folders are merged one at a time. An entry without a key or a name is skipped, so it
     * never reaches the local table.
     */
    suspend fun syncFolders(folders: List<NewCloudFavoriteFolderData>) {
        folders.forEach { cloud ->
            val folderId = cloud.key
            if (folderId.isNullOrEmpty()) {
                return@forEach
            }
            val name = cloud.name
            if (name.isNullOrEmpty()) {
                return@forEach
            }
            val cachedFolder = findFolderByKey(folderId)
            // A folder already cached under this key only gets its name refreshed. Its content
            // type and timestamps are kept as they are.
            if (cachedFolder != null) {
                if (cachedFolder.name != cloud.name) {
                    updateFolder(cachedFolder.copy(name = name))
                }
                return@forEach
            }

            val contentId = cloud.contentIds
            // A new folder with no content ids is not created, because there is nothing to derive
            // its content type from.
            if (contentId.isNullOrEmpty()) {
                return@forEach
            }
            // The folder's content type is taken from the first content that is found locally
            val comicFavorite = FavoriteComicRepository.findEntry(contentId[0])
            // Only contentId[0] is looked up, checking comic (1), then novel (3), video (2) and
            // audio (4). The first source that has it sets the type and supplies updatedAt,
            // recentDate and isNew.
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

            // If the first id is found in none of the four sources, no local folder is written for
            // this entry.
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
