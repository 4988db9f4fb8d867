/*
 * Pairs a wall-clock timestamp with a playback position for trace events.
 */
package media.ake.base.player.trace

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class EventTime(
    @SerializedName("realtime_ms")
    val realTimeMs: Long = System.currentTimeMillis(),

    @SerializedName("current_playback_position_ms")
    val currentPlaybackPositionMs: Long = 0
) {
    companion object {
        /**
         * Only the position is passed, so realTimeMs falls to its default and is read when this
         * runs.
         */
        fun create(playbackPositionMs: Long): EventTime {
            return EventTime(currentPlaybackPositionMs = playbackPositionMs)
        }
    }
}
