package app.evaluation

import app.http.Body
import app.http.Field
import app.http.GET
import app.http.Part
import app.http.POST
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.evaluation.list.model.ApiEvaluationGetListResult
import com.sysato.comic.evaluation.list.model.ApiEvaluationLikeResult
import com.sysato.comic.evaluation.send.model.ApiEvaluationGetEvaluationResult
import com.sysato.comic.evaluation.send.model.ApiEvaluationSendResult

/**
 * Endpoint paths below are relative to this base URL.
 */
@ServiceUrl(url = "https://comics.example/api/")
interface EvaluationApi {
    //评论点赞
    @GET(value = "evaluation/like")
    suspend fun likeEvaluation(@Part("id") params: Int, @Part("type") params2: Int = 1): ApiEvaluationLikeResult

    //获取某个评分
    @GET(value = "evaluation/getEvaluation")
    suspend fun getEvaluation(@Part("cartoon_id") params: Int/* 作品ID */): ApiEvaluationGetEvaluationResult

    //发表评分
    @Body
    @POST(value = "evaluation/send")
    suspend fun sendEvaluation(@Field("cartoon_id") cartoon_id: Int/* 作品ID */, @Field("score") score: Int, @Field("content") content: String): ApiEvaluationSendResult

    //获取评分列表
    @GET(value = "evaluation/getList")
    suspend fun getEvaluationList(@Part("cartoon_id") params: Int/* 作品ID */, @Part("page") page: Int, @Part("top") top: Int, @Part("order") order: String): ApiEvaluationGetListResult

    companion object EvaluationApiProvider {
        /**
         * Custom getter, so every read of api calls createService again rather than returning a
         * stored instance.
         */
        val api: EvaluationApi get() = HttpClientManager.getInstance().createService(EvaluationApi::class.java)
    }

}
