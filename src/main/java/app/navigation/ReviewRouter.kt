/*
 * Offers the same comment, evaluation, report, profile, detail and reward routes as CommentRouter,
 * with the same route strings and extras. Only some methods here carry @JvmStatic, so Java reaches
 * openEpisodeCommentDetail, openCommentReport and openPersonCenter through the INSTANCE field.
 */
package app.navigation

import android.content.Context
import app.nav.UriRequest
import app.router.RouterFacade

object ReviewRouter {

    @JvmStatic
    fun openEpisodeComment(context: Context, cartoonId: Int, cartoonType: Int, episodeId: Int) {
        RouterFacade.route(context, "manga://comment/episodeComment?cartoon_id=$cartoonId&cartoon_type=$cartoonType&episode_id=$episodeId")
    }

    fun openEpisodeCommentDetail(context: Context, commentId: Int) {
        RouterFacade.route(context, "manga://comment/episodeCommentDetail?intent_extra_first_param=$commentId")
    }

    @JvmStatic
    fun openEvaluationList(context: Context?, evaluationId: Int) {
        // A null context is forwarded to RouterFacade as is.
        RouterFacade.route(context, "manga://evaluation/list/$evaluationId")
    }

    fun openCommentReport(context: Context, reportId: Int) {
        // Report type 5 is hard-coded, and only reportId varies.
        RouterFacade.route(context, "manga://community/report?report_type=5&report_id=$reportId")
    }

    @JvmStatic
    fun openSendEvaluation(context: Context, evaluationId: Int) {
        RouterFacade.route(context, "manga://evaluation/sendEvaluation/$evaluationId")
    }

    fun openPersonCenter(context: Context?, userId: Int, position: Int) {
        if (context == null) return

        UriRequest(context, "manga://app/person/center").apply {
            // user_id and position go out as strings; for example, userId 42 and position 3 become
            // "42" and "3".
            withString("user_id", userId.toString())
            withString("position", position.toString())
            RouterFacade.route(this)
        }
    }

    @JvmStatic
    fun openDetail(context: Context?, detailId: Int, fromSpmId: String) {
        if (context == null) return

        UriRequest(context, "manga://app/detail").apply {
            withString("detail_id", detailId.toString())
            // from_spmid is always added here, even when fromSpmId is empty.
            withString("from_spmid", fromSpmId)
            RouterFacade.route(this)
        }
    }

    @JvmStatic
    fun openReward(context: Context?, detailId: Int) {
        if (context == null) return

        UriRequest(context, "manga://app/reward").apply {
            withString("detail_id", detailId.toString())
            RouterFacade.route(this)
        }
    }

    @JvmStatic
    fun openUrlWithSpmId(context: Context?, url: String?, fromSpmId: String?) {
        if (context == null) return

        UriRequest(context, url).apply {
            // from_spmid is skipped when fromSpmId is null or empty.
            if (!fromSpmId.isNullOrEmpty()) {
                withString("from_spmid", fromSpmId)
            }
            RouterFacade.route(this)
        }
    }

}
