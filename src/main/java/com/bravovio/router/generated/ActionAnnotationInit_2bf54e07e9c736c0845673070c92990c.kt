/*
 * Registers action handlers on an app.router2 Router when init is called. Each handler is keyed by
 * three strings, and the third key is empty in every entry. Nothing is returned, so these routes
 * exist only after a caller passes its Router to init. The app and install keys both lead to
 * AppLinkHandler.
 */
package com.bravovio.router.generated

import app.router2.ActionRouteMarker
import app.router2.Router
import com.sysato.comic.apps.AppLinkHandler
import com.sysato.comic.apps.ExternalViewRouteHandler
import com.sysato.comic.apps.OpenPageHandler
import com.sysato.comic.apps.OpenUriHandler
import com.sysato.comic.apps.PathUriRouteHandler
import com.sysato.comic.apps.RedirectUrlHandler

class ActionAnnotationInit_2bf54e07e9c736c0845673070c92990c : ActionRouteMarker<Router> {
    override fun init(store: Router) {
        store.register("truecolor.manga","inAppPurchase","",OpenPageHandler())
        store.register("truecolor.manga","app","",AppLinkHandler())
        store.register("truecolor.manga","install","",AppLinkHandler())
        store.register("truecolor.manga","open","",PathUriRouteHandler())
        // The outhttp and outhttps keys, with empty second and third keys, both go to
        // ExternalViewRouteHandler. Each register call builds its own handler instance.
        store.register("outhttp","","",ExternalViewRouteHandler())
        store.register("outhttps","","",ExternalViewRouteHandler())
        // The runhttp and runhttps keys likewise share the handler type RedirectUrlHandler, with a
        // separate instance for each.
        store.register("runhttp","","",RedirectUrlHandler())
        store.register("runhttps","","",RedirectUrlHandler())
        store.register("truecolor.manga","webview","",OpenUriHandler())   }
}
