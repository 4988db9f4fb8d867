package page

import android.os.Bundle
import app.page.RouteArgsReceiver

/**
 * A page that is opened again with new arguments while it is already showing (the main screen
 * hands them on through RouteArgsReceiver).
 */
interface ArgumentsReceiver : RouteArgsReceiver {
    fun onNewArguments(arguments: Bundle?)

    override fun receiveArgs(args: Bundle?) = onNewArguments(args)
}
