/*
 * Fetches a cartoon's recommendations through ApiService and returns them as an ApiResponse. The
 * private call turns the service result into Success or Failure, and getRecommend hands that call,
 * with an error message naming the id, to netCall.
 */
package com.sysato.comic.detail.detailinfo

import app.common.core.detail.ApiService
import app.result.ApiResponse as ApiResult2
import com.sysato.comic.detail.detailinfo.models.NewApiCartoonRecommendResult
import com.sysato.comic.kotlin.netCall
import java.io.IOException

class DetailInfoRepository(private val apiService: ApiService) {

    private suspend fun apiGetRecommend(id: Int, from: String): ApiResult2<NewApiCartoonRecommendResult> {
        val result = apiService.getCartoonRecommend(id, from)
        // Only isSuccess() picks the branch; on failure the service payload is dropped and
        // replaced by an IOException.
        return if (result.isSuccess()) {
            ApiResult2.Success(result)
        } else {
            ApiResult2.Failure(IOException("Error apiGetRecommend"))
        }
    }

    // returns the recommendations for the cartoon id
    suspend fun getRecommend(id: Int, from: String) : ApiResult2<NewApiCartoonRecommendResult>
    {
        return netCall(
            call = { apiGetRecommend(id, from)},
            errorMessage = "Error getRecommend $id"
        )
    }
}
