/*
 * Opens bookcase-related screens, and most methods here fill a UriRequest with string extras and
 * route it. The two favorite-folder calls build their request from a Fragment and a request code
 * instead of a Context. createLocalChildFragment resolves a route into a Fragment instance.
 * showFavoriteFolderDialog adds a dialog fragment directly, without routing.
 */
package app.navigation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.nav.UriRequest
import app.router.RouterFacade
import com.sysato.comic.dialog.FavoriteFolderPageDialogFragment

object BookcaseRouter {
    /**
     * Resolves the route and instantiates the target class with the FragmentManager's factory and
     * the context's class loader. A failed resolution or a null target class yields a
     * PlaceholderFragment, so the caller gets a Fragment instead of null.
     */
    private fun createFragment(context: Context, fragmentManager: FragmentManager, router: String): Fragment {
        return RouterFacade.resolve(context.applicationContext, router).let {
            if (it.isSuccess() && it.targetClass != null) {
                fragmentManager.fragmentFactory.instantiate(context.classLoader, it.targetClass!!.name).apply {
                    arguments = it.extras
                }
            } else {
                PlaceholderFragment()
            }
        }
    }

    @JvmStatic
    fun openUrlWithSpmId(context: Context?, url: String?, fromSpmId: String?) {
        if (context == null) return

        UriRequest(context, url).apply {
            // A null or empty fromSpmId leaves from_spmid unset rather than sending an empty
            // value.
            if (!fromSpmId.isNullOrEmpty()) {
                withString("from_spmid", fromSpmId)
            }
            RouterFacade.route(this)
        }
    }

    fun createLocalChildFragment(context: Context, fragmentManager: FragmentManager): Fragment {
        return createFragment(context, fragmentManager, "manga://local/child")
    }

    fun openLocalEdit(context: Context) {
        RouterFacade.route(context, "manga://local/edit")
    }

    fun openSearch(context: Context) {
        RouterFacade.route(context, "manga://app/search")
    }

    fun addFavoriteFolder(fragment: Fragment, type: Int, folderKey: String, requestCode: Int) {
        UriRequest(fragment, "manga://app/favorite/folder/add").apply {
            // Numeric values are sent as strings because every extra here goes through withString;
            // for example, type 2 becomes "2".
            withString("type", type.toString())
            withString("key", folderKey)
            // The caller's requestCode is attached before routing, so the caller can match it when
            // handling a result.
            setRequestCode(requestCode)
            RouterFacade.route(this)
        }
    }

    fun showFavoriteFolderDialog(fragmentManager: FragmentManager, folderKey: String, isNewFolder: Boolean = false) {
        // commitNowAllowingStateLoss adds the dialog synchronously and does not throw if the
        // manager's state is already saved. The tag favorite_folder identifies the dialog for
        // later lookup, and isNewFolder defaults to false.
        fragmentManager.beginTransaction()
                .add(FavoriteFolderPageDialogFragment.newInstance(folderKey, isNewFolder), "favorite_folder")
                .commitNowAllowingStateLoss()
    }

    fun moveFavoriteFolder(fragment: Fragment, key: String, type: Int, requestCode: Int) {
        UriRequest(fragment, "manga://app/favorite/folder/move").apply {
            withString("type", type.toString())
            withString("key", key)
            setRequestCode(requestCode)
            RouterFacade.route(this)
        }
    }

    fun openDownloadEpisodes(context: Context, cartoonId: Int) {
        UriRequest(context, "manga://app//bookcase/manager/download/episodes").apply {
            withString("cartoon_id", cartoonId.toString())
            RouterFacade.route(this)
        }
    }

    fun openDownloadManager(context: Context, type: Int) {
        // The download, favorite and history managers share one pattern, with type as the only
        // string extra.
        UriRequest(context, "manga://app//bookcase/manager/download").apply {
            withString("type", type.toString())
            RouterFacade.route(this)
        }
    }

    fun openFavoriteManager(context: Context, type: Int) {
        UriRequest(context, "manga://app//bookcase/manager/favorite").apply {
            withString("type", type.toString())
            RouterFacade.route(this)
        }
    }

    fun openHistoryManager(context: Context, type: Int) {
        UriRequest(context, "manga://app//bookcase/manager/history").apply {
            withString("type", type.toString())
            RouterFacade.route(this)
        }
    }
}
