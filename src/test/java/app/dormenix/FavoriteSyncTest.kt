/*
 * Robolectric tests that store favorites in the comic, book, audio, video and folder repositories,
 * run FavoriteSyncTask against StubServer, and check both what the server recorded and what the
 * local stores hold afterwards. Setup starts StubServer, registers and promotes its host rule,
 * resets the sync state and zeroes the sync timestamp. Teardown stops the server, deletes every
 * favorite and polls until all stores read empty. The stores write asynchronously, so tests poll
 * isFavorite or a similar lookup until a write shows, and sync() pumps the main looper until the
 * completion callback fires.
 */
package app.dormenix

import android.os.Looper
import app.favorite.WatchHistoryRepository
import app.folder.Folder
import app.folder.FolderContent
import com.bravovio.web.PriorHostRules
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer

/** Local favorites go up to the stand-in server and its merged list comes down, as WelcomeActivity starts the sync. */
@RunWith(RobolectricTestRunner::class)
class FavoriteSyncTest {

    @Before
    fun server() {
        StubServer.start()
        // Registering StubServer's rule and promoting its host puts that line first, so the sync's
        // requests reach StubServer.
        PriorHostRules.registerRules(arrayOf(StubServer.lineName()), arrayOf(StubServer.lineRule()))
        PriorHostRules.promoteHost(StubServer.lineName())
        // Resetting the task's state means the pending and idle checks in the tests reflect only
        // this test's runs.
        FavoriteSyncTask.resetSyncState()
        // A fresh install has never synced; a stamp left by an earlier test in this JVM would hide changes made in its second.
        FavoriteManager.setSyncTimestamp(0)
    }

    @After
    fun stop() {
        StubServer.stop()
        // Empties the stores as signing out does, so that no later class meets the 300-odd works and folders stored here.
        FavoriteManager.deleteAllFavorites()
        // The deletion completes asynchronously, so this polls every 20 ms, up to 250 times (about
        // 5 s), until storesEmpty reports nothing left; a timeout ends the loop without failing.
        var waited = 0
        while (!storesEmpty() && waited++ < 250) Thread.sleep(20)
    }

    /**
     * Long.MIN_VALUE as the lower time bound excludes nothing, so every record counts. The four
     * exports are joined and must be empty together with both folder queries.
     */
    private fun storesEmpty() = runBlocking(Dispatchers.IO) {
        (FavoriteComicRepository.exportRecords(Long.MIN_VALUE) + FavoriteBookRepository2.countBooksBackup(Long.MIN_VALUE) +
            FavoriteAudioDao.exportRecords(Long.MIN_VALUE) + WatchHistoryRepository.serialize(Long.MIN_VALUE)).isEmpty() &&
            FavoriteFolderRepository.getFoldersModifiedAfter(Long.MIN_VALUE).isEmpty() &&
            FavoriteFolderRepository.getContentsModifiedAfter(Long.MIN_VALUE).isEmpty()
    }

    /**
     * Every work these tests store claims 6 episodes, which the new-episodes test compares with
     * the server's count.
     */
    private fun detail(id: Int, title: String) = ComicDetailResult.ComicDetail().apply {
        this.id = id
        this.title = title
        this.author = "Mina Sato"
        this.imgUrl = "cover.png"
        this.episodesCount = 6
    }

    /** Stores 301 works from id [from] on, older than the next sync's cut-off (the times are in seconds). */
    private fun store301(from: Int, save: (ComicDetailResult.ComicDetail) -> Unit, stored: (Int) -> Boolean): List<Int> {
        // Produces 301 ids, one past 300; for example, from = 5001 gives 5001 through 5301.
        val ids = (from until from + 301).toList()
        runBlocking(Dispatchers.IO) {
            ids.forEach { save(detail(it, "Work $it")) }
            var waited = 0
            // Saves land asynchronously, so this waits until every id reads as stored, polling at
            // most 250 times at 20 ms.
            while (ids.any { !stored(it) } && waited++ < 250) delay(20)
        }
        Thread.sleep(1100)
        return ids
    }

