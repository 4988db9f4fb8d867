/*
 * Turns connectivity broadcasts into a simple network-type callback that subclasses implement in
 * onNetworkTypeChanged. Broadcasts with any other action are ignored.
 */
package media.ake.base.player.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

abstract class NetWorkChangReceiver : BroadcastReceiver() {
  override fun onReceive(
    context: Context,
    intent: Intent,
  ) {
    if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
      val networkInfo = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
      if (networkInfo != null) {
        // A missing network-info extra, or a network that is disconnected or unavailable, produces
        // no callback at all.
        if (NetworkInfo.State.CONNECTED == networkInfo.state && networkInfo.isAvailable) {
          // 0 for Wi-Fi, 1 for any other connected network
          if (networkInfo.type == ConnectivityManager.TYPE_WIFI) {
            onNetworkTypeChanged(0)
          } else {
            onNetworkTypeChanged(1)
          }
        }
      }
    }
  }

  abstract fun onNetworkTypeChanged(networkType: Int)
}
