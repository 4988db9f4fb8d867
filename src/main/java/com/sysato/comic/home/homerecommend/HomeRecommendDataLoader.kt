/*
 * Loads home recommendations for a type and gender and reports them through recommendLiveData as a
 * UiState sequence: Loading first, then one of Empty, Success or Error once the repository call
 * returns.
 */
package com.sysato.comic.home.homerecommend

import androidx.lifecycle.viewModelScope
import state.UiState
import kotlinx.coroutines.launch
import app.result.ApiResponse as UploadResult
internal fun HomeRecommendViewModel.getHomeRecommendData(typeId: Int, gender: Int) {
    viewModelScope.launch {
        recommendLiveData.value = UiState.Loading()
        val result = repository.getHomeRecommendData(typeId, gender)

        when (result) {
            is UploadResult.Success -> {
                val data = result.value

                // A transport success whose body reports failure is still shown as Error.
                if (data.isSuccess()) {
                    val items = data.items
                    // A null or empty list becomes Empty, so Success always carries at least one
                    // item.
                    if (items.isNullOrEmpty()) {
                        recommendLiveData.value =  UiState.Empty()
                    } else {
                        recommendLiveData.value =  UiState.Success(items)
                    }
                } else {
                    recommendLiveData.value = UiState.Error()
                }
            }
            is UploadResult.Failure -> {
                recommendLiveData.value = UiState.Error()
            }
        }
    }
}
