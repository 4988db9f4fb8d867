package app.comment

import android.app.Activity
import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.navigation.PlaceholderFragment
import app.nav.UriRequest
import app.router.RouterFacade

object CommentNavigator {
    @JvmStatic
    fun createEpisodeCommentFragment(context: Context, fm: FragmentManager, episodeId: Int): Fragment {
        val url = "manga://comment/newCommentList?episode_id=${episodeId}"
        return createFragment(context, fm, url)
    }

    @JvmStatic
    fun createRelatedCommentFragment(context: Context, fm: FragmentManager, relatedId: Int): Fragment {
        val url = "manga://comment/newCommentList?related_id=${relatedId}"
        return createFragment(context, fm, url)
    }

    /**
     * The application context is used only to resolve the route. The caller's context supplies the
     * class loader for creating the fragment.
     */
    private fun createFragment(context: Context, manager: FragmentManager, url: String): Fragment {
        val routeResult = RouterFacade.resolve(context.applicationContext, url)
        // Both checks are needed. The `!!` on the next line relies on targetClass having been
        // confirmed non-null here.
        return if (routeResult.isSuccess && routeResult.targetClass != null) {
            manager.fragmentFactory.instantiate(context.classLoader, routeResult.targetClass!!.name).apply {
                // The extras from the route, such as episode_id or related_id, become the
                // fragment's arguments.
                arguments = routeResult.extras
            }
        } else {
            PlaceholderFragment()
        }
    }

    @JvmStatic
    fun openUserProfile(context: Context, userId: Int) {
        RouterFacade.route(context, "manga://app/person/center?user_id=${userId}&position=1")
    }

    @JvmStatic
    fun reportComment(context: Context, id: String) {
        // reportComment and reportCommunity build the same report route and differ only in the
        // report_type value.
        RouterFacade.route(context, "manga://community/report?report_type=6&report_id=$id")
    }

    @JvmStatic
    fun reportCommunity(context: Context, id: String) {
        RouterFacade.route(context, "manga://community/report?report_type=5&report_id=$id")
    }

    /**
     * A null context makes this a no-op. The login_status flag is sent as the string "true" or
     * "false".
     */
    fun openLogin(context: Context?, loginStatus: Boolean = true, requestCode: Int = -1) {
        if (context != null) {
            val urlRequest = UriRequest(context, "manga://app/login")
            urlRequest.withString("login_status", loginStatus.toString())
            // The request code is attached only when the context is an Activity. Starting a screen
            // for a result needs an Activity to receive it.
            if (context is Activity) {
                urlRequest.setRequestCode(requestCode)
            }
            RouterFacade.route(urlRequest)
        }
    }
}
