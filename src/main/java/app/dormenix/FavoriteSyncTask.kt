/*
 * Runs a two-way sync of local favorites, folder lists and watch history with a remote service on
 * one shared background job. requestSync starts startSyncJob, which reads local changes newer than
 * the saved sync timestamp, deflates them as JSON and posts them. On success it replaces local
 * data with the server's list, then fetches details batch by batch. The object keeps mutable
 * flags, the running Job and one callback, which the job invokes on the main thread before it
 * clears syncJob and sends a broadcast.
 */
package app.dormenix

import android.content.Intent
import android.text.TextUtils
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import app.api2.FavoriteApi
import app.auth.AppConfig
import app.context.AppContext
import app.favorite.WatchHistoryRepository
import app.folder.FolderContent
import app.home.model.BookRef
import app.storage.DeflateUtils
import app.time.Clock
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import com.sysato.comic.models.NewCloudFavoriteResult
import com.sysato.comic.models.NewGetFavoriteDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONException

object FavoriteSyncTask {
    private val api = FavoriteApi.createService6()
    /**
     * While false, requestSync does nothing; setAutoSyncAllowed(false) also cancels a running job.
     */
    private var autoSyncAllowed = true
    /**
     * Set by markPendingSync and resetSyncState, and cleared only after a sync the server reports
     * as successful.
     */
    private var pendingSync = true
    /**
     * Stored and reported through isSyncEnabled; the sync job itself does not read it.
     */
    private var syncEnabled = true
    /**
     * One slot shared by all requests: each requestSync that passes the auto-sync check overwrites
     * it, and the running job invokes whatever value it holds when that job finishes.
     */
    private var callback: (() -> Unit)? = null
    /**
     * Non-null while a job runs; every exit path of the job sets it back to null on the main
     * thread, which lets the next requestSync start again.
     */
    private var syncJob: Job? = null

    /**
     * Splits a server favorites string into four lists by sidtype, keeping each entry's order
     * within its list.
     */
    class ParsedFavoriteData() {
        val comicItems: ArrayList<BookRef>
        val novelItems: ArrayList<BookRef>
        val bookItems: ArrayList<BookRef>
        val audioItems: ArrayList<BookRef>

        init {
            this.comicItems = ArrayList<BookRef>()
            this.novelItems = ArrayList<BookRef>()
            this.bookItems = ArrayList<BookRef>()
            this.audioItems = ArrayList<BookRef>()
        }

        /**
         * Parses at construction, so new ParsedFavoriteData(str) is ready to read at once.
         */
        constructor(dataStr: String) : this() {
            parseFavoriteData(dataStr)
        }

        // Entries are comma separated, each in the form "sid:sidtype:time".
        fun parseFavoriteData(dataStr: String) {
            if (TextUtils.isEmpty(dataStr)) {
                return
            }
            // For "5:2:100,7:4:200", novelItems receives BookRef(5, 2, 100) and audioItems
            // receives BookRef(7, 4, 200).
            val entries = dataStr.split(",")
            for (entry in entries) {
                val parts = entry.split(":")
                // Entries that do not split into exactly three parts are skipped, and a sidtype
                // outside 1 to 4 is dropped. A non-numeric part makes toInt or toLong throw
                // instead.
                if (parts.size == 3) {
                    val sid: Int = parts.get(0).toInt()
                    val sidtype: Int = parts.get(1).toInt()
                    val time: Long = parts.get(2).toLong()
                    when (sidtype) {
                        1 -> {
                            this.comicItems.add(BookRef(sid, sidtype, time))
                        }

                        2 -> {
                            this.novelItems.add(BookRef(sid, sidtype, time))
                        }

                        3 -> {
                            this.bookItems.add(BookRef(sid, sidtype, time))
                        }

                        4 -> {
                            this.audioItems.add(BookRef(sid, sidtype, time))
                        }
                    }
                }
            }
        }
    }

