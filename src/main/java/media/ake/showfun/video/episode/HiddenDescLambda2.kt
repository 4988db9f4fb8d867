/*
 * Handles a related-recommend item's second action. It does the same steps as the first-action
 * handler, but uses the item's second track data and reports the action2 event before opening the
 * URL.
 */
package media.ake.showfun.video.episode

import media.ake.showfun.analytics.Analytics
import media.ake.showfun.main.navigation.TabFragmentFactory as LoginChecker
import media.ake.showfun.widget.RelatedRecommendView.RelatedRecommend as RecommendItem

internal class HiddenDescLambda2(
    private val item: RecommendItem,
    private val fragment: VideoEpisodeFragment
) : Function1<String, Unit> {
    override fun invoke(actionUrl: String) {
        val bundle = fragment.getReportBundle()
        bundle.putString("track_data", item.getTrackData2())
        Analytics.track("video_episode.related_recommend.action2", bundle)
        // Navigation comes last, so the event is recorded even if opening the URL fails.
        LoginChecker.openUrl(fragment.requireContext(), actionUrl)
    }
}
