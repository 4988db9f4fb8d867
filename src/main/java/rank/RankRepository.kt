/*
 * Wraps RankApiService calls in ApiResponse results, with getRankType routing the request through
 * SafeCall under an error label.
 */
package rank

import app.result.ApiResponse
import app.result.SafeCall
import com.sysato.comic.models.rank.RankTypeResult

/**
 * @Title: RankRepository
 */
class RankRepository(private val apiService: RankApiService) {

    /**
     * Wraps the body as Success. Exceptions from the network call propagate out of this method.
     */
    private suspend fun loadRankTypes(): ApiResponse<RankTypeResult> {
        val rank = apiService.getRankTypes()
        return ApiResponse.Success(rank)
    }

    suspend fun getRankType(): ApiResponse<RankTypeResult> {
        return SafeCall.call({  loadRankTypes() }, "Error getRankType ")
    }
}