    /**
     * Launches in GlobalScope on Dispatchers.IO, so the job is not tied to any screen, and it
     * stops only through cancelSyncJob.
     */
    private fun startSyncJob(
        full: Boolean
    ): Job {
        return GlobalScope.launch(Dispatchers.IO) {
            val timestamp = FavoriteManager.getSyncTimestamp()
            // Taken before the local data is read and one second back, so edits made during the
            // run, even in the same second, are newer than the saved sync time and get sent next run.
            val syncStart = Clock.now() / 1000 - 1
            // The four exports are appended back to back; nothing is added between them.
            val payload = StringBuilder()
            payload.append(
                FavoriteComicRepository.exportRecords(timestamp)
            )
            payload.append(
                FavoriteBookRepository2.countBooksBackup(timestamp)
            )
            payload.append(
                FavoriteAudioDao.exportRecords(timestamp)
            )
            payload.append(
                WatchHistoryRepository.serialize(timestamp)
            )
            val content = payload.toString()
            // folders holds folder contents and dbs holds folder records, each changed after the
            // saved timestamp.
            val folders = FavoriteFolderRepository.getContentsModifiedAfter(timestamp)
            val dbs = FavoriteFolderRepository.getFoldersModifiedAfter(timestamp)
            // Taken after the local data is read, and used to stamp the merged result.
            // In seconds, the unit of the favorites' recent_date.
            val now = Clock.now() / 1000
            val json = JsonObject()
            try {
                json.addProperty("favorite", content)
                if (folders.isNotEmpty()) {
                    val array = JsonArray()
                    for (item in folders) {
                        val obj = JsonObject()
                        obj.addProperty("cartoon_id", item.id)
                        obj.addProperty("time", item.operateTime)
                        // A folderKey of "-1" sends the entry without a list_id.
                        if (item.folderKey != "-1") {
                            obj.addProperty("list_id", item.folderKey)
                        }
                        array.add(obj)
                    }
                    json.add("list", array)
                }
                if (dbs.isNotEmpty()) {
                    val array = JsonArray()
                    for (item in dbs) {
                        val obj = JsonObject()
                        obj.addProperty("list_id", item.key)
                        obj.addProperty("name", item.name)
                        obj.addProperty("time", item.operateTime)
                        array.add(obj)
                    }
                    json.add("list_change_info", array)
                }
            } catch (e: JSONException) {
                FirebaseCrashlytics.getInstance()
                    .log("SynchronousCloudFavoriteTask json format Error uid: ${AppConfig.uid}")
                FirebaseCrashlytics.getInstance().recordException(e)
                withContext(Dispatchers.Main) {
                    callback?.invoke()
                    syncJob = null
                    sendSyncFinishBroadcast()
                }
                return@launch
            }
            val response: NewCloudFavoriteResult
            try {
                // The JSON text is compressed with DeflateUtils and sent as raw octet-stream
                // bytes.
                val body = DeflateUtils.compress(
                    json.toString()
                ).toRequestBody("application/octet-stream".toMediaType())
                response = api.mergeFavorites(body)
            } catch (e: Exception) {
                FirebaseCrashlytics.getInstance()
                    .log("SynchronousCloudFavoriteTask request Error uid: ${AppConfig.uid}")
                FirebaseCrashlytics.getInstance().recordException(e)
                withContext(Dispatchers.Main) {
                    callback?.invoke()
                    syncJob = null
                    sendSyncFinishBroadcast()
                }
                return@launch
            }
            // A full run only uploads: it neither clears dirty flags nor applies the server's
            // data, and it finishes with the login broadcast.
            if (full) {
                if (response.isSuccess) {
                    pendingSync = false
                    // Saves syncStart, not now. With Clock.now() at 1_000_500, syncStart is 999
                    // while now is 1000, so an edit stamped 1000 is still newer than the saved
                    // time.
                    FavoriteManager.setSyncTimestamp(syncStart)
                }
                withContext(Dispatchers.Main) {
                    callback?.invoke()
                    syncJob = null
                    sendSyncFinishBroadcast()
                }
                return@launch
            }
            if (response.isSuccess) {
                // Cleared before the server data is written, once the upload has been accepted.
                FavoriteManager.clearFavoriteDirtyFlags()
                val result = response.data
                if (result != null) {
                    val synced = result.favorite
                    if (!synced.isNullOrEmpty()) {
                        // Server favorites overwrite the local tables first; only then can
                        // fetchAllFavorites ask for details of the ids they hold.
                        syncFavoriteItems(synced, now)
                        fetchAllFavorites()
                        val folderList = response.data!!.list
                        if (!folderList.isNullOrEmpty()) {
                            val keys = ArrayList<String>(
                                folderList.size
                            )
                            for (folder in folderList) {
                                // A null folder key becomes "" here, while the loops below skip
                                // such folders entirely.
                                keys.add(folder.key ?: "")
                            }

                            // Gets the full key list, so local folders the server no longer
                            // returns can be removed.
                            FavoriteFolderRepository.deleteStaleFoldersInChunks(
                                keys,
                                now
                            )
                            FavoriteFolderRepository.updateFolders(
                                folderList
                            )
                            val contents = ArrayList<FolderContent>()
                            for (folder in folderList) {
                                val key = folder.key ?: continue
                                folder.contentIds?.forEach {
                                    contents.add(
                                        FolderContent(it.toInt(), key, now - 1)
                                    )
                                }
                            }
                            FavoriteFolderRepository.refreshContents(
                                contents,
                                now
                            )
                            folderList.forEach {
                                val key = it.key ?: return@forEach
                                FavoriteFolderRepository.refreshFolder(key)
                            }
                        } else {
                            // Favorites came back but no folders, so all local folders and their
                            // contents are removed.
                            FavoriteFolderRepository.deleteAllFolders()
                            FavoriteFolderRepository.deleteAllContents()
                        }
                    } else {
                        // An empty favorite string or missing data from a successful response
                        // wipes every local favorite table, folders included.
                        clearAllLocalData()
                    }
                } else {
                    clearAllLocalData()
                }
                // Reached only on success. A response with isSuccess false skips this but still
                // runs the finishing block below.
                pendingSync = false
                FavoriteManager.setSyncTimestamp(syncStart)
            }
            // This normal path sends "broadcast_action_favorite_sync_finish", while the error and
            // full paths send the login variant through sendSyncFinishBroadcast.
            withContext(Dispatchers.Main) {
                callback?.invoke()
                syncJob = null
                LocalBroadcastManager.getInstance(
                    AppContext.getApplication()
                ).sendBroadcast(
                    Intent("broadcast_action_favorite_sync_finish")
                )
            }
        }
    }

