/*
 * Registers three routes that all open NewSearchActivity: the fixed /search path and two
 * truecolor.manga search patterns. One of those patterns puts a /forum segment before the
 * {search_word} placeholder.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_2f94d739622323abf7d203674904fbd5 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/search","com.sysato.comic.search.NewSearchActivity", false)
        store.register("truecolor.manga","search","/{search_word}","com.sysato.comic.search.NewSearchActivity", false)
        store.register("truecolor.manga","search","/forum/{search_word}","com.sysato.comic.search.NewSearchActivity", false)   }
}