    /** Folders come down only beside favorites: a sync whose merged favorites are empty clears every store. */
    private suspend fun storeOneFavorite() {
        FavoriteComicRepository.saveComic(detail(6600, "Shelf Work"))
        var waited = 0
        // Waits up to 100 polls of 20 ms for the save to show.
        while (!FavoriteComicRepository.isFavorite(6600) && waited++ < 100) delay(20)
    }

    /**
     * Requests a sync whose callback sets done, then pumps the main looper every 20 ms, at most
     * 500 times (about 10 s), so callbacks posted to the main thread run. It returns whether the
     * callback fired, and the failed-sync test shows that this is true even when the sync's
     * request fails.
     */
    private fun sync(): Boolean {
        var done = false
        FavoriteSyncTask.requestSync({ done = true }, false)
        var waited = 0
        while (!done && waited++ < 500) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        return done
    }

    @Test
    fun favoritesAreMergedWithTheServer() {
        runBlocking(Dispatchers.IO) {
            FavoriteComicRepository.saveComic(detail(2, "Paper Moon"))
            FavoriteBookRepository2.saveBook(detail(31, "River Letters"))
            var waited = 0
            // Both saves must be visible before the sync, or it could upload a partial set.
            while (!(FavoriteComicRepository.isFavorite(2) && FavoriteBookRepository2.isFavorite(31)) && waited++ < 100) delay(20)
        }
        assertTrue(sync())

        // Indexes the server's stored favorites by cartoon_id. The book must be stored under type
        // 3 and the comic with removed false.
        val stored = StubServer.stored("favorites").associateBy { it.get("cartoon_id").asInt }
        assertTrue(stored.keys.containsAll(setOf(2, 31)))
        assertEquals(3, stored.getValue(31).get("type").asInt)
        assertFalse(stored.getValue(2).get("removed").asBoolean)
        // A successful sync leaves a positive timestamp and no pending flag, the opposite of the
        // failed-sync case.
        assertTrue(FavoriteManager.getSyncTimestamp() > 0)
        assertFalse(FavoriteSyncTask.isPendingSync())
        runBlocking(Dispatchers.IO) {
            assertTrue(FavoriteComicRepository.isFavorite(2))
            assertTrue(FavoriteBookRepository2.isFavorite(31))
        }
    }

    @Test
    fun aFavoriteRemovedHereIsRemovedOnTheServer() {
        runBlocking(Dispatchers.IO) {
            FavoriteComicRepository.saveComic(detail(7, "Star Courier"))
            var waited = 0
            while (!FavoriteComicRepository.isFavorite(7) && waited++ < 100) delay(20)
        }
        assertTrue(sync())
        Thread.sleep(1100) // the sync mark and the favorites' times are in seconds
        // The deletion's time falls after the first sync's mark, so the second sync uploads it as
        // a removal.
        runBlocking(Dispatchers.IO) { FavoriteComicRepository.deleteComics(arrayListOf(7)) }
        assertTrue(sync())

        // single fails if the server holds two records for id 7, so the removal must update the
        // existing record.
        val stored = StubServer.stored("favorites").single { it.get("cartoon_id").asInt == 7 }
        assertTrue(stored.get("removed").asBoolean)
        runBlocking(Dispatchers.IO) { assertFalse(FavoriteComicRepository.isFavorite(7)) }
    }

    @Test
    fun aFailedSyncKeepsItsChangesForTheNextRun() {
        // The server is stopped and the timestamp starts at 0. The callback still fires, the
        // timestamp stays 0, the changes stay pending and the task returns to idle.
        FavoriteManager.setSyncTimestamp(0)
        StubServer.stop()
        assertTrue(sync())
        assertEquals(0, FavoriteManager.getSyncTimestamp())
        assertTrue(FavoriteSyncTask.isPendingSync())
        assertTrue(FavoriteSyncTask.isSyncIdle())
    }

