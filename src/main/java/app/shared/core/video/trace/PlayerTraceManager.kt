package app.shared.core.video.trace

import androidx.core.os.bundleOf
import app.track.api.PlayEvent
import com.google.gson.Gson
import media.ake.showfun.analytics.Analytics

/**
 * The events of an episode's play (start, buffering, seeks, pauses, errors), reported with the
 * video's duration to ShowFun's analytics, then started afresh.
 */
class PlayerTraceManager(private val videoId: String?, private val episodeId: String?) {
    private val events = mutableListOf<PlayEvent>()

    fun record(event: PlayEvent) {
        events.add(event)
    }

    fun updateDuration(durationMs: Long) {
        Analytics.report("video_episode.play_trace.0", bundleOf("video_id" to videoId, "episode_id" to episodeId,
            "video_duration_ms" to durationMs, "events" to Gson().toJson(events)))
        events.clear()
    }
}
