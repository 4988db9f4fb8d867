package page

import android.os.Bundle

/**
 * A page that is opened again with new arguments while it is already showing.
 */
interface ArgumentsReceiver {
    fun onNewArguments(arguments: Bundle?)
}
