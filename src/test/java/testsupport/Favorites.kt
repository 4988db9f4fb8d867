package testsupport

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import app.dormenix.WebDialogs
import app.navigation.BookcaseRouter
import com.drakeet.multitype.MultiTypeAdapter
import com.sysato.comic.bookcase.R
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.models.ComicDetailResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import start.StartApp

/** What the favorites tests share: comics favorited, the main screen with a folder's page open, works chosen there in edit mode. */
object Favorites {
    /** The stand-in server, and no gender question over the main screen. */
    @JvmStatic
    fun prepare() {
        Screens.useStubServer()
        WebDialogs.setShowGenderHint(RuntimeEnvironment.getApplication(), false)
    }

    /** Favorites the comic as its detail page does (9 episodes), once stored. */
    @JvmStatic
    fun favorite(id: Int, title: String) = runBlocking(Dispatchers.IO) {
        FavoriteComicRepository.saveComic(ComicDetailResult.ComicDetail().apply {
            this.id = id
            this.title = title
            episodesCount = 9
        })
        var waited = 0
        while (!FavoriteComicRepository.isFavorite(id) && waited++ < 100) delay(20)
    }

    @JvmStatic
    fun texts(view: View): List<String> = Screens.texts(view, ArrayList())

    /** The main screen, with the folder's page open as the bookcase opens it once all of [shown] is listed; returns the page's view. */
    fun openFolderPage(key: String, vararg shown: String): Pair<FragmentActivity, View> {
        val screen = StartApp.launch(null, 8) as FragmentActivity
        BookcaseRouter.showFavoriteFolderDialog(screen.supportFragmentManager, key)
        val root = screen.supportFragmentManager.findFragmentByTag("favorite_folder")!!.requireView()
        assertTrue(Screens.waitFor { texts(root).containsAll(shown.asList()) })
        return screen to root
    }

    /** Turns the folder page's edit mode on and chooses the work titled [title]. */
    fun chooseInEditMode(root: View, title: String) {
        root.findViewById<View>(R.id.book_search_title_text).performClick()
        val list = root.findViewById<RecyclerView>(R.id.book_search_results)
        val row = (0 until list.adapter!!.itemCount).first { texts(list.findViewHolderForAdapterPosition(it)!!.itemView).contains(title) }
        list.findViewHolderForAdapterPosition(row)!!.itemView.performClick()
    }

    /** The position of the first item of the list's adapter that matches, -1 if none does. */
    @JvmStatic
    fun positionOf(list: RecyclerView, match: (Any) -> Boolean) = (list.adapter as MultiTypeAdapter).items.indexOfFirst(match)

    /** The cell at the position, scrolled into the list's view (other tests' favorites may push it out). */
    @JvmStatic
    fun cellAt(list: RecyclerView, position: Int): View {
        list.scrollToPosition(position)
        list.measure(View.MeasureSpec.makeMeasureSpec(list.width, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(list.height, View.MeasureSpec.EXACTLY))
        list.layout(list.left, list.top, list.right, list.bottom)
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }
}
