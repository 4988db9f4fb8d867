/*
 * Registers six app-level routes. WebViewFragment is the target of both the fixed /webview path
 * and a truecolor.manga open pattern.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_73a4f4f20f2e356236aa762bee4bfdfe : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/newUserRecommend","com.sysato.comic.activity.NewUserRecommendActivity", false)
        store.register("manga","app","/uriproxy","com.sysato.comic.apps.UriProxyActivity", false)
        // The action init also registers truecolor.manga open, but that entry has an empty third
        // key, goes to PathUriRouteHandler and uses the app.router2 Router type.
        store.register("truecolor.manga","open","/{web_view_url}","com.sysato.comic.apps.WebViewFragment", false)
        store.register("manga","app","/webview","com.sysato.comic.apps.WebViewFragment", false)
        store.register("manga","app","/guide","com.sysato.comic.activity.GuideActivity", false)
        store.register("manga","app","/welcome","com.sysato.comic.apps.WelcomeActivity", false)   }
}
