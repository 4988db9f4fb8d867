/*
 * Holds the search screen's state and runs each network request in viewModelScope through a single
 * SearchRepository. Each outcome is published to its own LiveData, so the UI only observes.
 * Association, hot words, recommendations, paged results and direct keyword search each have their
 * own stream. Paged and direct search post Action states, and clearResults resets those two to
 * null. Earlier requests are not cancelled when a new one starts, so with overlapping calls
 * observers end up with whichever response finishes last.
 */
package app.search

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.Action
import app.result.ApiResponse
import app.result.CancelInfo
import com.sysato.comic.search.model.SearchHotWordResult
import com.sysato.comic.search.model.SearchRecommendResult
import com.sysato.comic.search.model.SearchResult
import com.sysato.comic.search.model.SearchWordAssociationResult
import kotlinx.coroutines.launch

/**
 * 搜索页的 ViewModel。
 *
 * 负责协同搜索仓库发起联想、加载热词、分页搜索等请求，并通过 LiveData 将结果暴露给 UI。
 */
class SearchViewModel : ViewModel() {

    /**
     * Built once per ViewModel; all requests and the history DAO go through it.
     */
    private val repository = SearchRepository(SearchApi.createService2())

    private val _association = MutableLiveData<SearchWordAssociationResult>()
    val association: LiveData<SearchWordAssociationResult> get() = _association
    private val _hotWords = MutableLiveData<SearchHotWordResult>()
    val hotWords: LiveData<SearchHotWordResult> = _hotWords
    private val _searchResult = MutableLiveData<SearchRecommendResult?>()
    val searchResult: LiveData<SearchRecommendResult?> = _searchResult
    private val _wordSearch = MutableLiveData<Action?>()
    val wordSearch: LiveData<Action?> = _wordSearch
    private val _suggestion = MutableLiveData<Action?>()
    val suggestion: LiveData<Action?> = _suggestion
    private val _input = MutableLiveData<String>()
    val input: LiveData<String> = _input

    /**
     * Read once, when the ViewModel is constructed, from the repository's history DAO.
     */
    val initialConfig = repository.getHistoryDao().getAll()
    private val _message = MutableLiveData<String>()
    val message: LiveData<String> = _message

    /**
     * 发布消息。
     */
    fun postMessage(message: String) {
        // postValue may be called from any thread; if several values are posted before the main
        // thread runs, only the latest is delivered.
        _message.postValue(message)
    }

    /**
     * 清空搜索历史。
     */
    fun clearHistory() {
        repository.clearHistory()
    }

    /**
     * 更新搜索框输入值。
     */
    fun setInput(
        word: String
    ) {
        // Posted rather than set, so the new text reaches observers on a later main-thread pass,
        // not synchronously.
        _input.postValue(word)
    }

    /**
     * 加载搜索页的热词列表，并在成功后推送到 UI。
     */
    fun fetchHotWords() {
        // Failures are ignored, and hotWords keeps its previous value.
        viewModelScope.launch {
            val result = repository.getSearchHotWords()
            if (result is ApiResponse.Success) {
                _hotWords.postValue(result.data)
            }
        }
    }

    /**
     * 搜索指定关键字下的分页结果，失败时推送带页码的取消状态。
     */
    fun searchBooks(
        word: String,
        page: Int,
        pageSize: Int,
    ) {
        viewModelScope.launch {
            val result = repository.getSearchResultPage(word, page, pageSize)
            if (result is ApiResponse.Success) {
                _suggestion.postValue(Action.SuccessState(result.data))
            } else if (result is ApiResponse.Failure) {
                // The failed request's page number is carried in CancelInfo. A result that is
                // neither Success nor Failure posts nothing.
                _suggestion.postValue(Action.Cancelled(CancelInfo(page)))
            }
        }
    }

    /**
     * 按页加载推荐内容，并在成功时推送到 UI。
     */
    fun loadComicList(
        page: Int,
        pageSize: Int,
        from: String
    ) {
        viewModelScope.launch {
            val result = repository.getRecommendations(page, pageSize, from)
            if (result is ApiResponse.Success) {
                // Only successes are posted; on failure, searchResult keeps its last value.
                _searchResult.postValue(result.data)
            }
        }
    }

    /**
     * 直接搜索漫画，并在成功后记录搜索词、推送到 UI。
     * 否则发送空态以通知界面。
     */
    fun searchComic(
        word: String
    ) {
        viewModelScope.launch {
            val result = repository.getSearchKeyWords(word)
            if (result is ApiResponse.Success) {
                // The query is written into the result before posting, so observers receive the
                // word it answers.
                result.data.searchWord = word
                _wordSearch.postValue(Action.SuccessState(result.data))
            } else {
                // Every non-success outcome, not only an empty result, is reported as EmptyState2.
                _wordSearch.postValue(Action.EmptyState2())
            }
        }
    }

    /**
     * 加载搜索联想结果。
     */
    fun loadAssociation(
        word: String,
    ) {
        viewModelScope.launch {
            val result = repository.refreshWordAssociation(word)
            if (result is ApiResponse.Success) {
                // As in searchComic, the result is stamped with its query; failures post nothing.
                result.data.searchWord = word
                _association.postValue(result.data)
            }
        }
    }

    /**
     * 清空当前展示的搜索结果状态。
     */
    fun clearResults() {
        // This uses setValue, so it must run on the main thread; observers receive null
        // immediately.
        _wordSearch.value = null
        _suggestion.value = null
    }
}
