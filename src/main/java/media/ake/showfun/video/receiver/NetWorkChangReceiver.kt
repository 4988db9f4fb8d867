/*
 * Turns connectivity broadcasts into a simple callback: subclasses implement onNetworkChanged and
 * receive 0 when an available, connected network is Wi-Fi and 1 for any other type.
 */
package media.ake.showfun.video.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo

abstract class NetWorkChangReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION == intent.action) {
            val info = intent.getParcelableExtra<NetworkInfo>(ConnectivityManager.EXTRA_NETWORK_INFO)
            // Broadcasts without network info, or whose network is not connected and available,
            // produce no callback, so a disconnect is never reported.
            if (info != null) {
                if (NetworkInfo.State.CONNECTED == info.state) {
                    if (info.isAvailable) {
                        if (info.type == ConnectivityManager.TYPE_WIFI) {
                            onNetworkChanged(0)
                        } else {
                            onNetworkChanged(1)
                        }
                    }
                }
            }
        }
    }

    /**
     * 网络变化的回调
     *
     * @param ntype 当前的网络类型 0：wifi  1：移动网络
     * */
    abstract fun onNetworkChanged(ntype: Int)
}
