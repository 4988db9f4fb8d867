package com.sysato.comic.local

import android.app.Activity
import android.content.ContentProvider
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Bundle
import android.os.Looper
import android.provider.OpenableColumns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.listener2.ChangeListener
import app.router.RouterFacade
import com.blankj.utilcode.util.FileUtils
import com.sysato.comic.R
import com.sysato.comic.local.edit.LocalEditActivity
import com.sysato.comic.local.reader.LocalReaderActivity
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import com.sysato.comic.local.room.LocalDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File

/** Local books: importing a TXT file in the bookcase's Local tab, reading it, deleting it. */
@RunWith(RobolectricTestRunner::class)
class LocalBooksTest {

    /** The document picker's side: the chosen file's name and size (its bytes: registerInputStreamSupplier). */
    class Picked : ContentProvider() {
        override fun onCreate() = true
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val file = File(uri.path!!)
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The bookcase that holds the Local tab (route manga://local/child) and hears whether it has books. */
    class Bookcase : Fragment(), ChangeListener {
        var hasBooks = false
        override fun onStateChanged(viewId: Int, state: Boolean) { hasBooks = state }
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(requireContext()).apply { id = 0x7f7e0001 }
        override fun onViewCreated(view: View, state: Bundle?) {
            childFragmentManager.beginTransaction()
                .add(view.id, childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader,
                    RouterFacade.resolve(requireContext(), "manga://local/child").targetClass!!.name), "local").commitNow()
        }
    }

    private val app = RuntimeEnvironment.getApplication()

    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1500) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(10)
        }
        fail("waited in vain for $what")
    }

    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Picks the file through the Local tab's add tile; returns the tab's host and its grid. */
    private fun importThroughLocalTab(name: String, text: String): Pair<FragmentActivity, Bookcase> {
        val file = File(app.cacheDir, name).apply { writeText(text) }
        Robolectric.setupContentProvider(Picked::class.java, "p7.picked")
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val bookcase = Bookcase()
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, bookcase).commitNow()
        val grid = bookcase.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the add tile") { grid.childCount == 1 }
        grid.getChildAt(0).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        val picked = Uri.parse("content://p7.picked" + file.absolutePath)
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { file.inputStream() }
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
        return activity to bookcase
    }

    @Test
    fun aTxtBookImportedInTheLocalTabIsListedAndOpensAtItsFirstChapter() {
        val (activity, bookcase) = importThroughLocalTab("story.txt", "第1章 出发\n清晨他上路了。\n第2章 到达\n傍晚他到了。\n")
        val grid = bookcase.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the imported book") { grid.childCount == 2 }
        assertTrue(texts(grid.getChildAt(0)).contains("story.txt"))
        assertTrue(bookcase.hasBooks)

        grid.getChildAt(0).performClick()
        val intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        val reader = Robolectric.buildActivity(LocalReaderActivity::class.java, intent).setup().get()
        val web = reader.findViewById<android.webkit.WebView>(R.id.web_view)
        waitFor("the first chapter") { shadowOf(web).lastLoadedUrl?.contains("part0000000000.html") == true }
        assertEquals("story.txt", reader.findViewById<TextView>(R.id.book_name).text.toString())
        assertEquals("2 chapters", reader.findViewById<TextView>(R.id.toc_count_text).text.toString())
        val page = File(Uri.parse(shadowOf(web).lastLoadedUrl).path!!.replace("/data/data/${app.packageName}/files", app.filesDir.path))
        assertTrue(page.readText().contains("清晨他上路了"))
        assertFalse(page.readText().contains("傍晚他到了"))
    }

    @Test
    fun booksDeletedOnTheEditPageLeaveTheDatabaseAndTheDisk() {
        val (_, bookcase) = importThroughLocalTab("notes.txt", "Chapter 1\nfirst\nChapter 2\nsecond\n")
        val grid = bookcase.requireView().findViewById<RecyclerView>(R.id.recycler_view)
        waitFor("the imported book") { grid.childCount == 2 }
        val folder = File(app.filesDir, "local").listFiles()!!.single { it.name != "temp" }

        RouterFacade.route(app, "manga://local/edit")
        val edit = Robolectric.buildActivity(LocalEditActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = edit.findViewById<RecyclerView>(R.id.recycler)
        waitFor("the book on the edit page") { list.childCount == 1 }
        edit.findViewById<View>(R.id.select_all).performClick()
        edit.findViewById<View>(R.id.delete).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = edit.supportFragmentManager.findFragmentByTag("CONFIRM_DELETE_DIALOG") as DialogFragment
        dialog.requireDialog().findViewById<View>(com.sysato.comic.base.ui.R.id.l).performClick()

        waitFor("the edit page to close") { edit.isFinishing }
        assertFalse(folder.exists())
        assertTrue(runBlocking { LocalDatabase.getDatabase(app).readerDao.observeAll().first() }.isEmpty())
    }
}
