/*
 * Registers a single route that maps one path to a fragment class name.
 */
package com.bravovio.router.generated

import app.router.Router
import routerinit.UriInitializer

class UriAnnotationInit_f240f2be02000696277e6b3003c506c0() : UriInitializer<Router> {
  override fun init(store: Router) {
    store.register("manga", "app", "/channel", "com.sysato.comic.fragment.ChannelFragment", false)
  }
}
