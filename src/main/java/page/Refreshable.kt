package page

import android.os.Bundle
import app.page.RouteArgsReceiver

/**
 * A dock tab that loads its data again with the arguments of a link opened while it is shown.
 */
interface Refreshable : RouteArgsReceiver {
    fun onLoadData(bundle: Bundle?)

    override fun receiveArgs(args: Bundle?) = onLoadData(args)
}
