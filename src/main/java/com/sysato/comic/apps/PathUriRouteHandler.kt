/*
 * Routes the URI found inside a request's path. It takes that URI's scheme, authority, path and
 * fragment, keeps the outer query, hands the rebuilt URI to RouterFacade and returns null.
 */
package com.sysato.comic.apps

import android.net.Uri
import app.router.RouterFacade
import app.nav.UriRequest
import app.router2.Callback

class PathUriRouteHandler : Callback() {

    override fun handle(request: UriRequest): Any? {
        val context = request.context
        val path = request.uri.path
        val realPath = path?.substring(1)
        val realUri = Uri.parse(realPath)
        // buildUpon keeps the outer query parameters while the other parts are replaced by the
        // inner URI's.
        val routerUri = request.uri.buildUpon()
            .authority(realUri.authority)
            .path(realUri.path)
            .scheme(realUri.scheme)
            .fragment(realUri.fragment)
            .build()
        RouterFacade.route(context, routerUri.toString())
        return null
    }
}
