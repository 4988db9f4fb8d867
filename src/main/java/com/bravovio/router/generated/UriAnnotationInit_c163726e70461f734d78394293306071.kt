/*
 * Registers four routes with the given Router, each keyed by two names and a path and mapped to a
 * class name, with false passed throughout.
 */
package com.bravovio.router.generated

import app.router.Router
import routerinit.UriInitializer

class UriAnnotationInit_c163726e70461f734d78394293306071() : UriInitializer<Router> {
  override fun init(store: Router) {
    store.register("manga", "app", "/auth/email", "com.sysato.comic.apps.AuthenticateEmailActivity", false)
    // An empty path under a second pair of names leads to the same activity as the entry above.
    store.register("truecolor.manga", "bindmail", "", "com.sysato.comic.apps.AuthenticateEmailActivity", false)
    store.register("manga", "app", "/pwd/change", "com.sysato.comic.apps.ChangePasswordActivity", false)
    store.register("manga", "app", "/pwd/find_back", "com.sysato.comic.apps.FindPasswordActivity", false)
  }
}
