package stats

import android.content.Context
import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * Analytics events of the players: an event with its value, and an ad's format, vendor and action.
 */
object StatsHelper {
    fun reportEvent(context: Context, event: String, value: String?) {
        FirebaseAnalytics.getInstance(context).logEvent(event, Bundle().apply { putString("value", value) })
    }

    fun reportAdEvent(context: Context, format: String, vendor: String?, action: String) {
        FirebaseAnalytics.getInstance(context).logEvent("ad_$action", Bundle().apply {
            putString("ad_format", format)
            putString("ad_vendor", vendor)
        })
    }
}
