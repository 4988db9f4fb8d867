/*
 * Holds the trace for one tracked request: descriptive fields (key, url, video and episode
 * identifiers, creation time) plus an ordered list of named events. Each event carries a monotonic
 * timestamp and optional string extras. Callers build events through NetworkEvent.create and
 * append them to events; the whole object is later serialized into a report.
 */
package media.ake.base.player.trace.monitor

import android.os.SystemClock
import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName
import java.net.URLEncoder

class NetworkEvents {
    companion object

    var key: String? = null
    var url: String? = null
    var videoId: String? = null
    var episodeId: String? = null
    var episodeIndex: String? = null
    var timestamp: Long? = null
    @Keep
    class NetworkEvent(eventName: String?, eventTime: Long) {
        companion object {
            fun create(event: String, vararg messages: Pair<String, String>): NetworkEvent {
                // The time comes from elapsedRealtime, the time since boot, so event times can be
                // compared with each other but not with the wall-clock timestamp field.
                val event = NetworkEvent(event, SystemClock.elapsedRealtime())
                messages.forEach {
                    // extras stays null when no pairs are passed, so the map is only allocated
                    // when needed.
                    if (event.extras == null) {
                        event.extras = HashMap()
                    }
                    // Values are form-encoded, so "a b" is stored as "a+b". A repeated key
                    // overwrites the earlier value.
                    event.extras?.put(it.first, URLEncoder.encode(it.second, "UTF-8"))
                }
                return event
            }
        }
        @SerializedName("event_name")
        var eventName: String? = eventName

        @SerializedName("event_time")
        var eventTime: Long = eventTime

        @SerializedName("extras")
        var extras: HashMap<String, String>? = null
    }

    val events = ArrayList<NetworkEvent>()
}
