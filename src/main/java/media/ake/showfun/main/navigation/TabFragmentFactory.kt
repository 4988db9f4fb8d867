package media.ake.showfun.main.navigation

import android.content.Context
import android.net.Uri
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.navigation.PlaceholderFragment
import app.shared.core.db.AccountInfo
import base.common.route.Navigator
import media.ake.showfun.ShowFunApplication
import media.ake.showfun.manager.AccountManager
import media.ake.showfun.playlist.VideoDataProvider

/**
 * The screens the ShowFun home opens and the fragments of its tabs, by their showfun:// routes.
 */
object TabFragmentFactory {
    private const val APP = "showfun://app"

    fun openUserCenter(context: Context) {
        Navigator.open(context, "$APP/main/person")
    }

    fun openHistory(context: Context) {
        Navigator.open(context, "$APP/main/history")
    }

    fun showLogin(context: Context, spmId: String, fragmentManager: FragmentManager) {
        Navigator.open(context, "$APP/main/login?from_spmid=$spmId")
    }

    /**
     * Runs [action] for a signed-in user; else opens the login (its result comes back to [fragment]
     * under [requestCode], which runs the action again).
     */
    fun requireLogin(fragment: Fragment, requestCode: Int, spmId: String, action: () -> Unit) {
        if (AccountManager.isLoggedIn()) {
            action()
        } else {
            val intent = Navigator.intentOf(fragment.requireContext(), "$APP/main/login?from_spmid=$spmId")
            if (intent != null) fragment.startActivityForResult(intent, requestCode)
        }
    }

    /** The comments sheet of a video's episode. */
    fun createCommentDialog(context: Context, fragmentManager: FragmentManager?, videoId: String?, episodeId: String?): DialogFragment? =
        fragmentManager?.let {
            Navigator.createFragment(context, it, "$APP/comment/dialog/list?video_id=${Uri.encode(videoId ?: "")}&episode_id=${Uri.encode(episodeId ?: "")}")
        } as? DialogFragment

    fun login(context: Context, fromSpm: String, fragmentManager: FragmentManager) {
        showLogin(context, fromSpm, fragmentManager)
    }

    fun openUserInfo(context: Context, accountInfo: AccountInfo) {
        Navigator.open(context, "$APP/main/person/info?user_id=${accountInfo.id}")
    }

    /**
     * A video's page (its detail), from a screen with no context at hand.
     */
    fun openVideo(videoId: String) {
        Navigator.open(ShowFunApplication.instance, "$APP/main/detail?video_id=${Uri.encode(videoId)}")
    }

    /**
     * The player, on [videoId] from episode [episodeIndex] (-1: where the user left it), with the
     * opening screen's videos to go on with.
     */
    fun openPlayer(context: Context, videoId: String, episodeIndex: Int, provider: VideoDataProvider) {
        Navigator.open(context, "$APP/video/video_list?video_id=${Uri.encode(videoId)}&episode=$episodeIndex")
    }

    /**
     * The collect tab's logged-out row: the user logs in.
     */
    fun showTab(context: Context, spmId: String, fragmentManager: FragmentManager) {
        showLogin(context, spmId, fragmentManager)
    }

    /**
     * The player on a video the collect tab shows, with its videos to go on with.
     */
    fun openVideo(context: Context, videoId: String?, provider: VideoDataProvider) {
        openPlayer(context, videoId ?: "", -1, provider)
    }

    /**
     * The player on a video a list shows, with that list's videos to go on with.
     */
    fun showVideo(context: Context, videoId: String?, provider: VideoDataProvider) {
        openPlayer(context, videoId ?: "", -1, provider)
    }

    /**
     * A link a server-given card points at (a route of the app, or a web page).
     */
    fun openUrl(context: Context, url: String) {
        Navigator.open(context, url)
    }

    fun goEdit(context: Context) {
        Navigator.open(context, "$APP/main/person/info/setting")
    }

    fun openAboutUs(context: Context) {
        Navigator.open(context, "$APP/main/about")
    }

    /**
     * ShowFun's message screen isn't in this tree; its route opens nothing here.
     */
    fun openMessages(context: Context) {
        Navigator.open(context, "$APP/main/message")
    }

    fun createRecommendFragment(context: Context, fragmentManager: FragmentManager): Fragment =
        tab(context, fragmentManager, "$APP/video/recommend_list")

    fun createSpecialFragment(context: Context, fragmentManager: FragmentManager, id: Int): Fragment =
        tab(context, fragmentManager, "$APP/main/hot?group_id=$id")

    fun createCollectFragment(context: Context, fragmentManager: FragmentManager): Fragment =
        tab(context, fragmentManager, "$APP/main/collect")

    /**
     * A tab of a hot page: its card list.
     */
    fun create(context: Context, fragmentManager: FragmentManager, id: String, title: String): Fragment =
        tab(context, fragmentManager, "$APP/main/hot/list?id=${Uri.encode(id)}&title=${Uri.encode(title)}")

    private fun tab(context: Context, fragmentManager: FragmentManager, url: String): Fragment =
        Navigator.createFragment(context, fragmentManager, url) ?: PlaceholderFragment()
}
