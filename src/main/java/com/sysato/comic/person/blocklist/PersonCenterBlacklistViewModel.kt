/*
 * Holds the blacklist page's LiveData: list pages arrive in blacklist as UiState, hasMore,
 * removedUserId and removeMessage carry paging and unblock outcomes, and listState maps each
 * UiState onto the Action the page renders. loadBlacklist stores the user id before launching,
 * because BlocklistRepository reads that field when it asks ForumUserApi for a page.
 */
package com.sysato.comic.person.blocklist

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.Transformations
import androidx.lifecycle.viewModelScope
import app.api.ForumUserApi
import app.result.Action
import app.result.ApiResponse
import app.result.safeCall
import app.user.follow.UserRelationRepository
import com.sysato.comic.person.blocklist.model.ApiUserUserBlacklistResult
import java.io.IOException
import kotlinx.coroutines.launch
import state.UiState

/**
 * The blacklist page's state: its pages (getBlacklist), whether more follow, an unblocked user
 * (removeBlackList) and the message about it. The page sees the list's UiState as the list
 * status Action it shows.
 */
class PersonCenterBlacklistViewModel : ViewModel() {
    /**
     * Set by loadBlacklist; it stays 0 until then, so a page requested earlier would be asked for
     * user 0.
     */
    private var userId = 0
    internal val blacklist = MutableLiveData<UiState<List<Any>>>()
    internal val hasMore = MutableLiveData<Boolean>()
    internal val removedUserId = MutableLiveData<Int>()
    internal val removeMessage = MutableLiveData<Int>()
    internal val personCenterRepository = UserRelationRepository(ForumUserApi.create())

    /** One page of the user's blacklist; isRefresh is 0 for the first page. */
    internal val repository = BlocklistRepository()

    internal inner class BlocklistRepository {
        suspend fun getBlocklist(page: Int, isRefresh: Int) = safeCall({
            val result: ApiUserUserBlacklistResult = ForumUserApi.create().getUserBlacklist(userId, page)
            // A response whose isSuccess is false becomes a Failure with an IOException;
            // "getBlocklist error" is the label handed to safeCall.
            if (result.isSuccess) ApiResponse.Success(result) else ApiResponse.Failure(IOException("getUserBlacklist error"))
        }, "getBlocklist error")
    }

    fun hasMoreData(): LiveData<Boolean> = hasMore

    fun toastMessage(): LiveData<Int> = removeMessage

    fun removedUserId(): LiveData<Int> = removedUserId

    /**
     * Each UiState maps to one Action, for example LoadingMore to FinishedState and LoadMoreError
     * to Cancelled; every call builds a new mapped LiveData.
     */
    fun listState(): LiveData<Action> = Transformations.map(blacklist) { state ->
        when (state) {
            is UiState.Loading<*> -> Action.Loading()
            is UiState.LoadingMore<*> -> Action.FinishedState()
            is UiState.Success<*> -> Action.SuccessState(state.data)
            is UiState.Empty<*> -> Action.EmptyState()
            is UiState.EndOfList<*> -> Action.DoneState()
            is UiState.Error<*> -> Action.EmptyState2()
            is UiState.LoadMoreError<*> -> Action.Cancelled()
        }
    }

    fun loadBlacklist(userId: Int, page: Int) {
        this.userId = userId
        // The same page number is passed as both the page and isRefresh.
        viewModelScope.launch { getBlacklist(page, page) }
    }

    fun removeFromBlacklist(userId: Int) {
        viewModelScope.launch { removeBlackList(userId) }
    }
}
