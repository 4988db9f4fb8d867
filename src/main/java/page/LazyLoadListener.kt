package page

import android.os.Bundle
import app.page.RouteArgsReceiver

/**
 * A dock tab that is handed the arguments of a link opened while it is shown.
 */
interface LazyLoadListener : RouteArgsReceiver {
    fun onPreload(bundle: Bundle?)

    override fun receiveArgs(args: Bundle?) = onPreload(args)
}
