package com.sysato.comic.service

import android.app.Notification
import android.app.NotificationManager
import android.os.Looper
import app.dormenix.FavoriteSyncTask
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.StubServer
import testsupport.Screens

/** The background refresh, as the comic receiver starts it on a system broadcast. */
@RunWith(RobolectricTestRunner::class)
class ComicServiceTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun server() {
        Screens.useStubServer()
        FavoriteSyncTask.resetSyncState()
    }

    @After
    fun stop() {
        StubServer.stop()
    }

    private fun favoriteUpdates(): List<String> =
        shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications
            .mapNotNull { it.extras.getCharSequence(Notification.EXTRA_TEXT)?.toString() }

    @Test
    fun aFavoriteWithNewEpisodesIsNotified() {
        runBlocking(Dispatchers.IO) {
            // Iron Vanguard has 8 episodes on the server; the reader's copy knows 6.
            FavoriteComicRepository.saveComic(ComicDetailResult.ComicDetail().apply {
                id = 2
                title = "Iron Vanguard"
                episodesCount = 6
            })
            // Waited for as 6 episodes, not as a favorite: the favorites store outlives a test here, and an earlier one
            // may have left Iron Vanguard with the server's 8, which the refresh would then find already known.
            var waited = 0
            while (FavoriteComicRepository.findEntry(2)?.episodeCount != 6 && waited++ < 1000) delay(20)
        }
        // The refresh sends the stored favorites: unstored, it would send none and hear of no update.
        assertEquals(6, runBlocking(Dispatchers.IO) { FavoriteComicRepository.findEntry(2)?.episodeCount })
        ComicService.startRefresh(app)
        val intent = shadowOf(app).nextStartedService
        assertEquals(ComicService::class.java.name, intent.component!!.className)
        Robolectric.buildService(ComicService::class.java, intent).create().startCommand(0, 1)

        var waited = 0
        while (favoriteUpdates().none { it.startsWith("Iron Vanguard") } && waited++ < 1500) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        assertTrue(favoriteUpdates().toString(), favoriteUpdates().contains("Iron Vanguard has 8 episodes now"))
    }
}
