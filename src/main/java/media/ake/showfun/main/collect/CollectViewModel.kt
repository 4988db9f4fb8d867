/*
 * Drives the favourites screen. It pages the list through CollectRepository, attaches local
 * history to each item and publishes the outcome as LoadState values. It also removes the selected
 * favourites and reports either the removed ids or an error text. Each read-only LiveData exposes
 * a private mutable one that only this class writes. Every coroutine runs in viewModelScope, whose
 * main dispatcher lets setValue be called directly.
 */
package media.ake.showfun.main.collect

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import app.common.core.util.CheckUtils
import media.ake.showfun.ShowFunApplication
import media.ake.showfun.main.collect.model.NewCollectItem
import media.ake.showfun.recycler.LoadState
import kotlinx.coroutines.launch
import lib.log.core.Logger
import network.UploadResult as Result
import media.ake.showfun.db.AppDatabase
import media.ake.showfun.main.R

class CollectViewModel(application: Application) : AndroidViewModel(application) {

    private val repository: CollectRepository = CollectRepository()

    private val mutableCollectList = MutableLiveData<LoadState<List<NewCollectItem>>>()

    val collectList: LiveData<LoadState<List<NewCollectItem>>> = mutableCollectList

    private val mutableRemovedIds = MutableLiveData<List<String>>()

    val removedIds: LiveData<List<String>> = mutableRemovedIds

    /**
     * True only while a cancel request is in flight.
     */
    private val mutableLoading = MutableLiveData<Boolean>()

    val loading: LiveData<Boolean> = mutableLoading

    private val mutableErrorMessage = MutableLiveData<String>()

    val errorMessage: LiveData<String> = mutableErrorMessage

    /**
     * An offset of 0 means a first load or a refresh, so the full-screen states Loading, Empty and
     * Error are used; any other offset uses the load-more variants. isEditVisible and isSelected
     * are copied into every wrapped item.
     */
    fun loadCollectList(offset: Int, limit: Int = 50, isEditVisible: Boolean, isSelected: Boolean) {
        viewModelScope.launch {
            if (offset == 0) {
                mutableCollectList.setValue(LoadState.Loading())
            } else {
                mutableCollectList.setValue(LoadState.LoadingMore())
            }
            when (val result = repository.getCollects(offset, limit)) {
                is Result.Success -> {
                    val requestResult = result.data
                    if (requestResult.isSuccess) {
                        val list = requestResult.data
                        if (!list.isNullOrEmpty()) {
                            // A full page means more may follow: with limit 50, a page of 50 items
                            // gives hasMore true and a page of 30 gives false.
                            val hasMore = list.size >= limit
                            for (item in list) {
                                val mediaId = item.media?.id
                                // Attaches the stored history record for the item's media id; the
                                // database handle is fetched again for every item.
                                val historyDao = AppDatabase.getDatabase(ShowFunApplication.instance)
                                    .getVideoHistoryDao()
                                val history = historyDao.getHistory(mediaId)
                                item.history = history
                            }

                            mutableCollectList.setValue(
                                LoadState.Success(
                                    list.map {
                                        NewCollectItem(
                                            isEditVisible = isEditVisible,
                                            editSelected = isSelected,
                                            data = it
                                        )
                                    },
                                    hasMore
                                )
                            )
                        } else {
                            // An empty page on a first load means there are no favourites; on a
                            // later page it means the end of the list was reached.
                            if (offset == 0) {
                                mutableCollectList.setValue(LoadState.Empty())
                            } else {
                                mutableCollectList.setValue(LoadState.NoMore())
                            }
                        }
                    } else {
                        // A response that reports failure is treated the same way as a transport
                        // error.
                        if (offset == 0) {
                            mutableCollectList.setValue(LoadState.Error())
                        } else {
                            mutableCollectList.setValue(LoadState.LoadMoreError())
                        }
                    }
                }

                is Result.Error -> {
                    if (offset == 0) {
                        mutableCollectList.setValue(LoadState.Error())
                    } else {
                        mutableCollectList.setValue(LoadState.LoadMoreError())
                    }
                }
            }.also { CheckUtils.exhaustive(it) }
        }
    }

    /**
     * Joins selectedList with commas for a single cancel request, so a, b, c becomes "a,b,c".
     */
    fun cancelCollects(context: Context, selectedList: List<String>) {
        viewModelScope.launch {
            val ids = StringBuilder()
            selectedList.forEachIndexed { index, s ->
                ids.append(s)
                if (index != (selectedList.size - 1)) {
                    ids.append(",")
                }
            }

            val targetIds = ids.toString()
            Logger.tag("edit_collect").debug("cancelCollects: $targetIds")

            // Loading is cleared before the branch, so the indicator stops on both success and
            // failure.
            mutableLoading.setValue(true)
            val result = repository.cancelCollects(targetIds)
            mutableLoading.setValue(false)
            when (result) {
                is Result.Success -> {
                    val requestResult = result.data
                    Logger.tag("edit_collect").info("RequestResult.Success: $requestResult")
                    if (requestResult.isSuccess) {
                        // removedIds carries the original id list rather than the joined string.
                        mutableRemovedIds.setValue(selectedList)
                    } else {
                        Logger.tag("edit_collect").info(requestResult.message.toString())
                        // Shows the server's own message when the call gets through but the server
                        // rejects it.
                        mutableErrorMessage.setValue(requestResult.message)
                    }
                }

                is Result.Error -> {
                    Logger.tag("edit_collect").info(result.exception.toString())
                    // Falls back to a generic localized error label, resolved from the caller's
                    // context.
                    mutableErrorMessage.setValue(context.getString(R.string.base_ui_error_label))
                }
            }.also { CheckUtils.exhaustive(it) }
        }
    }
}
