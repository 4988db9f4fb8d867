package com.sysato.comic.activity

import android.content.DialogInterface
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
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
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import stubserver.StubServer
import testsupport.Favorites
import testsupport.Favorites.favorite
import testsupport.Favorites.texts
import testsupport.Screens

/** The favorite manager, as the bookcase's edit entry opens it on the comics tab. */
@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
class NewFavoriteManagerTest {
    @Before
    fun setUp() = Favorites.prepare()

    @After
    fun tearDown() {
        StubServer.stop()
    }

    @Test
    fun aFavoriteChosenAndDeletedLeavesTheFavorites() {
        favorite(81, "Moon Harbor")
        favorite(82, "Salt Road")
        BookcaseRouter.openFavoriteManager(RuntimeEnvironment.getApplication(), 0)
        val manager = Screens.started(NewFavoriteManagerActivity::class.java)
        val list = manager.get().findViewById<RecyclerView>(R.id.I0)
        assertTrue(Screens.waitFor { texts(list).containsAll(listOf("Moon Harbor", "Salt Road")) })
        val delete = manager.get().findViewById<View>(R.id.z)
        assertFalse(delete.isEnabled)

        val row = (0 until list.adapter!!.itemCount).first { list.findViewHolderForAdapterPosition(it)?.let { cell -> texts(cell.itemView).contains("Salt Road") } == true }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
        delete.performClick()
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog() is AlertDialog })
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(Screens.waitFor { !texts(list).contains("Salt Road") })
        assertFalse(FavoriteComicRepository.isFavorite(82))
        assertTrue(FavoriteComicRepository.isFavorite(81))
        manager.pause().stop().destroy()
    }

    private fun checkBox(view: View): CheckBox? = view as? CheckBox
        ?: (view as? ViewGroup)?.let { group -> (0 until group.childCount).firstNotNullOfOrNull { checkBox(group.getChildAt(it)) } }

    @Test
    fun aFolderDeletedWithItsWorksTakesThemOutOfTheFavorites() {
        favorite(83, "Tide Pool")
        favorite(84, "Driftwood")
        runBlocking {
            FavoriteFolderRepository.insertFolder(Folder("k83", "Weekend", 1, 1000L, 1000L, 0, 0, 1000L))
            FavoriteFolderRepository.saveFolders(listOf(FolderContent(83, "k83", 1000L)))
        }
        BookcaseRouter.openFavoriteManager(RuntimeEnvironment.getApplication(), 0)
        val manager = Screens.started(NewFavoriteManagerActivity::class.java)
        val list = manager.get().findViewById<RecyclerView>(R.id.I0)
        assertTrue(Screens.waitFor { texts(list).containsAll(listOf("Weekend", "Driftwood")) })

        val row = (0 until list.adapter!!.itemCount).first { list.findViewHolderForAdapterPosition(it)?.let { cell -> texts(cell.itemView).contains("Weekend") } == true }
        list.findViewHolderForAdapterPosition(row)!!.itemView.findViewById<View>(R.id.e0).performClick()
        manager.get().findViewById<View>(R.id.z).performClick()
        assertTrue(Screens.waitFor { ShadowDialog.getLatestDialog() is AlertDialog })
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        checkBox(dialog.window!!.decorView)!!.isChecked = true
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertTrue(Screens.waitFor { runBlocking { FavoriteFolderRepository.observeFolderList("k83").first() } == null && !FavoriteComicRepository.isFavorite(83) })
        assertTrue(FavoriteComicRepository.isFavorite(84))
        manager.pause().stop().destroy()
    }
}
