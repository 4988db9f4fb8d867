/*
 * Turns connectivity broadcasts into a status code for subclasses: 0 when a connected network is
 * Wi-Fi, 1 for any other connected type.
 */
package app.network2

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

abstract class NetworkChangeReceiver : BroadcastReceiver() {
    abstract fun onNetworkChanged(status: Int)

    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val networkInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            // Disconnected, unavailable or missing network info produces no callback, so
            // subclasses never hear about losing connection.
            if (networkInfo != null && NetworkInfo.State.CONNECTED == networkInfo.state && networkInfo.isAvailable) {
                // Type 1 is Wi-Fi
                if (networkInfo.type == 1) {
                    onNetworkChanged(0)
                } else {
                    onNetworkChanged(1)
                }
            }
        }
    }
}
