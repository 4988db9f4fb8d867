/*
 * Registers four reader routes with the given Router. Paths with {detail_id} and {episode_index}
 * placeholders carry values in path segments.
 */
package com.bravovio.router.generated

import app.router.Router
import routerinit.UriInitializer

class UriAnnotationInit_f4a8062917a2e2da920e3e8070c94695() : UriInitializer<Router> {
  override fun init(store: Router) {
    store.register("manga", "app", "/fiction/read", "com.sysato.comic.apps.book.NewBookReadActivity", false)
    store.register("truecolor.manga", "read", "/3/{detail_id}", "com.sysato.comic.apps.book.NewBookReadActivity", false)
    store.register("truecolor.manga", "readEpisode", "/3/{detail_id}/{episode_index}", "com.sysato.comic.apps.book.NewBookReadActivity", false)
    // Same path pattern as the entry above under a different second name, but it maps to a
    // different activity class.
    store.register("truecolor.manga", "oldReadEpisode", "/3/{detail_id}/{episode_index}", "com.sysato.comic.apps.book.BookReadActivity", false)
  }
}
