/*
 * Registers two app routes: /home to HomeFragment and the nested /home/homeRecommend to
 * HomeRecommendFragment2, each named by a class-name string.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_991eb42a3df6b866d11d1462e6a797de : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/home","com.sysato.comic.home.home.HomeFragment", false)
        store.register("manga","app","/home/homeRecommend","com.sysato.comic.home.homerecommend.HomeRecommendFragment2", false)   }
}
