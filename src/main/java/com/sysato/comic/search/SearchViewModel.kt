/*
 * Backs the search screen by turning repository calls into LiveData that the UI observes. Each
 * fetch method launches a coroutine in viewModelScope, wraps one repository call in safeApiCall,
 * and posts the outcome to its own LiveData. Hot words, recommendations and word associations are
 * posted only on success, so after a failure observers keep the previous value. Full and paged
 * search results are wrapped in UiState, so errors reach the UI as well. The methods share no
 * state beyond the repository, so they can be called in any order.
 */
package com.sysato.comic.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import api.SearchApiService
import com.sysato.comic.kotlin.safeApiCall
import com.sysato.comic.search.model.SearchHotWordResult
import com.sysato.comic.search.model.SearchMoreResult
import com.sysato.comic.search.model.SearchRecommendResult
import com.sysato.comic.search.model.SearchResult
import com.sysato.comic.search.model.SearchWordAssociationResult
import db.SearchTag
import kotlinx.coroutines.launch
import app.network3.HttpClientManager
import state.ErrorInfo
import app.result.ApiResponse as Result
import state.UiState

class SearchViewModel : ViewModel() {

    /**
     * Built once per ViewModel from the shared HttpClientManager; every fetch method below goes
     * through it.
     */
    private val repository: SearchRepository = SearchRepository(
        HttpClientManager.getInstance().createService(SearchApiService::class.java)
    )

    // 搜索联想
    private val _wordAssociationLiveData = MutableLiveData<SearchWordAssociationResult>()
    val wordAssociationLiveData: LiveData<SearchWordAssociationResult>
        get() = _wordAssociationLiveData

    // 热搜词LiveData
    private val _hotWordLiveData = MutableLiveData<SearchHotWordResult>()
    val hotWordLiveData: LiveData<SearchHotWordResult>
        get() = _hotWordLiveData

    // 搜索首页猜你喜欢模块livedata
    private val _recommendLiveData = MutableLiveData<SearchRecommendResult>()
    val recommendLiveData: LiveData<SearchRecommendResult>
        get() = _recommendLiveData

    // 搜索结果 LiveData
    private val _searchResultLiveData = MutableLiveData<UiState<SearchResult>>()
    val searchResultLiveData: LiveData<UiState<SearchResult>>
        get() = _searchResultLiveData

    // 搜索阅读更多LivaData
    private val _searchResultMoreLiveData = MutableLiveData<UiState<SearchMoreResult>>()
    val searchMoreLiveData: LiveData<UiState<SearchMoreResult>>
        get() = _searchResultMoreLiveData

    // 查询词LiveData
    private val _queryLiveData = MutableLiveData<String>()
    val queryLiveData: LiveData<String>
        get() = _queryLiveData

    /**
     * Read from the repository's tag DAO rather than fetched by a method here, so it changes
     * whenever the underlying tag data changes.
     */
    val tagList: LiveData<List<SearchTag>> = repository.tagDao.getTagList()

    private val _keywordLiveData = MutableLiveData<String>()
    val keywordLiveData: LiveData<String>
        get() = _keywordLiveData

    /**
     * If this is called again before an earlier call finishes, the last request to complete sets
     * the value, which may not be the newest request.
     */
    fun getSearchRecommend(previousSubjectId: Int, previousResultCount: Int, from: String) {
        viewModelScope.launch {
            val result = safeApiCall(
                call = { repository.getSearchRecommend(previousSubjectId, previousResultCount, from) },
                errorMessage = "getSearchRecommend error"
            )

            // Failures are dropped here, so the recommend module keeps showing whatever it last
            // received.
            if (result is Result.Success) {
                _recommendLiveData.value = result.data
            }
        }
    }

    fun gerSearchHotWord() {
        viewModelScope.launch {
            val result = safeApiCall(
                call = { repository.getSearchHotWord() },
                errorMessage = "getSearchHotWord error"
            )

            if (result is Result.Success) {
                _hotWordLiveData.value = result.data
            }
        }
    }

    fun getSearchMoreList(keyword: String, page: Int, perPageCount: Int) {
        viewModelScope.launch {
            val result = safeApiCall(
                call = { repository.getSearchMoreResult(keyword, page, perPageCount) },
                errorMessage = "getSearchResult error"
            )

            // Only Result.Failure produces an error state; any other non-success result leaves the
            // LiveData unchanged.
            if (result is Result.Success) {
                _searchResultMoreLiveData.value = UiState.Success(result.data)
            } else {
                if (result is Result.Failure) {
                    // The error records the requested page, so the UI can tell which page failed,
                    // for example page 3, and retry that page.
                    _searchResultMoreLiveData.value = UiState.Error(
                        ErrorInfo(
                            curPage = page
                        )
                    )
                }
            }
        }
    }

    /**
     * Unlike the paged variant, any result that is not Success posts an error, here with a default
     * ErrorInfo.
     */
    fun getSearchResult(keyword: String) {
        viewModelScope.launch {
            val result = safeApiCall(
                call = { repository.getSearchResult(keyword) },
                errorMessage = "getSearchResult error"
            )

            if (result is Result.Success) {
                // The keyword is written onto the returned object before posting, so observers can
                // tell which query the result belongs to.
                with(result.data) {
                    this.keyword = keyword
                    _searchResultLiveData.value = UiState.Success(this)
                }
            } else {
                _searchResultLiveData.value = UiState.Error(ErrorInfo())
            }
        }
    }

    fun refreshSearchWordAssociation(keyword: String) {
        viewModelScope.launch {
            val result = safeApiCall(
                call = { repository.refreshSearchWordAssociation(keyword) },
                errorMessage = "refreshCategory error"
            )

            if (result is Result.Success) {
                // The keyword is stamped on the result so the UI can discard suggestions that
                // arrive for an input the user has since changed.
                result.data.apply {
                    this.keyword = keyword
                }
                _wordAssociationLiveData.value = result.data
            }
        }
    }


}
