/*
 * Registers message routes. MessageActivity is reached through manga app /message and through
 * truecolor.manga mymessage with an empty path. SystemMessageActivity is reached through
 * truecolor.manga message, also with an empty path.
 */
package com.bravovio.router.generated

import routerinit.UriInitializer
import app.router.Router

class UriAnnotationInit_7b9c619507fbd2d9b69021df5840fcd4 : UriInitializer<Router> {
    override fun init(store: Router) {
        store.register("manga","app","/message","com.sysato.comic.apps.MessageActivity", false)
        store.register("truecolor.manga","mymessage","","com.sysato.comic.apps.MessageActivity", false)
        store.register("truecolor.manga","message","","com.sysato.comic.apps.SystemMessageActivity", false)   }
}
