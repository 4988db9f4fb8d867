/*
 * Gathers play events for one video and episode, then sends them in a single batch. Callers add
 * events through addEvent, then upload builds a PlayerTrace with the duration, turns it into JSON
 * and encodes it with AnalyticsTracker. It posts the result asynchronously and then empties the
 * list for the next batch.
 */
package media.ake.base.player.trace

import androidx.annotation.Keep

import app.analytics.AnalyticsTracker

import com.google.gson.Gson
import com.google.gson.annotations.SerializedName

import app.track.api.PlayEvent
import app.track.api.TrackApi

import app.network3.HttpClientManager

/**
 * Title: 播放数据上报
 */
class PlayerTraceManager(private val videoId: String?, private val episodeId: String?) {
    private val traceService = HttpClientManager.getInstance().createService(
        TrackApi::class.java
    )
    private var gson = Gson()
    private val events = mutableListOf<PlayEvent>()

    fun addEvent(event: PlayEvent) {
        events.add(event)
    }

    /**
     * The JSON string is built before events.clear(), so clearing the list does not change what is
     * sent. An empty list still posts.
     */
    fun upload(durationMs: Long) {
        gson.toJson(PlayerTrace(events, videoId, episodeId, durationMs)).run {
            traceService.postTrackPlay(AnalyticsTracker.encode(this)).enqueue(TraceCallback())
        }
        events.clear()
    }

    /**
     * Request body holding the event list, the two ids and the video duration.
     */
    @Keep
    data class PlayerTrace(
        @SerializedName("events")
        var events: MutableList<PlayEvent>? = null,

        @SerializedName("video_id")
        var videoId: String? = "",

        @SerializedName("episode_id")
        var episodeId: String? = "",

        @SerializedName("video_duration_ms")
        var videoDuration: Long? = 0L
    )
}