    @Test
    fun favoritesWithNewEpisodesOnTheServerAreFlagged() {
        val updated = runBlocking(Dispatchers.IO) {
            // Iron Vanguard has 8 episodes on the server; the reader's copy knows 6.
            FavoriteComicRepository.saveComic(detail(2, "Iron Vanguard"))
            var waited = 0
            while (!FavoriteComicRepository.isFavorite(2) && waited++ < 100) delay(20)
            // The server's ids are fetched before the local entry is read, and the pair is
            // returned so the asserts run outside runBlocking.
            GetFavoriteIdsTask.fetchFavoriteIds() to FavoriteComicRepository.findEntry(2)
        }
        // The server reports 8 episodes against the 6 stored by detail(), and the local entry's
        // isNew becomes 1.
        assertEquals(8, updated.first!!.single { it.id == 2 }.episodes_count)
        assertEquals(1, updated.second!!.isNew)
    }

    @Test
    fun aSyncOfMoreThan300ComicsKeepsEveryStoredOne() {
        // After the sync, each of the 301 works must still exist under its stored name "Work
        // <id>", so the server's merged list dropped or replaced none.
        val ids = store301(5001, FavoriteComicRepository::saveComic, FavoriteComicRepository::isFavorite)
        assertTrue(sync())
        runBlocking(Dispatchers.IO) { assertEquals(301, ids.count { FavoriteComicRepository.findEntry(it)?.name == "Work $it" }) }
    }

    @Test
    fun aSyncOfMoreThan300BooksKeepsEveryStoredOne() {
        val ids = store301(5401, FavoriteBookRepository2::saveBook, FavoriteBookRepository2::isFavorite)
        assertTrue(sync())
        runBlocking(Dispatchers.IO) { assertEquals(301, ids.count { FavoriteBookRepository2.getBook(it)?.name == "Work $it" }) }
    }

    @Test
    fun aSyncOfMoreThan300AudioBooksKeepsEveryStoredOne() {
        val ids = store301(5801, { FavoriteAudioDao.saveAudio(it) }, FavoriteAudioDao::isFavorite)
        assertTrue(sync())
        runBlocking(Dispatchers.IO) { assertEquals(301, ids.count { FavoriteAudioDao.getEntry(it)?.name == "Work $it" }) }
    }

    @Test
    fun aSyncOfMoreThan300VideosKeepsEveryStoredOne() {
        val ids = store301(6201, WatchHistoryRepository::saveComicDetail, WatchHistoryRepository::hasFavorite)
        assertTrue(sync())
        runBlocking(Dispatchers.IO) { assertEquals(301, ids.count { WatchHistoryRepository.getEntry(it)?.name == "Work $it" }) }
    }

    @Test
    fun aSyncOfMoreThan300FoldersKeepsEveryStoredOne() {
        // Creates 301 folders, shelf1 through shelf301, each with one content item numbered from
        // 6601, all with operate time 100.
        val keys = (1..301).map { "shelf$it" }
        runBlocking(Dispatchers.IO) {
            keys.forEachIndexed { i, key ->
                FavoriteFolderRepository.insertFolder(Folder(key, "Shelf $i", 1, 0L, 0L, 0, 0, 100L))
                FavoriteFolderRepository.saveContent(FolderContent(6601 + i, key, 100L))
            }
            storeOneFavorite()
        }
        assertTrue(sync())
        val kept = runBlocking(Dispatchers.IO) { FavoriteFolderRepository.getFoldersModifiedAfter(0L) }
        // Counts the folders that kept both their key and operate time 100 after the sync; all 301
        // must.
        assertEquals(301, keys.count { key -> kept.any { it.key == key && it.operateTime == 100L } })
    }

    @Test
    fun aSyncOfMoreThan300FolderContentsKeepsTheirStoredTimes() {
        val ids = (7001..7301).toList()
        runBlocking(Dispatchers.IO) {
            FavoriteFolderRepository.insertFolder(Folder("shelf", "Shelf", 1, 0L, 0L, 0, 0, 100L))
            // saveFolders stores all 301 contents of the single folder in one call.
            FavoriteFolderRepository.saveFolders(ids.map { FolderContent(it, "shelf", 100L) })
            storeOneFavorite()
        }
        assertTrue(sync())
        // Each content item must still carry operate time 100 after the server's data comes down.
        runBlocking(Dispatchers.IO) { assertEquals(301, ids.count { FavoriteFolderRepository.getContent(it)?.operateTime == 100L }) }
    }
}
