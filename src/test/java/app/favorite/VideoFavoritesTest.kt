/*
 * Robolectric tests of video favorites in WatchHistoryRepository. One test saves a video detail
 * and then removes it; the other adds a video through FavoriteManager.addFavorite with type 2.
 * Both poll until the asynchronous write becomes visible.
 */
package app.favorite

import app.dormenix.FavoriteManager
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Video favorites in videodata.db, written the way the video detail page and the favorites manager write them. */
@RunWith(RobolectricTestRunner::class)
class VideoFavoritesTest {

    @Test
    fun favoritedVideoIsStoredAndARemovedOneWaitsForSync() = runBlocking(Dispatchers.IO) {
        val detail = ComicDetailResult.ComicDetail()
        detail.id = 808
        detail.title = "Night Train"
        detail.imgUrl = "cover.png"
        WatchHistoryRepository.saveComicDetail(detail)
        var waited = 0
        while (!WatchHistoryRepository.hasFavorite(808) && waited++ < 100) delay(20)

        assertTrue(WatchHistoryRepository.hasFavorite(808))
        // Each id is followed by a comma, so a single favorite 808 reads "808,".
        assertEquals("808,", WatchHistoryRepository.getFavoriteIdsString())

        // The removal is checked without polling. serialize(0) still returns a record beginning
        // 808:2:-1:, kept for the next sync.
        WatchHistoryRepository.saveComicDetailAll(arrayListOf(808))
        assertFalse(WatchHistoryRepository.hasFavorite(808))
        assertTrue(WatchHistoryRepository.serialize(0).startsWith("808:2:-1:"))
    }

    @Test
    fun videoFavoritedThroughTheManagerKeepsItsTitleAndCover() = runBlocking(Dispatchers.IO) {
        FavoriteManager.addFavorite(RuntimeEnvironment.getApplication(), 809, 2, "Night Train", "cover.png", null, 0)
        var waited = 0
        while (WatchHistoryRepository.getEntry(809) == null && waited++ < 100) delay(20)

        // Title and cover passed to addFavorite must arrive in the video store's entry.
        assertEquals("Night Train", WatchHistoryRepository.getEntry(809)?.name)
        assertEquals("cover.png", WatchHistoryRepository.getEntry(809)?.cover)
    }
}
