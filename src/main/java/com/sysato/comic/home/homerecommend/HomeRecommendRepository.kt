/*
 * Fetches home recommendation data and replacement data from ApiService, handing each call to
 * safeApiCall as a suspend lambda together with an error message built from the request inputs.
 * The private api functions call the service and wrap the returned response in Result.Success.
 */
package com.sysato.comic.home.homerecommend

import com.sysato.comic.home.homerecommend.model.ApiHomeRecommendResult
import com.sysato.comic.home.homerecommend.model.ApiHomeReplaceResult
import com.bravovio.request.safeApiCall
import h.l.a.f
import app.comic.data.api.ApiService
import app.result.ApiResponse as Result
/**
 * 首页服务 - Repository 层
 */
class HomeRecommendRepository(private val apiService: ApiService) {

    /**
     * 获取首页推荐数据
     * @param typeId 类型ID
     * @param gender 性别
     * @return Result包装的ApiHomeRecommendResult
     */
    suspend fun getHomeRecommendData(typeId: Int, gender: Int): Result<ApiHomeRecommendResult> {
        // The message text includes typeId and gender, so an error for this call names the exact
        // inputs, for example typeId 3 and gender 1.
        return safeApiCall(
            { apiGetData(typeId, gender) },
            "Error in getData typeId: $typeId | gender: $gender"
        )
    }

    /**
     * 获取重排数据
     * @param requestParam 请求参数
     * @return Result包装的ApiHomeReplaceResult
     */
    suspend fun getReplaceData(requestParam: String): Result<ApiHomeReplaceResult> {
        // The message embeds the whole requestParam string as passed in.
        return safeApiCall(
            { apiGetReplaceData(requestParam) },
            "Error in getRepleceData requestParam: $requestParam"
        )
    }

    private suspend fun apiGetData(typeId: Int, gender: Int): Result<ApiHomeRecommendResult> {
        val result = apiService.getHomeRecommend(typeId, gender)
        f.e("home").c("apiGetData $result")
        // This function only builds Success from a returned response; it never builds a Failure
        // itself.
        return Result.Success(result)
    }

    private suspend fun apiGetReplaceData(requestParam: String): Result<ApiHomeReplaceResult> {
        val result = apiService.getHomeReplace(requestParam)
        return Result.Success(result)
    }
}
