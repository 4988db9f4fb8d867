/*
 * Loads recommendations for a favourites tab and stores them in the view model's recommendation
 * LiveData.
 */
package com.sysato.comic.bookcase.favorite

import com.sysato.comic.bookcase.favorite.model.BookcaseRecommendResult
import com.sysato.comic.kotlin.safeApiCall
import app.result.ApiResponse as Result
internal suspend fun FavoriteViewModel.getRecommends(
    cartoonType: Int,
    recommendComicId: Int,
) {
    // The cartoonType is mapped to the location string sent with the request. An unknown type
    // throws before any network call is made.
    val location = when (cartoonType) {
        0 -> "collect_comic"
        1 -> "collect_fiction"
        2 -> "collect_video"
        3 -> "collect_audio"
        else -> throw IllegalStateException(
            "Un handle cartoonType: $cartoonType"
        )
    }
    val result = safeApiCall({
        favoriteRepository.apiGetRecommends(cartoonType, recommendComicId, location)
    }, "Error getRecommend")
    // A failed call, or a response that does not report success, changes nothing and keeps the
    // previous list.
    if (result is Result.Success) {
        val recommendResult: BookcaseRecommendResult = result.data
        if (recommendResult.isSuccess()) {
            _recommendList.i(recommendResult.getRecommendList())
        }
    }
}
