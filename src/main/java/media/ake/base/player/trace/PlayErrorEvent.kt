/*
 * Play error trace event with the fixed name "event_play_error", the event time and a PlayError
 * payload.
 */
package media.ake.base.player.trace

import androidx.annotation.Keep

import app.track.api.PlayEvent

import com.google.gson.annotations.SerializedName

@Keep
class PlayErrorEvent(
    @SerializedName("event_name")
    override var eventName      : String?,
    @SerializedName("event_time")
    override var eventTime      : EventTime,
    @SerializedName("data")
    var data           : PlayError
) : PlayEvent() {
    companion object {
        /**
         * Turns a numeric error type into a label, for example type 1 becomes "renderer" at the
         * given playback position. Any value outside 0 to 3 gives an empty error_type.
         */
        fun create(playbackPositionMs: Long, type: Int, message: String?): PlayErrorEvent {
            return PlayErrorEvent("event_play_error", EventTime.create(playbackPositionMs), PlayError.create(
                when (type) {
                    0 -> "source"
                    1 -> "renderer"
                    2 -> "unexpected"
                    3 -> "remote"
                    else -> ""
                }, message
            ))
        }
    }
}
