/*
 * Handles the first action of a related-recommend item. It adds the item's first track data to the
 * fragment's report bundle and sends the action1 analytics event, then opens the given URL.
 */
package media.ake.showfun.video.episode

import media.ake.showfun.analytics.Analytics
import media.ake.showfun.main.navigation.TabFragmentFactory as LoginChecker
import media.ake.showfun.widget.RelatedRecommendView.RelatedRecommend as RecommendItem

internal class HiddenDescLambda1(
    private val item: RecommendItem,
    private val fragment: VideoEpisodeFragment
) : Function1<String, Unit> {
    override fun invoke(actionUrl: String) {
        val bundle = fragment.getReportBundle()
        bundle.putString("track_data", item.getTrackData1())
        Analytics.track("video_episode.related_recommend.action1", bundle)
        // `requireContext()` throws when the fragment has no context, which only happens after
        // tracking has already run.
        LoginChecker.openUrl(fragment.requireContext(), actionUrl)
    }
}
