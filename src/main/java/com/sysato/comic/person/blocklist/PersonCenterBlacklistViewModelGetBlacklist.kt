/*
 * Loads one page of the blacklist into the blacklist UiState, and isRefresh decides whether this
 * is a first load or a load-more. An empty page becomes Empty on a first load, or EndOfList with
 * hasMore set to false otherwise. Failures become Error or LoadMoreError on the same split.
 */
package com.sysato.comic.person.blocklist

import app.result.ApiResponse as Result
import state.UiState

internal suspend fun PersonCenterBlacklistViewModel.getBlacklist(page: Int, isRefresh: Int) {
    // 0 marks the first load; any other value loads more items
    if (isRefresh == 0) {
        // This assigns value directly instead of posting it, so the caller must be on the main
        // thread.
        blacklist.value = UiState.Loading()
    } else {
        blacklist.value = UiState.LoadingMore()
    }

    // isRefresh is passed on to the repository as well as deciding the UI states.
    val result = repository.getBlocklist(page, isRefresh)
    when (result) {
        is Result.Success -> {
            val list = result.data.data
            if (list.isNullOrEmpty()) {
                if (isRefresh == 0) {
                    blacklist.postValue(UiState.Empty())
                } else {
                    hasMore.postValue(false)
                    blacklist.postValue(UiState.EndOfList())
                }
            } else {
                blacklist.postValue(UiState.Success(list))
            }
        }

        is Result.Failure -> {
            if (isRefresh == 0) {
                blacklist.postValue(UiState.Error())
            } else {
                blacklist.postValue(UiState.LoadMoreError())
            }
        }
    }
}
