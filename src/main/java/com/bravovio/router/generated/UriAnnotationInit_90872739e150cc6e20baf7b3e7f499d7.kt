/*
 * Registers a single route, manga app /pay, targeting PayGoogleActivity by its fully qualified
 * class-name string.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_90872739e150cc6e20baf7b3e7f499d7 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/pay","com.sysato.comic.payment.PayGoogleActivity", false)   }
}
