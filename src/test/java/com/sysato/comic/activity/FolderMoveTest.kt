/*
 * Drives the favorite folder page's Move under Robolectric and checks where the chosen work ends
 * up. moveSaltRoad seeds three favorites and two folders, opens the folder page on "Driftwood",
 * chooses "Salt Road" in edit mode, clicks through and keeps the FolderMoveActivity that starts.
 * Each test answers the picker in one of two ways: by tapping an existing folder's row, or by
 * creating a folder in its dialog. returnToFolderPage then checks the answer and hands it back to
 * the folder page. Folder contents are read straight from FavoriteFolderRepository, so
 * moveSaltRoad must run before returnToFolderPage or contents are checked.
 */
package com.sysato.comic.activity

import android.app.Activity
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.folder.Folder
import app.folder.FolderContent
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
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import stubserver.StubServer
import testsupport.Favorites
import testsupport.Favorites.favorite
import testsupport.Screens

/** The folder picker, as the favorite folder page's Move opens it for the works chosen there. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class FolderMoveTest {
    /**
     * Set by moveSaltRoad to the activity hosting the folder page, which returnToFolderPage hands
     * the picker's result to.
     */
    private lateinit var screen: FragmentActivity
    private lateinit var picker: ActivityController<FolderMoveActivity>

    @Before
    fun setUp() = Favorites.prepare()

    @After
    fun tearDown() {
        // Guarded because picker is only assigned at the end of moveSaltRoad, and reading an unset
        // lateinit throws, which would bury a failure that came earlier.
        if (::picker.isInitialized) picker.pause().stop().destroy()
        StubServer.stop()
    }

    private fun texts(view: View) = Favorites.texts(view)

    /** "Salt Road" chosen in folder "Driftwood" and moved: the picker it opens, beside folder "Lanterns". */
    private fun moveSaltRoad() {
        favorite(71, "Moon Harbor")
        favorite(72, "Salt Road")
        favorite(73, "Tide Pool")
        runBlocking {
            // Driftwood gets fixed old timestamps of 1000L, so the later Lanterns is the newer of
            // the two.
            FavoriteFolderRepository.insertFolder(Folder("k71", "Driftwood", 1, 1000L, 1000L, 0, 0, 1000L))
            // The newest folder, so that it shows first beside folders other screens may have left.
            val now = System.currentTimeMillis()
            FavoriteFolderRepository.insertFolder(Folder("k73", "Lanterns", 1, now, now, 0, 0, now))
            // Works 71 and 72 go into k71 and 73 into k73, so moving 72 should leave k73 as [72,
            // 73] and k71 as [71].
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(71, "k71", 1000L), FolderContent(72, "k71", 1001L), FolderContent(73, "k73", 1002L)))
        }
        // openFolderPage returns the activity hosting the page and the page's root view, opened
        // here on k71.
        val (main, root) = Favorites.openFolderPage("k71", "Salt Road")
        screen = main
        Favorites.chooseInEditMode(root, "Salt Road")
        root.findViewById<View>(R.id.book_search_empty_layout).performClick()
        // Screens.started takes the activity the click launched, wrapped in a controller the tests
        // and tearDown can drive.
        picker = Screens.started(FolderMoveActivity::class.java)
    }

    /** What the picker answers goes back to the folder page, as the system hands a result back. */
    private fun returnToFolderPage(): String {
        val shadow = shadowOf(picker.get())
        // isFinishing together with RESULT_OK shows the picker answered and closed itself rather
        // than being left open.
        assertTrue(picker.get().isFinishing)
        assertEquals(Activity.RESULT_OK, shadow.resultCode)
        // Robolectric records a finished activity's result but does not deliver it, so
        // receiveResult gives it to the folder page as onActivityResult would receive it.
        shadowOf(screen).receiveResult(picker.intent, shadow.resultCode, shadow.resultIntent)
        // The key of the folder the picker answered with; the !! fails the test if the result
        // carries none.
        return shadow.resultIntent.getStringExtra("folder_key")!!
    }

    /**
     * Work ids of one folder, sorted so comparisons do not depend on the order the repository
     * returns them in.
     */
    private fun contents(key: String) = runBlocking { FavoriteFolderRepository.findContentsByKey(key) }.map { it.id }.sorted()

    @Test
    fun aWorkMovedGoesIntoTheFolderPicked() {
        moveSaltRoad()
        val folders = picker.get().findViewById<RecyclerView>(R.id.p0)
        // The picker's list fills asynchronously, so the test waits for Lanterns before reading
        // any cell.
        assertTrue(Screens.waitFor { texts(folders).contains("Lanterns") })
        // The picker offers "Out of folders" and leaves out Driftwood, the folder the chosen work
        // already sits in; the texts found are the failure message.
        assertTrue(texts(folders).toString(), texts(folders).contains("Out of folders") && !texts(folders).contains("Driftwood"))

        // Finds the adapter position whose laid-out cell shows Lanterns; positions without a bound
        // holder give null and are skipped, and first throws if none matches.
        val lanterns = (0 until folders.adapter!!.itemCount).first { folders.findViewHolderForAdapterPosition(it)?.let { cell -> texts(cell.itemView).contains("Lanterns") } == true }
        folders.findViewHolderForAdapterPosition(lanterns)!!.itemView.findViewById<View>(R.id.j0).performClick()

        assertEquals("k73", returnToFolderPage())
        // The move is written asynchronously, hence the wait; afterwards k73 holds 72 beside its
        // own 73.
        assertTrue(Screens.waitFor { contents("k73") == listOf(72, 73) })
        assertEquals(listOf(71), contents("k71"))
    }

    @Test
    fun aFolderCreatedInThePickerIsStoredAndTakesTheWork() {
        moveSaltRoad()
        Thread.sleep(600) // the picker's click throttle takes one tap each half second
        picker.get().findViewById<View>(R.id.q0).performClick()
        Screens.waitFor { picker.get().supportFragmentManager.findFragmentByTag("favorite_folder_create") != null }
        val create = picker.get().supportFragmentManager.findFragmentByTag("favorite_folder_create") as DialogFragment
        val input = create.requireView().findViewById<EditText>(R.id.a0)
        // Padded on both sides so that the stored name "Summer", checked below, shows the input
        // was trimmed.
        input.setText("  Summer ")
        // Submitting through the keyboard's done action, with no button pressed, has to create the
        // folder.
        input.onEditorAction(EditorInfo.IME_ACTION_DONE)
        // The picker answers once the new folder is stored.
        Screens.waitFor { picker.get().isFinishing }

        // The new folder's key is made when it is created, so it is taken from the picker's result
        // instead of being fixed in advance.
        val key = returnToFolderPage()
        // first() takes the flow's current value; a null folder or a name other than "Summer"
        // keeps the wait going.
        assertTrue(Screens.waitFor { runBlocking { FavoriteFolderRepository.observeFolderList(key).first() }?.data?.folder?.name == "Summer" })
        assertTrue(Screens.waitFor { contents(key) == listOf(72) })
        assertEquals(listOf(71), contents("k71"))
    }
}
