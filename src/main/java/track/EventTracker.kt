/*
 * Each public function packs its arguments into a Bundle with bundleOf and passes it, under a
 * fixed event name, to the private log helper. The helper sends it through the context's
 * FirebaseAnalytics instance, and nothing is kept between calls.
 */
package track

import android.content.Context
import android.os.Bundle
import androidx.core.os.bundleOf
import com.google.firebase.analytics.FirebaseAnalytics

/**
 * The bookcase's taps as analytics events: which control, on which page (feature), for which
 * content type and work.
 */
object EventTracker {
    fun trackTabClick(context: Context, feature: String, contentType: String?) =
        log(context, "bookcase_tab_click", bundleOf("feature_name" to feature, "content_type" to contentType))

    fun trackItemClick(context: Context, feature: String, contentType: String?, id: Int) =
        log(context, "bookcase_item_click", bundleOf("feature_name" to feature, "content_type" to contentType, "cartoon_id" to id))

    fun trackGoSeeClick(context: Context, feature: String, contentType: String?) =
        log(context, "bookcase_go_see_click", bundleOf("feature_name" to feature, "content_type" to contentType))

    /**
     * The clicked recommendation's type and id go under result_ keys, kept apart from the page's
     * own content_type.
     */
    fun trackRecommendClick(context: Context, feature: String, contentType: String?, resultType: String?, id: Int) =
        log(context, "bookcase_recommend_click", bundleOf("feature_name" to feature, "content_type" to contentType,
            "result_content_type" to resultType, "result_cartoon_id" to id))

    /**
     * The instance is fetched on each event, so the object holds no Context.
     */
    private fun log(context: Context, event: String, params: Bundle) =
        FirebaseAnalytics.getInstance(context).logEvent(event, params)
}
