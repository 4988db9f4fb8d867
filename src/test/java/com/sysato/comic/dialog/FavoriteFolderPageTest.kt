package com.sysato.comic.dialog

import android.os.Looper
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dormenix.WebDialogs
import app.folder.Folder
import app.folder.FolderContent
import app.navigation.BookcaseRouter
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import start.StartApp
import stubserver.StubServer
import testsupport.Screens

/** The favorite folder page, opened on the main screen the way the bookcase opens a folder. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FavoriteFolderPageTest {
    @Before
    fun setUp() {
        Screens.useStubServer()
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false)
    }

    @After
    fun tearDown() {
        StubServer.stop()
    }

    private fun favorite(id: Int, title: String) = runBlocking(Dispatchers.IO) {
        FavoriteComicRepository.saveComic(ComicDetailResult.ComicDetail().apply {
            this.id = id
            this.title = title
            episodesCount = 9
        })
        var waited = 0
        while (!FavoriteComicRepository.isFavorite(id) && waited++ < 100) delay(20)
    }

    private fun texts(view: View) = Screens.texts(view, ArrayList())

    @Test
    fun aWorkChosenInEditModeLeavesTheFolder() {
        favorite(61, "Moon Harbor")
        favorite(62, "Salt Road")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k61", "Weekend", 1, 1000L, 1000L, 0, 0, 1000L))
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(61, "k61", 1000L), FolderContent(62, "k61", 1001L)))
        }
        val screen = StartApp.launch(null, 8) as FragmentActivity

        BookcaseRouter.showFavoriteFolderDialog(screen.supportFragmentManager, "k61")
        val page = screen.supportFragmentManager.findFragmentByTag("favorite_folder") as FavoriteFolderPageDialogFragment
        val root = page.requireView()
        assertTrue(Screens.waitFor { texts(root).containsAll(listOf("Weekend", "Moon Harbor", "Salt Road")) })

        root.findViewById<View>(R.id.book_search_title_text).performClick()
        val list = root.findViewById<RecyclerView>(R.id.book_search_results)
        val row = (0 until list.adapter!!.itemCount).first { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).contains("Salt Road") }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        root.findViewById<View>(R.id.book_search_action_icon).performClick()

        assertTrue(Screens.waitFor { !texts(root).contains("Salt Road") })
        assertEquals(listOf(61), runBlocking { FavoriteFolderRepository.findContentsByKey("k61") }.map { it.id })
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun folderName(key: String) = runBlocking { FavoriteFolderRepository.observeFolderList(key).first() }?.data?.folder?.name

    @Test
    fun aNewFolderNameIsSavedAndABlankOneIgnored() {
        favorite(63, "Moon Harbor")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k63", "Weekend", 1, 1000L, 1000L, 0, 0, 1000L))
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(63, "k63", 1000L)))
        }
        val screen = StartApp.launch(null, 8) as FragmentActivity
        BookcaseRouter.showFavoriteFolderDialog(screen.supportFragmentManager, "k63")
        val root = screen.supportFragmentManager.findFragmentByTag("favorite_folder")!!.requireView()
        assertTrue(Screens.waitFor { texts(root).contains("Weekend") })
        val input = root.findViewById<EditText>(R.id.book_search_input)

        root.findViewById<View>(R.id.book_search_title_text).performClick()
        root.findViewById<View>(R.id.book_search_bar).performClick()
        input.setText("   ")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        assertEquals("Weekend", root.findViewById<TextView>(R.id.book_search_footer_message).text.toString())
        root.findViewById<View>(R.id.book_search_bar).performClick()
        input.setText("Trips")
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)

        assertTrue(Screens.waitFor { folderName("k63") == "Trips" })
        assertTrue(texts(root).contains("Trips"))
    }
}
