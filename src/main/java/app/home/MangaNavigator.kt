/*
 * Opens manga screens by building truecolor.manga URIs, or by wrapping a given URL in a
 * UriRequest, and passes them to RouterFacade.
 */
package app.home

import android.content.Context
import app.nav.UriRequest
import app.router.RouterFacade

object MangaNavigator {
    fun openRanking(context: Context) {
        RouterFacade.route(context, "truecolor.manga://ranking/1")
    }

    @JvmStatic
    fun openUrlWithSpmid(context: Context?, url: String?, from_spmid: String) {
        if (context == null) {
            return
        }
        // A null context returns before routing. Otherwise from_spmid travels with the request as
        // a string extra.
        RouterFacade.route(UriRequest(context, url).apply {
            withString("from_spmid", from_spmid)
        })
    }

    @JvmStatic
    fun openLibraryPage(context: Context, tabIndex: Int, mangaId: Int) {
        val page = when (tabIndex) {
            0 -> "history"
            2 -> "download"
            else -> "favorite"
        }
        val suffix = if (mangaId > 0) "/$mangaId" else ""
        RouterFacade.route(context, "truecolor.manga://$page$suffix")
    }
}
