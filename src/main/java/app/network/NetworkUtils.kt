/*
 * Reports whether any network listed by ConnectivityManager is a connected Wi-Fi network. It
 * returns false when the application or the connectivity service is unavailable.
 */
package app.network

import android.content.Context
import android.net.ConnectivityManager
import app.context.AppContext

object NetworkUtils {
    fun isWifiConnected(): Boolean {
        val cm =
            AppContext.getApplication()?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager?
        if (cm != null) {
            val networkInfoArray = cm.allNetworkInfo
            for (networkInfo in networkInfoArray) {
                // Returns at the first network that is both of type Wi-Fi and connected. An empty
                // list falls through to false.
                if (networkInfo.type == ConnectivityManager.TYPE_WIFI && networkInfo.isConnected) {
                    return true
                }
            }
        }
        return false
    }
}
