package base.common.route

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager

/**
 * ShowFun's router: the route table of its @Router annotations (showfun://app/<path>, and the web
 * share links), opening activities and building fragments from a URI. The query becomes the
 * screen's string extras or arguments. Other http(s) links go to the browser.
 */
object Navigator {
    private val routes = mapOf(
        "/splash" to "media.ake.showfun.splash.SplashActivity",
        "/main" to "media.ake.showfun.main.main.MainActivity",
        "/main/detail" to "media.ake.showfun.main.detail.DetailActivity",
        "/main/about" to "media.ake.showfun.main.person.AboutUsActivity",
        "/main/person" to "media.ake.showfun.main.person.PersonActivity",
        "/main/person/info" to "media.ake.showfun.main.person.PersonInfoActivity",
        "/main/person/info/setting" to "media.ake.showfun.main.person.PersonInfoSettingActivity",
        "/main/history" to "media.ake.showfun.main.history.HistoryActivity",
        "/main/login" to "media.ake.showfun.main.login.LoginActivity",
        "/main/collect" to "media.ake.showfun.main.collect.CollectFragment",
        "/main/hot" to "media.ake.showfun.main.hot.HotFragment",
        "/main/hot/list" to "media.ake.showfun.main.hot.hotlist.HotListFragment",
        "/video/video_list" to "media.ake.showfun.video.list.VideoListActivity",
        "/web/share/video" to "media.ake.showfun.video.list.VideoListActivity",
        "/video/recommend_list" to "media.ake.showfun.video.recommendList.VideoRecommendListFragment",
        "/video/recommend" to "media.ake.showfun.video.recommendPage.VideoRecommendPageFragment",
        "/comment/dialog/list" to "media.ake.showfun.comment.dialogfragment.CommentBottomSheetDialogFragment",
        "/comment/fragment/list" to "media.ake.showfun.comment.fragment.CommentListFragment"
    )

    /** The home's tabs by their fragments' routes, as MainActivity's "type" names them: a link to one opens the home on it. */
    private val homeTabs = mapOf(
        "/video/recommend_list" to "recommend_type",
        "/main/hot" to "special_type",
        "/main/collect" to "collect_type"
    )

    private const val SHARE_HOST = "www.videoshare.example"

    /**
     * The class that [uri] routes to, or null when no route (or no built screen) matches.
     */
    fun resolve(uri: Uri): Class<*>? {
        val ours = (uri.scheme == "showfun" && uri.host == "app") ||
            (uri.scheme?.startsWith("http") == true && uri.host == SHARE_HOST)
        val name = (if (ours) routes[uri.path ?: ""] else null) ?: return null
        return try {
            Class.forName(name)
        } catch (e: ClassNotFoundException) {
            null
        }
    }

    fun open(context: Context, url: String?): Boolean {
        val intent = intentOf(context, url) ?: return false
        if (context !is android.app.Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
        return true
    }

    /** The intent that opens [url]: its route's activity, the home on a tab's route, or the browser for another web link. */
    fun intentOf(context: Context, url: String?): Intent? {
        if (url.isNullOrEmpty()) return null
        val uri = Uri.parse(url)
        val target = resolve(uri)
        val tab = if (target != null) homeTabs[uri.path] else null
        return when {
            tab != null -> Intent().setClassName(context, routes.getValue("/main")).setData(uri).putExtras(queryOf(uri)).putExtra("type", tab)
            target != null && android.app.Activity::class.java.isAssignableFrom(target) ->
                Intent(context, target).setData(uri).putExtras(queryOf(uri))
            target == null && uri.scheme?.startsWith("http") == true -> Intent(Intent.ACTION_VIEW, uri)
            else -> null
        }
    }

    fun navigate(context: Context, uri: Uri): Boolean = open(context, uri.toString())

    /**
     * The fragment that [url] routes to, with the query as its arguments; null when none matches.
     */
    fun createFragment(context: Context, fragmentManager: FragmentManager, url: String): Fragment? {
        val uri = Uri.parse(url)
        val target = resolve(uri) ?: return null
        if (!Fragment::class.java.isAssignableFrom(target)) return null
        return fragmentManager.fragmentFactory.instantiate(context.classLoader, target.name).also {
            it.arguments = queryOf(uri)
        }
    }

    private fun queryOf(uri: Uri): Bundle = Bundle().apply {
        if (uri.isHierarchical) {
            uri.queryParameterNames.forEach { putString(it, uri.getQueryParameter(it)) }
        }
    }
}
