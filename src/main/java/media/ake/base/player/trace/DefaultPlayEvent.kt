/*
 * Playback trace event that carries only a name and an EventTime, for events that have no extra
 * payload.
 */
package media.ake.base.player.trace

import androidx.annotation.Keep

import app.track.api.PlayEvent

import com.google.gson.annotations.SerializedName

@Keep
class DefaultPlayEvent(
    @SerializedName("event_name")
    override var eventName: String?,
    @SerializedName("event_time")
    override var eventTime: EventTime
) : PlayEvent() {
    companion object {
        /**
         * Builds the event so that its wall-clock time is taken at the moment of this call.
         */
        fun create(event: String, playbackPositionMs: Long): DefaultPlayEvent {
            return DefaultPlayEvent(event, EventTime.create(playbackPositionMs))
        }
    }
}
