/*
 * Registers three routes with the given Router. Two different name pairs reach the same login
 * activity, and one path maps to a dialog fragment class.
 */
package com.bravovio.router.generated

import app.router.Router
import routerinit.UriInitializer

class UriAnnotationInit_c7ec7b2ed5eb86f509d4898f3be040bc() : UriInitializer<Router> {
  override fun init(store: Router) {
    store.register("manga", "app", "/login", "com.sysato.comic.apps.NewLoginActivity", false)
    store.register("truecolor.manga", "login", "", "com.sysato.comic.apps.NewLoginActivity", false)
    store.register("manga", "app", "/dialog/login", "com.sysato.comic.layouts.dialog.GpFastLoginDialogFragment", false)
  }
}
