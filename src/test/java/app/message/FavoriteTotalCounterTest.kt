/*
 * Robolectric test of FavoriteTotalCounter.countAllFavorites across the book and audio stores. A
 * count taken before saving serves as the baseline, and saved favorites without news leave it
 * unchanged. syncBooks and syncAudios with more episodes than stored raise it by one per flagged
 * favorite. Deleting a favorite leaves its record in exportRecords.
 */
package app.message

import android.os.Looper
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.models.ComicDetailResult
import com.sysato.comic.models.FavoriteUpdateItemV2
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
import org.robolectric.Shadows.shadowOf

/** The dock's bookcase badge counts the favorites of every store (book_favorite.db, audio_book_favorite.db, ...). */
@RunWith(RobolectricTestRunner::class)
class FavoriteTotalCounterTest {

    private fun detail(id: Int, title: String) = ComicDetailResult.ComicDetail().apply {
        this.id = id
        this.title = title
        this.author = "Lin"
        this.imgUrl = "cover.png"
        this.episodesCount = 4
    }

    /**
     * Pumps the main looper every 10 ms, up to 200 times, until the callback delivers a value. The
     * cast throws if no result ever came.
     */
    private fun countAll(): Int {
        var result: Any? = null
        FavoriteTotalCounter.countAllFavorites(RuntimeEnvironment.getApplication()) { result = it }
        var waited = 0
        while (result == null && waited++ < 200) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
        return result as Int
    }

    /**
     * Builds an update item for one id with the given episode count and a fixed updated_at.
     */
    private fun update(id: Int, episodes: Int) = FavoriteUpdateItemV2(id = id, episodes_count = episodes, updated_at = 1000L)

    @Test
    fun favoritesWithNewEpisodesLightTheBadgeUntilRemoved() {
        val before = countAll()
        runBlocking(Dispatchers.IO) {
            FavoriteBookRepository2.saveBook(detail(301, "River Letters"))
            FavoriteAudioDao.saveAudio(detail(401, "Night Radio"))
            var waited = 0
            while (!(FavoriteBookRepository2.isFavorite(301) && FavoriteAudioDao.isFavorite(401)) && waited++ < 100) delay(20)
            assertTrue(FavoriteBookRepository2.isFavorite(301))
            assertTrue(FavoriteAudioDao.isFavorite(401))
        }
        // Saved favorites with no news don't count; an update with more episodes flags them.
        assertEquals(before, countAll())
        runBlocking(Dispatchers.IO) {
            // Book 301 was stored with 4 episodes, so an update to 5 flags it; the returned list
            // holds one entry.
            assertEquals(1, FavoriteBookRepository2.syncBooks(arrayListOf(update(301, 5), update(302, 9))).size)
            // For audio 401, an update to 4 equals the stored count and flags nothing, while 6 is
            // more and flags it.
            assertEquals(0, FavoriteAudioDao.syncAudios(arrayListOf(update(401, 4))).size)
            assertEquals(1, FavoriteAudioDao.syncAudios(arrayListOf(update(401, 6))).size)
        }
        // Two flagged favorites raise the count to the baseline plus 2.
        assertEquals(before + 2, countAll())

        runBlocking(Dispatchers.IO) {
            FavoriteAudioDao.deleteAudios(listOf(401))
            assertFalse(FavoriteAudioDao.isFavorite(401))
            // After the deletion, the audio's export still holds a record beginning 401:4:-1:.
            assertTrue(FavoriteAudioDao.exportRecords(0).contains("401:4:-1:"))
        }
    }
}
