package media.ake.showfun.video.episode

import app.core.base.analytics.Analytics
import app.core.base.feature.login.LoginChecker
import app.core.base.recommend.RecommendItem

internal class HiddenDescLambda2(
    private val item: RecommendItem,
    private val fragment: VideoEpisodeFragment
) : Function1<String, Unit> {
    override fun invoke(actionUrl: String) {
        // track_data is put before tracking so this event carries the action2 data of this item.
        val bundle = fragment.reportBundle
        bundle.putString("track_data", item.action2TrackData())
        Analytics.track("video_episode.related_recommend.action2", bundle)
        // The URL opens only after the event is tracked.
        LoginChecker.openUrl(fragment.requireContext(), actionUrl)
    }
}