    /**
     * Every list gets the same timestamp, the now taken after local data was read. novelItems go
     * to WatchHistoryRepository.
     */
    private suspend fun syncFavoriteItems(source: String, timestamp: Long) {
        val parsed = ParsedFavoriteData(source)
        FavoriteComicRepository.reorderComics(
            parsed.comicItems,
            timestamp
        )
        FavoriteBookRepository2.insertBooks(
            parsed.bookItems,
            timestamp
        )
        FavoriteAudioDao.pushAudio(
            parsed.audioItems,
            timestamp
        )
        WatchHistoryRepository.pushHistoryList(
            parsed.novelItems,
            timestamp
        )
    }

    // Fetches details batch by batch until no ids remain or three requests have failed.
    private suspend fun fetchAllFavorites() {
        // failCount starts again at zero for each order id. A success does not reset it, so a
        // third failure ends that order id even after successful batches.
        val orders = SortOrders.getOrderIds()
        for (orderId in orders) {
            var failCount = 0
            while (failCount < 3) {
                val raw = fetchIds(orderId)
                if (raw.isEmpty()) {
                    break
                }
                val response = try {
                    api.getFavoriteDetail(raw)
                } catch (e: Exception) {
                    FirebaseCrashlytics.getInstance()
                        .log("SynchronousCloudFavoriteTask getFavoriteCartoonInfo Error uid: ${AppConfig.uid}")
                    FirebaseCrashlytics.getInstance().recordException(e)
                    NewGetFavoriteDetailResult("error", "", 0, 0, null)
                }
                // A successful response with no comicDetails counts as a failure, just like a
                // thrown request.
                val result = response.takeIf {
                    it.isSuccess
                }?.comicDetails?.takeIf {
                    it.isNotEmpty()
                }

                if (result != null) {
                    // Each batch is handed to the repository whose ids fetchIds returned for the
                    // same orderId.
                    when (orderId) {
                        1 -> FavoriteComicRepository.removeComics(result)
                        2 -> WatchHistoryRepository.deleteForModels(result)
                        3 -> FavoriteBookRepository2.deleteBooks(result)
                        4 -> FavoriteAudioDao.saveAudio(result)
                    }
                } else {
                    failCount++
                }
            }
        }
    }

