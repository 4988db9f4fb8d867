package com.sysato.comic.apps

import android.net.Uri
import app.router.RouterFacade
import router.RouteHandler
import routerequest.RouteRequest

class PathUriRouteHandler : RouteHandler() {

    override fun handle(request: RouteRequest): Any? {
        val context = request.context
        val path = request.uri.path
        val realPath = path?.substring(1)
        val realUri = Uri.parse(realPath)
        val routerUri = request.uri.buildUpon()
            .authority(realUri.authority)
            .path(realUri.path)
            .scheme(realUri.scheme)
            .fragment(realUri.fragment)
            .build()
        RouterFacade.open(context, routerUri.toString())
        return null
    }
}
