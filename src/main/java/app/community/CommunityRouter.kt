package app.community

import android.content.Context
import androidx.fragment.app.FragmentManager
import app.comic.util2.FastLoginDialogHelper
import app.navigation.AppRouter
import app.router.RouterFacade
import app.api.AppRouter as AccountRouter

/**
 * Opens the community's pages through the app's router.
 */
object CommunityRouter {
    /** The community rules page, where the reader accepts them. */
    @JvmStatic
    fun openAgreement(context: Context) {
        RouterFacade.route(context, "manga://app/community/agreement")
    }

    @JvmStatic
    fun openSearch(context: Context) {
        RouterFacade.route(context, "manga://app/search")
    }

    /** A user's centre, opened on the tab at startTabPosition. */
    @JvmStatic
    fun openPersonCenter(context: Context, userId: Int, startTabPosition: Int) {
        AccountRouter.openPersonCenter(context, userId, startTabPosition)
    }

    @JvmStatic
    fun openNewSendPosts(context: Context, userId: Int) {
        AppRouter.openNewPost(context, userId.toString(), "")
    }

    @JvmStatic
    fun openWithSpmid(context: Context, url: String?, fromSpmId: String) {
        AppRouter.openUrlWithSpmId(context, url, fromSpmId)
    }

    @JvmStatic
    fun openReport(context: Context, reportType: Int, reportId: Int) {
        AppRouter.openReport(context, reportType, reportId)
    }

    /** The app's quick sign-in dialog, as the screens' own login prompt shows it. */
    @JvmStatic
    fun showLoginDialog(fragmentManager: FragmentManager) {
        FastLoginDialogHelper.showFastLoginDialogAt(fragmentManager, null, 4)
    }
}
