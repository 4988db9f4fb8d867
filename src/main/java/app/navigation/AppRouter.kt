package app.navigation

import android.content.Context
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.dormenix.WebDialogs
import app.nav.UriRequest
import app.router.RouterFacade

object AppRouter {

    @JvmStatic
    fun openUrlWithSpmId(context: Context?, url: String?, fromSpmId: String) {
        // A null context makes the call a silent no-op, and nothing is routed.
        if (context == null) return

        UriRequest(context, url).apply {
            // from_spmid is attached even when fromSpmId is empty, unlike the nullable variants in
            // the other routers.
            withString("from_spmid", fromSpmId)
            RouterFacade.route(this)
        }
    }

    @JvmStatic
    fun openHome(context: Context) {
        if (WebDialogs.shouldShowGenderHint(context)) {
            RouterFacade.route(context, "manga://app/guide")
        } else {
            RouterFacade.route(context, "manga://app/main")
        }
    }

    fun createFragment(context: Context, fragmentManager: FragmentManager, router: String): Fragment {
        return RouterFacade.resolve(context.applicationContext, router).let {
            if (it.isSuccess()) {
                // The fragment receives the resolution's extras as its arguments.
                fragmentManager.fragmentFactory.instantiate(context.classLoader, it.targetClass!!.name).apply {
                    arguments = it.extras
                }
            } else {
                PlaceholderFragment()
            }
        }
    }

    fun openNewPost(context: Context, userId: String, defaultForms: String) {
        RouterFacade.route(context, "manga://app/community/newSendPosts?user_id=$userId&default_forms=$defaultForms")
    }

    fun openPersonCenter(context: Context, userId: Int) {
        RouterFacade.route(context, "manga://app/person/center?user_id=$userId")
    }

    fun openPhoto(context: Context, photoKey: String?) {
        // A null photoKey routes nothing.
        photoKey?.let { RouterFacade.route(context, "manga://app/photo?photo_key=$it") }
    }

    fun openReport(context: Context, reportType: Int, reportId: Int) {
        RouterFacade.route(context, "manga://community/report?report_type=$reportType&report_id=$reportId")
    }
}
