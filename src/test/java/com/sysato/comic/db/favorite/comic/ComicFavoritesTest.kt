/*
 * Two tests on FavoriteComicRepository, both running inside runBlocking on Dispatchers.IO.
 * saveComic and FavoriteManager.addFavorite finish their writes later, so each test polls up to
 * 100 times with 20 ms pauses, about two seconds, before asserting. The first follows a comic from
 * saved, through deleted, to still exported as a record for sync. The second checks that the name
 * and cover given to the manager are the ones stored.
 */
package com.sysato.comic.db.favorite.comic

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

/** Comic favorites in comic_favorite.db, written the way the detail page and the favorites manager write them. */
@RunWith(RobolectricTestRunner::class)
class ComicFavoritesTest {

    @Test
    fun favoritedComicIsStoredAndARemovedOneWaitsForSync() = runBlocking(Dispatchers.IO) {
        val detail = ComicDetailResult.ComicDetail()
        detail.id = 42
        detail.title = "Moon Harbor"
        detail.episodesCount = 9
        FavoriteComicRepository.saveComic(detail)
        var waited = 0
        while (!FavoriteComicRepository.isFavorite(42) && waited++ < 100) delay(20)

        assertTrue(FavoriteComicRepository.isFavorite(42))
        assertTrue(FavoriteComicRepository.exportIds().split(",").contains("42"))

        // After deletion the id leaves isFavorite and exportIds straight away, as the next two
        // checks require.
        FavoriteComicRepository.deleteComics(arrayListOf(42))
        assertFalse(FavoriteComicRepository.isFavorite(42))
        assertFalse(FavoriteComicRepository.exportIds().split(",").contains("42"))
        // exportRecords(0) must still list the deleted comic, as a record that starts with
        // "42:1:-1:".
        assertTrue(FavoriteComicRepository.exportRecords(0).split(",").any { it.startsWith("42:1:-1:") })
    }

    @Test
    fun comicFavoritedThroughTheManagerKeepsItsTitleAndCover() = runBlocking(Dispatchers.IO) {
        FavoriteManager.addFavorite(RuntimeEnvironment.getApplication(), 43, 1, "Moon Harbor", "cover.png", null, 0)
        var waited = 0
        while (FavoriteComicRepository.findEntry(43) == null && waited++ < 100) delay(20)

        assertEquals("Moon Harbor", FavoriteComicRepository.findEntry(43)?.name)
        assertEquals("cover.png", FavoriteComicRepository.findEntry(43)?.cover)
    }
}
