/*
 * Registers one route, manga app /download, to DownloadSelectActivity, which is named by its fully
 * qualified class string.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_6f2467b83c7ad31fb1b8bbf9bbb7ab24 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/download","com.sysato.comic.apps.DownloadSelectActivity", false)   }
}
