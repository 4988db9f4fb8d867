package app.evaluation

import android.content.Context
import app.api.AppRouter
import app.nav.UriRequest
import app.navigation2.RouteLauncher
import app.router.RouterFacade

object ComicRouter {

    //用户中心
    fun openPersonCenter(context: Context, id: Int) {
        val builder = UriRequest(context, "manga://app/person/center")
        // The user id goes into the request as a string, not an int.
        builder.withString("user_id", id.toString())
        RouterFacade.route(builder)
    }

    //举报
    fun openReport(context: Context, id: Int) {
        // report_type is fixed at 3 for this entry; only report_id varies with the given id.
        val uri = "manga://community/report?report_type=3&report_id=" + id
        RouterFacade.route(context, uri)
    }

    //发表评分
    fun openSendEvaluation(context: Context, id: Int, requestCode: Int) {
        val builder = UriRequest(context, "manga://evaluation/sendEvaluation/" + id)
        // Set before route() so the request carries the caller's requestCode.
        builder.requestCode = requestCode
        RouterFacade.route(builder)
    }

    // A work's reviews.
    fun openEvaluation(context: Context, id: Int) {
        RouterFacade.route(context, "manga://evaluation/list/" + id)
    }

    // A work's detail page.
    fun openComicDetail(context: Context, id: Int) {
        val builder = UriRequest(context, "manga://app/detail")
        builder.withString("detail_id", id.toString())
        RouterFacade.route(builder)
    }

    // A work's comic reader, at the reader's place in it.
    fun openComicPage(context: Context, id: Int) {
        RouteLauncher.launchComicReader(context, id, -1, null, -1)
    }

    // A link of the app or the web, as the app's router opens it.
    fun openUrl(context: Context, url: String?, fromSpmId: String? = null) {
        AppRouter.openUrl(context, url, fromSpmId)
    }
}
