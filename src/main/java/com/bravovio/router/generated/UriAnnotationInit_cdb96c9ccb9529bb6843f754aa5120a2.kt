/*
 * Registers three routes with the given Router. Two of them reach the rank activity, and one path
 * carries a {type_id} placeholder segment.
 */
package com.bravovio.router.generated

import app.router.Router
import routerinit.UriInitializer

class UriAnnotationInit_cdb96c9ccb9529bb6843f754aa5120a2() : UriInitializer<Router> {
  override fun init(store: Router) {
    store.register("manga", "app", "/rank", "com.sysato.comic.activity.CartoonRankActivity", false)
    store.register("truecolor.manga", "ranking", "/{type_id}", "com.sysato.comic.activity.CartoonRankActivity", false)
    store.register("manga", "app", "/rank/list/fragment", "com.sysato.comic.apps.fragments.CartoonRankListFragment", false)
  }
}
