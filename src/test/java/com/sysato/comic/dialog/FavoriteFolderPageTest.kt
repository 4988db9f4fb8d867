/*
 * Tests the favorite folder page on a fixed 360×640 dp xhdpi screen, opened through
 * Favorites.openFolderPage. Each test favorites works, writes a folder and its contents straight
 * into FavoriteFolderRepository inside runBlocking, and opens the page. It then checks both what
 * the page shows and what the repository holds. Repository reads are polled with Screens.waitFor
 * because the page writes them later. setUp prepares the Favorites fixture and tearDown stops the
 * stub server; activities the tests build themselves are destroyed by hand.
 */
package com.sysato.comic.dialog

import android.app.Instrumentation
import android.os.Bundle
import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoriteItemSortData
import app.folder.Folder
import app.folder.FolderContent
import com.sysato.comic.activity.FavoriteFolderAddActivity
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.Favorites
import testsupport.Favorites.favorite
import testsupport.Screens

/** The favorite folder page, opened on the main screen the way the bookcase opens a folder. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FavoriteFolderPageTest {
    @Before
    fun setUp() = Favorites.prepare()

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun texts(view: View) = Favorites.texts(view)

    @Test
    fun aWorkChosenInEditModeLeavesTheFolder() {
        favorite(61, "Moon Harbor")
        favorite(62, "Salt Road")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k61", "Weekend", 1, 1000L, 1000L, 0, 0, 1000L))
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(61, "k61", 1000L), FolderContent(62, "k61", 1001L)))
        }
        // openFolderPage returns the screen and its root view as a pair, and only the root is
        // needed here.
        val root = Favorites.openFolderPage("k61", "Weekend", "Moon Harbor", "Salt Road").second

        // In edit mode "Salt Road" is chosen, and the action icon then takes the chosen works out
        // of the folder.
        Favorites.chooseInEditMode(root, "Salt Road")
        root.findViewById<View>(R.id.book_search_action_icon).performClick()

        // Page and repository must agree: the title is gone from the screen and only work 61
        // remains under k61.
        assertTrue(Screens.waitFor { !texts(root).contains("Salt Road")
            && runBlocking { FavoriteFolderRepository.findContentsByKey("k61") }.map { it.id } == listOf(61) })
        // Idling the main looper runs work still queued from the removal before tearDown stops the
        // server.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Takes the first value the folder's flow emits and follows data.folder.name; the result is
     * null when any link along the way is null.
     */
    private fun folderName(key: String) = runBlocking { FavoriteFolderRepository.observeFolderList(key).first() }?.data?.folder?.name

    @Test
    fun aNewFolderNameIsSavedAndABlankOneIgnored() {
        favorite(63, "Moon Harbor")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k63", "Weekend", 1, 1000L, 1000L, 0, 0, 1000L))
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(63, "k63", 1000L)))
        }
        val root = Favorites.openFolderPage("k63", "Weekend").second
        val input = root.findViewById<EditText>(R.id.book_search_input)

        // The title text starts a rename and the bar focuses the input; a blank name submitted
        // with Done leaves the footer showing Weekend.
        root.findViewById<View>(R.id.book_search_title_text).performClick()
        root.findViewById<View>(R.id.book_search_bar).performClick()
        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Weekend", root.findViewById<TextView>(R.id.book_search_footer_message).text.toString())
        root.findViewById<View>(R.id.book_search_bar).performClick()
        input.setText("Trips")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)

        // The new name must reach the repository through the flow as well as appear on the page.
        assertTrue(Screens.waitFor { folderName("k63") == "Trips" })
        assertTrue(texts(root).contains("Trips"))
    }

    @Test
    fun aWorkPickedInTheAddPageJoinsTheFolder() {
        favorite(64, "Moon Harbor")
        favorite(65, "Salt Road")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k64", "Weekend", 1, 1000L, 1000L, 0, 0, 1000L))
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(64, "k64", 1000L)))
        }
        val (screen, root) = Favorites.openFolderPage("k64", "Moon Harbor")

        root.findViewById<View>(R.id.book_search_action_layout).performClick()
        // The add page lists favorites not yet in the folder: 65 appears, while 64, already in
        // k64, is absent.
        val picker = Screens.started(FavoriteFolderAddActivity::class.java)
        val works = picker.get().findViewById<RecyclerView>(R.id.P)
        // Gives the adapter position of the item with that id, or a negative value when no item
        // matches.
        fun work(id: Int) = Favorites.positionOf(works) { (it as FavoriteItemSortData).data.id == id }
        assertTrue(Screens.waitFor { work(65) >= 0 })
        assertTrue(work(64) < 0)
        assertTrue(texts(Favorites.cellAt(works, work(65))).contains("Salt Road"))
        Favorites.cellAt(works, work(65)).performClick()
        // The O view confirms the choice, which sets the picker's result and finishes it.
        picker.get().findViewById<View>(R.id.O).performClick()

        val result = shadowOf(picker.get())
        assertTrue(picker.get().isFinishing)
        // The result is handed back to the folder screen by hand with the picker's own intent; the
        // ids are sorted because their order is not fixed.
        shadowOf(screen).receiveResult(picker.intent, result.resultCode, result.resultIntent)
        assertTrue(Screens.waitFor { runBlocking { FavoriteFolderRepository.findContentsByKey("k64") }.map { it.id }.sorted() == listOf(64, 65) })
        picker.pause().stop().destroy()
    }

    @Test
    fun theFolderPageStaysOpenWhenTheScreenTurns() {
        favorite(66, "Moon Harbor")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k66", "Weekend", 1, 1000L, 1000L, 0, 0, 1000L))
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(66, "k66", 1000L)))
        }
        val screen = Favorites.openFolderPage("k66", "Weekend", "Moon Harbor").first

        // A turn: the system saves the screen and builds it again from what it saved.
        val saved = Bundle()
        // callActivityOnSaveInstanceState fills the bundle as the system would, and setup(saved)
        // builds a new activity of the same class and intent from it.
        Instrumentation().callActivityOnSaveInstanceState(screen, saved)
        val turned = Robolectric.buildActivity(screen.javaClass, screen.intent).setup(saved)

        // The favorite_folder fragment must come back in the new activity showing the folder name
        // and its work; ?.let with == true treats a missing fragment or view as not yet.
        assertTrue(Screens.waitFor { turned.get().supportFragmentManager.findFragmentByTag("favorite_folder")?.view
            ?.let { texts(it).containsAll(listOf("Weekend", "Moon Harbor")) } == true })
        turned.pause().stop().destroy()
    }
}
