/*
 * Fetches home recommendation data and take-turns replacement data from HomeService. Each call
 * wraps the service result in ApiResponse.Success and passes it to RequestWrapper.execute with an
 * error message naming the arguments, returning whatever execute returns.
 */
package app.home.viewmodel

import app.home.api.HomeService
import app.result.ApiResponse as ApiResult2
import app.network3.RequestWrapper

class HomeRecommendRepository(private val apiService: HomeService) {

    private suspend fun fetchRecommend(typeId: Int, gender: Int) =
        ApiResult2.Success(apiService.fetchHomeIndex(typeId, gender))

    private suspend fun fetchReplaceData(requestParam: String) =
        ApiResult2.Success(apiService.fetchTakeTurns(requestParam))

    suspend fun getData(typeId: Int, gender: Int) = RequestWrapper.execute(
        { fetchRecommend(typeId, gender) },
        "Error in getData typeId: $typeId | gender: $gender"
    )

    suspend fun getReplaceData(requestParam: String) = RequestWrapper.execute(
        { fetchReplaceData(requestParam) },
        "Error in getRepleceData requestParam: $requestParam"
    )
}
