/*
 * Loads recommendations for a cartoon through DetailInfoRepository in a coroutine and publishes
 * them through LiveData. loadRecommendations writes the private MutableLiveData, while observers
 * get only the read-only recommendations view.
 */
package com.sysato.comic.detail.detailinfo

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.common.core.detail.ApiService
import app.common.core.detail.model.recommend.RecommendItem
import app.result.ApiResponse as ApiResult2
import app.common.core.result.exhaustive
import kotlinx.coroutines.launch

/* Holds the recommendations shown on the detail info page. */
class DetailInfoViewModel : ViewModel() {

    /**
     * The repository is built here with ApiService.create(), so this ViewModel takes no
     * constructor arguments.
     */
    private val repository = DetailInfoRepository(ApiService.create())

    private val recommendList = MutableLiveData<List<RecommendItem>>()
    val recommendations: LiveData<List<RecommendItem>> = recommendList

    /* Loads the recommendations for the cartoon; only a non-empty list is published */
    fun loadRecommendations(cartoonId: Int, from: String) {
        // The coroutine runs in viewModelScope, so it is cancelled when the ViewModel is cleared.
        viewModelScope.launch {
            when (val listResult = repository.getRecommend(cartoonId, from)) {
                is ApiResult2.Success -> {
                    // A null or empty list, like a Failure, leaves the previous value in place, so
                    // observers keep the last published recommendations.
                    if (listResult.value.list != null && listResult.value.list!!.isNotEmpty()) {
                        recommendList.value = listResult.value.list
                    }
                    // Gives the Success branch the same Unit value as the Failure branch, so the
                    // when works as an expression for exhaustive.
                    Unit
                }
                is ApiResult2.Failure -> Unit
            }.exhaustive
        }
    }
}
