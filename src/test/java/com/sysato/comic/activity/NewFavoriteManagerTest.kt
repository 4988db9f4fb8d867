package com.sysato.comic.activity

import android.content.DialogInterface
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import app.navigation.BookcaseRouter
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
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
}
