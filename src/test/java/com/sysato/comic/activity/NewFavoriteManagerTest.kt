/*
 * Drives the favorite manager opened by BookcaseRouter.openFavoriteManager on tab 0 and deletes
 * from it in two cases. One case deletes a single chosen favorite; the other deletes a folder
 * together with the works inside it. Rows are located by the sort data they hold rather than by
 * fixed positions, so favorites left by other tests do not shift the checks. deleteConfirmed
 * presses delete, waits for the AlertDialog, sets the first checkbox it finds and presses the
 * positive button. Results are then read back from FavoriteComicRepository and
 * FavoriteFolderRepository. Each test must call open, since list and tearDown both read manager.
 */
package com.sysato.comic.activity

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.favorites.FavoriteFolderSortData
import app.favorites.FavoriteItemSortData
import app.folder.Folder
import app.folder.FolderContent
import app.navigation.BookcaseRouter
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.Favorites
import testsupport.Favorites.favorite
import testsupport.Screens

/** The favorite manager, as the bookcase's edit entry opens it on the comics tab (beside favorites other tests left). */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NewFavoriteManagerTest {
    private lateinit var manager: ActivityController<NewFavoriteManagerActivity>
    /**
     * A getter, so each use looks the list up again on the current activity.
     */
    private val list get() = manager.get().findViewById<RecyclerView>(R.id.I0)

    @Before
    fun setUp() = Favorites.prepare()

    @After
    fun tearDown() {
        manager.pause().stop().destroy()
        StubServer.stop()
    }

    private fun open() {
        BookcaseRouter.openFavoriteManager(RuntimeEnvironment.getApplication(), 0)
        manager = Screens.started(NewFavoriteManagerActivity::class.java)
    }

    /**
     * Adapter position of the row holding work id; the waits treat a negative value as the work
     * not being listed.
     */
    private fun work(id: Int) = Favorites.positionOf(list) { it is FavoriteItemSortData && it.data.id == id }

    /**
     * The same lookup for the row holding the folder with this key.
     */
    private fun folder(key: String) = Favorites.positionOf(list) { it is FavoriteFolderSortData && it.data.folder.key == key }

    private fun cell(position: Int) = Favorites.cellAt(list, position)

    /**
     * Depth-first search of the view tree that returns the first CheckBox found, or null when the
     * tree holds none.
     */
    private fun checkBox(view: View): CheckBox? = view as? CheckBox
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { checkBox(group.getChildAt(it)) } }

    /** Taps delete and confirms, with the box for the folders' works checked or not. */
    private fun deleteConfirmed(withFolderWorks: Boolean) {
        manager.get().findViewById<View>(R.id.z).performClick()
        // Waits until the newest dialog is an AlertDialog, so the confirm is the one acted on.
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog() is AlertDialog })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        // The !! fails the test if the dialog holds no checkbox at all.
        checkBox(dialog.window!!.decorView)!!.isChecked = withFolderWorks
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
    }

    @Test
    fun aFavoriteChosenAndDeletedLeavesTheFavorites() {
        favorite(81, "Paper Lantern")
        favorite(82, "Night Ferry")
        open()
        assertTrue(Screens.waitFor { work(81) >= 0 && work(82) >= 0 })
        // Delete starts disabled while nothing is chosen.
        assertFalse(manager.get().findViewById<View>(R.id.z).isEnabled)

        cell(work(82)).performClick()
        deleteConfirmed(false)

        // The row must leave the list and 82 must stop being a favorite, while 81, not chosen,
        // stays.
        assertTrue(Screens.waitFor { work(82) < 0 && !FavoriteComicRepository.isFavorite(82) })
        assertTrue(FavoriteComicRepository.isFavorite(81))
    }

    @Test
    fun aFolderDeletedWithItsWorksTakesThemOutOfTheFavorites() {
        favorite(83, "Stone Bridge")
        favorite(84, "Lone Pine")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k83", "Rainy Days", 1, 1000L, 1000L, 0, 0, 1000L))
            // Work 83 goes into folder k83 and 84 stays outside any folder.
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(83, "k83", 1000L)))
        }
        open()
        assertTrue(Screens.waitFor { folder("k83") >= 0 && work(84) >= 0 })

        cell(folder("k83")).findViewById<View>(R.id.e0).performClick()
        deleteConfirmed(true)

        // A null first value from observeFolderList means the folder is gone; with the box
        // checked, 83 must leave the favorites too, while 84, outside the folder, stays.
        assertTrue(Screens.waitFor { runBlocking { FavoriteFolderRepository.observeFolderList("k83").first() } == null && !FavoriteComicRepository.isFavorite(83) })
        assertTrue(FavoriteComicRepository.isFavorite(84))
    }
}
