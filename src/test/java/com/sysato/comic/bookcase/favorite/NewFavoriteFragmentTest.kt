/*
 * Starts the app through StartApp on the favorites link, switches the bookcase to its favorites
 * tab and tests the grid in NewFavoriteFragment. One test favorites two works, drags one onto the
 * other with synthetic touch events, and expects a folder page that lists both. The other empties
 * the audio favorites and expects the audio tab to show non-empty items from the server.
 * Favorites.prepare sets up each test and StubServer is stopped after it. The fixed screen
 * qualifiers give every run the same size and density.
 */
package com.sysato.comic.bookcase.favorite

import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoriteItemSortData
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.fragment.BookCaseFragment
import com.sysato.comic.view.MangaSlidingTabLayout
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import start.StartApp
import stubserver.StubServer
import testsupport.Favorites
import testsupport.Screens
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking

/** The bookcase's favorites grid, opened by the app's favorites link as the start opens it. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NewFavoriteFragmentTest {
    @Before
    fun setUp() = Favorites.prepare()

    @After
    fun tearDown() {
        StubServer.stop()
    }

    /**
     * Builds one touch event at the centre of the cell. The cell's left and top are measured in
     * the list, so the event fits the list's coordinates: for a cell at left 0 and width 180, x is
     * 90. All events of one gesture share downTime. Each event is recycled back to its pool after
     * dispatch.
     */
    private fun touch(list: RecyclerView, action: Int, cell: View, downTime: Long) {
        val event = MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action,
            cell.left + cell.width / 2f, cell.top + cell.height / 2f, 0)
        list.dispatchTouchEvent(event)
        event.recycle()
    }

    /** The bookcase on its favorites tab, as the favorites link opens it. */
    private fun openFavorites(): NewFavoriteFragment {
        val screen = StartApp.launch("truecolor.manga://favorite", 8) as androidx.fragment.app.FragmentActivity
        // The bookcase fragment is found by its route tag.
        val bookcase = screen.supportFragmentManager.findFragmentByTag("manga://app/bookcase") as BookCaseFragment
        val tabs = bookcase.requireView().findViewById<MangaSlidingTabLayout>(R.id.book_bookcase_tab)
        (tabs.getTitleView(BookCaseFragment.TAB_FAVORITE).parent as View).performClick()
        // first throws NoSuchElementException if the favorites page is not yet among the
        // bookcase's child fragments.
        return bookcase.childFragmentManager.fragments.first { it is NewFavoriteFragment } as NewFavoriteFragment
    }

    @Test
    fun aWorkDroppedOnAnotherMakesAFolderOfBoth() {
        Favorites.favorite(71, "Paper Kite")
        Favorites.favorite(72, "Glass River")
        val page = openFavorites()
        val bookcase = page.requireParentFragment()
        val list = page.requireView().findViewById<RecyclerView>(R.id.book_case_fragment_recycler)
        // Gives the adapter position of the cell that holds the work with that id, or a negative
        // value when there is none; it is read afresh each time because the list can change.
        fun position(id: Int) = Favorites.positionOf(list) { it is FavoriteItemSortData && it.data.id == id }
        assertTrue(Screens.waitFor { position(71) >= 0 && position(72) >= 0 })

        // Long-press the one work, move it over the other and let go there.
        val dragged = Favorites.cellAt(list, position(71))
        val downTime = SystemClock.uptimeMillis()
        touch(list, MotionEvent.ACTION_DOWN, dragged, downTime)
        // Moves the main looper past the long-press timeout so the pending long press fires and
        // the drag starts; the extra 200 ms is a margin.
        ShadowLooper.idleMainLooper(ViewConfiguration.getLongPressTimeout() + 200L, java.util.concurrent.TimeUnit.MILLISECONDS)
        val target = Favorites.cellAt(list, position(72))
        touch(list, MotionEvent.ACTION_MOVE, target, downTime)
        touch(list, MotionEvent.ACTION_MOVE, target, downTime)
        touch(list, MotionEvent.ACTION_UP, target, downTime)

        // The new folder's page opens with both works in it.
        assertTrue(Screens.waitFor {
            // Looked up on every poll, because the folder page is only added after the drop.
            val folderPage = bookcase.childFragmentManager.findFragmentByTag("favorite_folder")
            folderPage?.view != null && Favorites.texts(folderPage.requireView()).containsAll(listOf("Paper Kite", "Glass River"))
        })
    }

    @Test
    fun aTypeWithNoFavoritesShowsTheServersRecommendations() {
        // Clears the local audio favorites and waits until the count, read on the IO dispatcher,
        // reaches zero, so the audio tab opens empty.
        FavoriteAudioDao.clearAll()
        assertTrue(Screens.waitFor { runBlocking(Dispatchers.IO) { FavoriteAudioDao.countAudios() } == 0 })
        val page = openFavorites()
        page.selectTab(NewFavoriteFragment.TabType.TYPE_AUDIO)

        assertTrue(Screens.waitFor {
            // The page's view may not exist yet. The slots must be visible and hold at least one
            // non-empty text.
            val slots = page.view?.findViewById<View>(R.id.k)
            slots != null && slots.visibility == View.VISIBLE && Favorites.texts(slots).any { it.isNotEmpty() }
        })
    }
}
