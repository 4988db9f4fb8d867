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
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.listener2.ChangeListener
import app.router.RouterFacade
import com.blankj.utilcode.util.Utils
import com.google.gson.Gson
import com.sysato.comic.R
import com.sysato.comic.local.edit.LocalEditActivity
import com.sysato.comic.local.reader.LocalReaderActivity
import com.sysato.comic.local.room.LocalDatabase
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import testsupport.Screens
import java.io.File
import java.time.Duration
import java.util.Locale

/** Local books: importing a TXT file in the bookcase's Local tab, reading it, deleting it. */
@RunWith(RobolectricTestRunner::class)
class LocalBooksTest {

    /** The document picker's side: the chosen file's name and size (its bytes: registerInputStreamSupplier). */
    class Picked : ContentProvider() {
        override fun onCreate() = true
        /**
         * Answers one row with the name and length of the file whose absolute path is the URI's
         * path. The projection, selection and sort order are ignored.
         */
        override fun query(uri: Uri, projection: Array<out String>?, selection: String?, args: Array<out String>?, sort: String?): Cursor {
            val file = File(uri.path!!)
            return MatrixCursor(arrayOf(OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE)).apply { addRow(arrayOf(file.name, file.length())) }
        }
        override fun getType(uri: Uri): String? = null
        override fun insert(uri: Uri, values: ContentValues?): Uri? = null
        /**
         * Delete and update report zero rows, and insert returns null; the import only queries
         * name and size.
         */
        override fun delete(uri: Uri, selection: String?, args: Array<out String>?) = 0
        override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<out String>?) = 0
    }

    /** The bookcase that holds the Local tab (route manga://local/child) and hears whether it has books. */
    class Bookcase : Fragment(), ChangeListener {
        var hasBooks = false
        /**
         * Records the latest state the child reports, which the import test checks together with
         * the grid.
         */
        override fun onStateChanged(viewId: Int, state: Boolean) { hasBooks = state }
        /**
         * The frame gets a fixed id because the child fragment is added into the container with
         * that id.
         */
        override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, state: Bundle?): View =
            FrameLayout(requireContext()).apply { id = 0x7f7e0001 }
        override fun onViewCreated(view: View, state: Bundle?) {
            // The fragment class comes from the route's target and is built through the fragment
            // factory. commitNow makes its view exist at once, so grid lookups right after
            // construction find it.
            childFragmentManager.beginTransaction()
                .add(view.id, childFragmentManager.fragmentFactory.instantiate(requireContext().classLoader,
                    RouterFacade.resolve(requireContext(), "manga://local/child").targetClass!!.name), "local").commitNow()
        }
    }

    private val app = RuntimeEnvironment.getApplication().also {
        // A fresh process for each case: AndroidUtilCode's application and the open local.db are kept in statics.
        Utils.init(it)
        // The Room singleton is reset through reflection before any test code opens the database,
        // so getDatabase opens local.db afresh.
        LocalDatabase::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }
    private val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
    private val bookcase = Bookcase().also {
        // The provider is registered under the authority that pick's URIs use, before the fragment
        // is added.
        Robolectric.setupContentProvider(Picked::class.java, "local.books.picked")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, it).commitNow()
    }
    /**
     * A getter rather than a stored field, so each read finds the recycler in the current view.
     */
    private val grid: RecyclerView get() = bookcase.requireView().findViewById(R.id.recycler_view)

    /**
     * Fails with a message naming what was waited for when Screens.waitFor gives up.
     */
    private fun await(what: String, condition: () -> Boolean) = assertTrue("waited for $what", Screens.waitFor(condition))

    private fun texts(view: View) = Screens.texts(view, ArrayList())

    /** Taps the Local tab's add tile and picks the file in the document picker. */
    private fun pick(name: String, text: String, charset: java.nio.charset.Charset = Charsets.UTF_8) {
        // Written with the given charset, which lets the GBK test hand the importer bytes that are
        // not UTF-8.
        val file = File(app.cacheDir, name).apply { writeText(text, charset) }
        await("the add tile") { grid.childCount > 0 }
        // The add tile is the grid's last child. With one imported book the grid has 2 children:
        // the book at index 0 and the add tile at index 1.
        grid.getChildAt(grid.childCount - 1).performClick()
        val picker = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.intent.action)
        // The file's absolute path becomes the URI path, which is how Picked.query finds the same
        // file.
        val picked = Uri.parse("content://local.books.picked" + file.absolutePath)
        // The bytes come from this supplier, because Picked does not open files.
        shadowOf(app.contentResolver).registerInputStreamSupplier(picked) { file.inputStream() }
        // Delivers the picked URI as the result of the captured picker request, which starts the
        // import.
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, Intent().setData(picked))
    }

    private fun openBook(): WebView {
        grid.getChildAt(0).performClick()
        // The reader's start intent is taken from the activity's shadow, or, if that has none,
        // from the application's.
        val intent = shadowOf(activity).nextStartedActivity ?: shadowOf(app).nextStartedActivity
        return Robolectric.buildActivity(LocalReaderActivity::class.java, intent).setup().get().findViewById(R.id.web_view)
    }

    private fun shownChapter(web: WebView): File =
        File(Uri.parse(shadowOf(web).lastLoadedUrl).path!!.replace("/data/data/${app.packageName}/files", app.filesDir.path))

    /**
     * Takes the first emission of the DAO's observed list, which is the current table content.
     */
    private fun storedBooks() = runBlocking { LocalDatabase.getDatabase(app).readerDao.observeAll().first() }

    /** The texts of the imported book's chapter pages, in order. */
    private fun chapterTexts(): List<String> {
        // The one folder under local other than temp. single throws unless exactly one book has
        // been imported.
        val folder = File(app.filesDir, "local").listFiles()!!.single { it.name != "temp" }
        return File(folder, "content").listFiles()!!.sortedBy { it.name }.map {
            // Each chapter page holds its text as a JSON string after var text = and before ;\n,
            // which Gson decodes back into the original text.
            Gson().fromJson(it.readText().substringAfter("var text = ").substringBefore(";\n"), String::class.java)
        }
    }

    @Test
    fun aTxtBookImportedInTheLocalTabIsListedAndOpensAtItsFirstChapter() {
        pick("story.txt", "第1章 出发\n清晨他上路了。\n第2章 到达\n傍晚他到了。\n")
        // Two children means one book tile plus the add tile. hasBooks also checks that the child
        // reported the change to its parent.
        await("the imported book") { grid.childCount == 2 && texts(grid.getChildAt(0)).contains("story.txt") && bookcase.hasBooks }

        val web = openBook()
        val reader = web.rootView
        // The first chapter page is part0000000000.html, and the table-of-contents count must read
        // 2 chapters for this two-heading text.
        await("the first chapter") { shadowOf(web).lastLoadedUrl?.contains("part0000000000.html") == true && texts(reader).contains("story.txt")
            && reader.findViewById<TextView>(R.id.toc_count_text).text.toString() == "2 chapters" }
        assertTrue(shownChapter(web).readText().contains("清晨他上路了"))
        assertFalse(shownChapter(web).readText().contains("傍晚他到了"))
    }

    @Test
    fun aTxtBookOpensOnAPhoneThatWritesDecimalsWithAComma() {
        pick("story.txt", "第1章 出发\n清晨他上路了。\n第2章 到达\n傍晚他到了。\n")
        await("the imported book") { grid.childCount == 2 }
        val locale = Locale.getDefault()
        // With a German default locale a float such as 1.0 would format as 1,0, so the font size
        // text must stay 1.0. The previous locale is restored in finally so later tests are not
        // affected.
        Locale.setDefault(Locale.GERMANY)
        try {
            val web = openBook()
            await("the first chapter") { shadowOf(web).lastLoadedUrl?.contains("part0000000000.html") == true }
            assertEquals("1.0", web.rootView.findViewById<TextView>(R.id.font_size_text).text.toString())
        } finally {
            Locale.setDefault(locale)
        }
    }

    @Test
    fun aReopenedBookOpensWhereTheReaderLeftIt() {
        pick("story.txt", "第1章 出发\n清晨他上路了。\n第2章 到达\n傍晚他到了。\n")
        await("the imported book") { grid.childCount == 2 }
        // The book's folder name is used as its key in the DAO calls below.
        val md5 = File(app.filesDir, "local").listFiles()!!.single { it.name != "temp" }.name
        val dao = LocalDatabase.getDatabase(app).readerDao
        val first = openBook()
        await("the first chapter") { shadowOf(first).lastLoadedUrl?.contains("part0000000000.html") == true }
        // The page reports where the reader is (window.local.onCurrentPos), as it does when the reader leaves.
        page(first, "onCurrentPos", "p3")
        // The returned row's position is polled until the bridge call has been stored.
        await("the stored position") { runBlocking { dao.updateLikeCount(md5, 0).position } == "p3" }

        val again = openBook()
        await("the first chapter again") { shadowOf(again).lastLoadedUrl?.contains("part0000000000.html") == true }
        // Lets 25 rounds of 20 ms pass, about 500 ms of both main-looper time and real time, so
        // queued and background work in the reader settles before its script is said to be ready.
        repeat(25) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); Thread.sleep(20) }
        // The page's script has loaded (window.local._jsInjectCompelete) and asks where to start.
        page(again, "_jsInjectCompelete")
        // The stored position p3 must come back in a URL the page loads, as a JSON pos field.
        await("the page to start at the stored position") { shadowOf(again).lastLoadedUrl?.contains("\"pos\":\"p3\"") == true }
    }

    /** Calls the reader's bridge as its page's script does. */
    private fun page(web: WebView, method: String, vararg args: String) {
        val bridge = shadowOf(web).getJavascriptInterface("local")
        // The bridge method is found by name and made accessible. single requires exactly one
        // declared method with that name, and the string arguments are passed as they are.
        bridge.javaClass.declaredMethods.single { it.name == method }.apply { isAccessible = true }.invoke(bridge, *args)
    }

    @Test
    fun aLongTxtBookIsSplitIntoWholeChapters() {
        // 400 headings, each followed by 30 identical lines, make a file large enough to need
        // splitting. Each chapter must start with its own heading, and the pages joined must equal
        // the input.
        val text = (1..400).joinToString("") { "第${it}章 旅途\n" + "他走过山川河流，看见了远方的城市。\n".repeat(30) }
        pick("long.txt", text)
        await("the imported book") { grid.childCount == 2 }
        val chapters = chapterTexts()
        assertEquals(400, chapters.size)
        chapters.forEachIndexed { i, chapter -> assertTrue(chapter.take(12), chapter.startsWith("第${i + 1}章 旅途\n")) }
        assertEquals(text, chapters.joinToString(""))
    }

    @Test
    fun aLongTxtBookWithoutHeadingsKeepsAllItsText() {
        // 12000 lines without a single heading must come back unchanged when the pages are joined,
        // so splitting loses no text.
        val text = "He walked on through the hills and saw the city far away.\n".repeat(12000)
        pick("plain.txt", text)
        await("the imported book") { grid.childCount == 2 }
        assertEquals(text, chapterTexts().joinToString(""))
    }

    @Test
    fun aGbkTxtBookIsReadAsGbk() {
        // The file is written in GBK; the chapter read from disk must still contain the text, so
        // the importer has to detect the encoding.
        pick("old.txt", "第1章 出发\n清晨他上路了。\n", charset("GBK"))
        await("the imported book") { grid.childCount == 2 }
        val web = openBook()
        await("the first chapter") { shadowOf(web).lastLoadedUrl?.contains("part0000000000.html") == true }
        assertTrue(shownChapter(web).readText().contains("清晨他上路了"))
    }

    @Test
    fun aFileThatIsNoTxtOrIsImportedTwiceIsRefused() {
        pick("cover.png", "not a book")
        await("the refusal") { ShadowToast.getLatestToast() != null }
        // A .png is refused with this toast and leaves no row in the database.
        assertEquals("This file can't be imported. Choose a .txt or .mobi book.", ShadowToast.getTextOfLatestToast())
        assertTrue(storedBooks().isEmpty())

        pick("story.txt", "第1章 出发\n清晨他上路了。\n")
        await("the imported book") { grid.childCount == 2 }
        // Reset so that the next await sees only the toast from the second import of the same
        // file.
        ShadowToast.reset()
        pick("story.txt", "第1章 出发\n清晨他上路了。\n")
        await("the refusal") { ShadowToast.getLatestToast() != null }
        assertEquals("This book has already been imported.", ShadowToast.getTextOfLatestToast())
        assertEquals(1, storedBooks().size)
        // The duplicate adds no row and no tile: one stored book, and the grid still holds the
        // book plus the add tile.
        assertEquals(2, grid.childCount)
    }

    @Test
    fun booksDeletedOnTheEditPageLeaveTheDatabaseAndTheDisk() {
        pick("notes.txt", "Chapter 1\nfirst\nChapter 2\nsecond\n")
        await("the imported book") { grid.childCount == 2 }
        val folder = File(app.filesDir, "local").listFiles()!!.single { it.name != "temp" }

        RouterFacade.route(app, "manga://local/edit")
        val edit = Robolectric.buildActivity(LocalEditActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
        val list = edit.findViewById<RecyclerView>(R.id.recycler)
        await("the book on the edit page") { list.childCount == 1 }
        edit.findViewById<View>(R.id.select_all).performClick()
        edit.findViewById<View>(R.id.delete).performClick()
        // Idling the main looper lets the confirm dialog be shown before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle()
        val dialog = edit.supportFragmentManager.findFragmentByTag("CONFIRM_DELETE_DIALOG") as DialogFragment
        // The click goes to the dialog view with this id; the edit page is then expected to
        // finish.
        dialog.requireDialog().findViewById<View>(com.sysato.comic.base.ui.R.id.l).performClick()

        await("the edit page to close") { edit.isFinishing }
        // The rows go first and close the page; the files follow in the background.
        await("the book's folder to go") { !folder.exists() }
        assertTrue(storedBooks().isEmpty())
    }
}
