/*
 * Declares the review endpoints as Retrofit suspend calls: three GET requests that send their
 * arguments as query parameters, and one form-encoded POST that sends the work ID, score and
 * content as body fields. Each call returns its parsed result model. Callers get an implementation
 * through the companion's api property. When a like call leaves out type, it sends 1.
 */
package app.evaluation

import retrofit2.http.FormUrlEncoded
import retrofit2.http.Field
import retrofit2.http.GET
import retrofit2.http.Query
import retrofit2.http.POST
import app.http.ServiceUrl
import app.network3.HttpClientManager
import com.sysato.comic.evaluation.list.model.ApiEvaluationGetListResult
import com.sysato.comic.evaluation.list.model.ApiEvaluationLikeResult
import com.sysato.comic.evaluation.send.model.ApiEvaluationGetEvaluationResult
import com.sysato.comic.evaluation.send.model.ApiEvaluationSendResult

@ServiceUrl(url = "https://comics.example/api/")
interface EvaluationApi {
    //评论点赞
    @GET(value = "evaluation/like")
    suspend fun likeEvaluation(@Query("id") params: Int, @Query("type") params2: Int = 1): ApiEvaluationLikeResult

    //获取某个评分
    @GET(value = "evaluation/getEvaluation")
    suspend fun getEvaluation(@Query("cartoon_id") params: Int/* 作品ID */): ApiEvaluationGetEvaluationResult

    //发表评分
    @FormUrlEncoded
    @POST(value = "evaluation/send")
    suspend fun sendEvaluation(@Field("cartoon_id") cartoon_id: Int/* 作品ID */, @Field("score") score: Int, @Field("content") content: String): ApiEvaluationSendResult

    //获取评分列表
    @GET(value = "evaluation/getList")
    suspend fun getEvaluationList(@Query("cartoon_id") params: Int/* 作品ID */, @Query("page") page: Int, @Query("top") top: Int, @Query("order") order: String): ApiEvaluationGetListResult

    companion object EvaluationApiProvider {
        /**
         * The getter calls createService on every read and the result is not kept in this object,
         * so keep a local reference when making several calls.
         */
        val api: EvaluationApi get() = HttpClientManager.getInstance().createService(EvaluationApi::class.java) as EvaluationApi
    }

}
