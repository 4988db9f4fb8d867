package media.ake.showfun.video.episode

import app.core.base.analytics.Analytics
import app.core.base.feature.login.LoginChecker
import app.core.base.recommend.RecommendItem

internal class HiddenDescLambda1(
    private val item: RecommendItem,
    private val fragment: VideoEpisodeFragment
) : Function1<String, Unit> {
    override fun invoke(actionUrl: String) {
        // track_data is put before tracking so this event carries the action1 data of this item.
        val bundle = fragment.reportBundle
        bundle.putString("track_data", item.action1TrackData())
        Analytics.track("video_episode.related_recommend.action1", bundle)
        // The URL opens only after the event is tracked.
        LoginChecker.openUrl(fragment.requireContext(), actionUrl)
    }
}
