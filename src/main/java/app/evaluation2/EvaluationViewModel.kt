/*
 * Exposes evaluation lists and likes to a screen as LiveData, built from EvaluationRepository
 * responses. loadList pages through results and maps each page and outcome to an Action in
 * listResult. loadHotList fetches page 0 with pageType 1 sorted by "hot", and also publishes
 * topInfo and numeric pageState codes. toggleLike reports a successful like through liked and a
 * failed call through likeFailed. Every request runs in viewModelScope, so it is cancelled when
 * the ViewModel is cleared.
 */
package app.evaluation2

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.Action
import app.result.ApiResponse
import com.sysato.comic.evaluation.list.model.TopInfo
import com.blankj.utilcode.util.ToastUtils
import kotlinx.coroutines.launch

class EvaluationViewModel(private val repository: EvaluationRepository = EvaluationRepository()) : ViewModel() {

    /**
     * Codes set in loadHotList: 2 while the request runs, 4 once usable data arrives, 1 on any
     * failure.
     */
    private val _pageState = MutableLiveData<Int>()
    val pageState: LiveData<Int> = _pageState

    private val _topInfo = MutableLiveData<TopInfo>()
    val topInfo: LiveData<TopInfo> = _topInfo

    /**
     * Set true when a load starts; only an empty later page in loadList sets it back to false.
     */
    private val _loading = MutableLiveData<Boolean>()
    val loading: LiveData<Boolean> = _loading


    private val _listResult = MutableLiveData<Action>()
    val listResult: LiveData<Action> = _listResult

    private val _liked = MutableLiveData<Int>()
    val liked: LiveData<Int> = _liked

    private val _likeFailed = MutableLiveData<Boolean>()
    val likeFailed: LiveData<Boolean> = _likeFailed

    /**
     * Page 0 starts with Loading, and an empty or failed result maps to EmptyState or EmptyState2;
     * later pages map the same outcomes to DoneState or Cancelled.
     */
    fun loadList(type: Int, page: Int, order: String) {
        if (page == 0) {
            _listResult.value = Action.Loading()
        } else {
            _listResult.value = Action.FinishedState()
        }
        _loading.value = true
        viewModelScope.launch {
            // pageType is fixed at 0 here, while loadHotList passes 1.
            val response = repository.getList(type, page, 0, order)
            if (response is ApiResponse.Success) {
                val result = response.data
                // A server-side rejection still arrives as ApiResponse.Success, so isSuccess must
                // be checked here separately from Failure.
                if (result.isSuccess) {
                    if (result.data?.list.isNullOrEmpty()) {
                        if (page == 0) {
                            _listResult.value = Action.EmptyState()
                        } else {
                            _loading.value = false
                            _listResult.value = Action.DoneState()
                        }
                    } else {
                        _listResult.value = Action.SuccessState(result)
                    }
                } else {
                    if (page == 0) {
                        _listResult.value = Action.EmptyState2()
                    } else {
                        _listResult.value = Action.Cancelled()
                    }

                }
            } else if (response is ApiResponse.Failure) {
                if (page == 0) {
                    _listResult.value = Action.EmptyState2()
                } else {
                    _listResult.value = Action.Cancelled()
                }
            }
        }
    }

    /**
     * A like the server rejects shows its message as a toast and leaves both liked and likeFailed
     * unchanged.
     */
    fun toggleLike(evaluation_id: Int) {
        viewModelScope.launch {
            val response = repository.likeEvaluation(evaluation_id)
            if (response is ApiResponse.Success) {
                val base = response.data
                if (base.isSuccess) {
                    _liked.value = evaluation_id
                } else {
                    ToastUtils.showShort(base.message)
                }
            } else if (response is ApiResponse.Failure) {
                _likeFailed.value = true
            }
        }
    }

    /**
     * Always requests page 0, so this path has no DoneState or Cancelled branch.
     */
    fun loadHotList(type: Int) {
        _loading.value = true
        viewModelScope.launch {
            // request started
            _pageState.value = 2
            val response = repository.getList(type, 0, 1, "hot")
            if (response is ApiResponse.Success) {
                val result = response.data
                // Example: isSuccess true with null data goes to the else branch and sets
                // pageState to 1, the same as a failed call.
                if (result.isSuccess && result.data != null) {
                    // data received
                    _pageState.value = 4
                    // topInfo is updated only when present, so a previous value stays visible
                    // otherwise.
                    if (result.data!!.topInfo != null) {
                        _topInfo.value = result.data!!.topInfo
                    }
                    if (result.data!!.list.isNullOrEmpty()) {
                        _listResult.value = Action.EmptyState()
                    } else {
                        _listResult.value = Action.SuccessState(result)
                    }
                } else {
                    // request failed
                    _pageState.value = 1
                }
            } else if (response is ApiResponse.Failure) {
                // request failed
                _pageState.value = 1
            }
        }
    }
}
