/*
 * Loads a paged list of evaluations and sends like requests through the repository inside
 * viewModelScope coroutines, wrapping each call in safeApiCall and pushing the results into
 * private holder fields that are exposed through public properties. loadList and refreshAll both
 * write listState, so whichever response arrives last sets the list state. refreshAll also drives
 * a numeric refreshState and the header. likeEvaluation reports success and failure through
 * separate fields.
 */
package com.sysato.comic.evaluation.list

import androidx.fragment.app.x_2
import androidx.lifecycle.ViewModel
import androidx.lifecycle.s_2
import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.ToastUtils
import com.sysato.comic.evaluation.list.model.ApiEvaluationGetListResult
import com.sysato.comic.kotlin.safeApiCall
import app.result.ApiResponse as Result
import state.UiState
import kotlinx.coroutines.launch
import evaluation.EvaluationHeader

/**
 * 评论版列表VM
 */
class EvaluationListViewModel : ViewModel() {

    /**
     * One repository instance is shared by loadList, likeEvaluation and refreshAll.
     */
    private val repository = EvaluationListRepository()

    /**
     * Only refreshAll writes this field. It sets 2 before the request, 4 after a successful
     * response with data, and 1 on any failure.
     */
    private val refreshState: s_2<Int> = s_2()
    /**
     * Each public property refers to the same object as its private field, so observers see every
     * value set here.
     */
    val refreshStateLiveData: s_2<Int> = refreshState
    private val header = s_2<EvaluationHeader>()
    val headerLiveData = header
    private val loading = s_2<Boolean>()
    val loadingLiveData = loading
    private val listState = s_2<UiState<ApiEvaluationGetListResult>>()
    val listStateLiveData = listState
    /**
     * Holds the id passed to likeEvaluation once the server reports success.
     */
    private val likedId = s_2<Int>()
    val likedIdLiveData = likedId
    private val likeFailed = s_2<Boolean>()
    val likeFailedLiveData = likeFailed

    /**
     * 请求列表数据，mode 为 0 时覆盖列表，否则加载更多
     */
    fun loadList(
        page: Int, // "The page"
        mode: Int, // The mode
        order: String, // The sort order
    ) {
        // Mode 0 replaces the list and any other mode appends to it. For example, loadList(2, 1,
        // "hot") first publishes LoadingMore.
        if (mode == 0) {
            listState.i(UiState.Loading())
        } else {
            listState.i(UiState.LoadingMore())
        }
        loading.i(true)
        viewModelScope.launch {
            // The third argument is 0 here and 1 in refreshAll.
            val result = safeApiCall(
                { repository.getList(page, mode, 0, order) },
                errorPrefix = "Error in getList"
            )
            if (result is Result.Success) {
                with(result.data) {
                    if (isSuccess()) {
                        // A null data or null items list counts as empty. Mode 0 then shows Empty,
                        // and load-more shows EndOfList.
                        if (data?.items.isNullOrEmpty()) {
                            // 为空时
                            if (mode == 0) {
                                listState.i(UiState.Empty())
                            } else {
                                // 加载更多时显示没有更多了
                                loading.i(false)
                                listState.i(UiState.EndOfList())
                            }
                        } else {
                            // Success carries the whole response object, not just its items.
                            listState.i(UiState.Success(result.data))
                        }
                    } else {
                        // A server-reported failure and a call failure lead to the same per-mode
                        // handling.
                        if (mode == 0) {
                            x_2.b(null, 1, null, listState)
                        } else {
                            listState.i(UiState.Error())
                        }
                    }
                }
            } else if (result is Result.Failure) {
                if (mode == 0) {
                    x_2.b(null, 1, null, listState)
                } else {
                    listState.i(UiState.Error())
                }
            }
        }

    }

    /**
     * 评论版点赞
     */
    fun likeEvaluation(evaluationId: Int) {
        viewModelScope.launch {
            val result = safeApiCall(
                { repository.likeEvaluation(evaluationId) },
                errorPrefix = "Error in likeEvaluation"
            )
            if (result is Result.Success) {
                if (result.data.isSuccess()) {
                    likedId.i(evaluationId)
                } else {
                    // A rejected like shows the server message as a toast. Only a call failure
                    // sets likeFailed.
                    ToastUtils.e(result.data.message)
                }
            } else if (result is Result.Failure) {
                likeFailed.i(true)
            }
        }

    }

    // 刷新所有数据
    fun refreshAll(page: Int) {
        viewModelScope.launch {
            refreshState.i(2)
            val result = safeApiCall(
                { repository.getList(page, 0, 1, "hot") },
                errorPrefix = "Error in getList"
            )
            if (result is Result.Success) {
                with(result.data) {
                    if (isSuccess() && data != null) {
                        refreshState.i(4)
                        // The header is published only when it is non-null, so a previous header
                        // stays in place otherwise.
                        data!!.header?.apply { this@EvaluationListViewModel.header.i(this) }
                        if (data!!.items.isNullOrEmpty()) {
                            listState.i(UiState.Empty())
                        } else {
                            listState.i(UiState.Success(result.data))
                        }

                    } else {
                        // On failure, listState and header are left unchanged.
                        refreshState.i(1)
                    }
                }

            } else if (result is Result.Failure) {
                refreshState.i(1)
            }
        }
    }
}