    /**
     * Each call passes 20 to the repository's export. An order id outside 1 to 4 yields "", which
     * ends its loop at once.
     */
    private suspend fun fetchIds(type: Int): String =
        when (type) {
            1 -> {
                FavoriteComicRepository.exportIdsFor(20)
            }

            2 -> {
                WatchHistoryRepository.getEntryNoFilter(20)
            }

            3 -> {
                FavoriteBookRepository2.filterBooks(20)
            }

            4 -> {
                FavoriteAudioDao.exportIds(20)
            }

            else -> {
                ""
            }
        }

    /**
     * Empties folders, folder contents and all four favorite tables; it is used when the server's
     * successful answer holds no favorites.
     */
    private suspend fun clearAllLocalData() {
        FavoriteFolderRepository.deleteAllFolders()
        FavoriteFolderRepository.deleteAllContents()
        FavoriteComicRepository.clearFavorites()
        FavoriteBookRepository2.clearAll()
        WatchHistoryRepository.clearTable()
        FavoriteAudioDao.clearAll()
    }

    /**
     * Sends "broadcast_action_login_favorite_sync_finish"; the non-full success path sends a
     * different action.
     */
    private fun sendSyncFinishBroadcast() {
        LocalBroadcastManager.getInstance(
            AppContext.getApplication()
        ).sendBroadcast(
            Intent("broadcast_action_login_favorite_sync_finish")
        )
    }

    fun setSyncEnabled(enabled: Boolean) {
        syncEnabled = enabled
    }

    /**
     * Disallowing also cancels any running job; a job cancelled this way skips its finishing block
     * if the cancellation stops it first.
     */
    fun setAutoSyncAllowed(allowed: Boolean) {
        autoSyncAllowed = allowed
        if (!allowed) {
            cancelSyncJob()
        }
    }

    fun markPendingSync() {
        pendingSync = true
    }

    /**
     * syncJob is cleared at once instead of waiting for the job to unwind, so a following
     * requestSync starts a fresh job.
     */
    fun cancelSyncJob() {
        syncJob?.cancel()
        syncJob = null
    }

    /**
     * If a job is running, a non-full request only swaps the callback and lets the current job
     * finish. A full request cancels it and starts a full one. A request refused by
     * autoSyncAllowed leaves the old callback in place.
     */
    fun requestSync(
        syncCallback: (() -> Unit)? = null,
        full: Boolean = false
    ) {
        if (!autoSyncAllowed) {
            return
        }
        callback = syncCallback
        if (syncJob == null) {
            syncJob = startSyncJob(full)
        } else if (full) {
            cancelSyncJob()
            syncJob = startSyncJob(true)
        }
    }

    fun isSyncEnabled(): Boolean = syncEnabled

    fun isPendingSync(): Boolean = pendingSync

    fun isSyncIdle(): Boolean = syncJob == null

    /**
     * Restores every flag to its initial value and drops the callback before cancelling, so a
     * cancelled job that still reaches its finishing block invokes nothing.
     */
    fun resetSyncState() {
        syncEnabled = true
        pendingSync = true
        autoSyncAllowed = true
        callback = null
        cancelSyncJob()
    }
}
