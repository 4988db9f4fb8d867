/*
 * Runs one calendar request per call in viewModelScope and reports the outcome to observers as
 * UiState values on resultData. The page number selects the states: page 0 gives Loading, then
 * Success, Empty or Error, while later pages give LoadingMore, then Success, EndOfList or Error.
 * loadingLiveData is set to true when each request starts.
 */
package com.sysato.comic.apps.fragments.home.dayupdatelist

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.sysato.comic.apps.fragments.home.dayupdatelist.model.ApiCalenderListItem
import kotlinx.coroutines.launch
import app.network3.HttpClientManager
import service.CalendarService
import app.result.ApiResponse as Result
import state.UiState

class NewDayUpdateListViewModel : ViewModel() {
    val repository = NewDayUpdateListRepository(
        HttpClientManager.getInstance().createService(CalendarService::class.java) as CalendarService
    )
    /**
     * Posted true when each request starts; only the EndOfList path posts false again.
     */
    private val loadingFlag = MutableLiveData<Boolean>()

    val loadingLiveData: MutableLiveData<Boolean> = loadingFlag
    private val resultLiveData =
        MutableLiveData<UiState<List<ApiCalenderListItem>>>()
    val resultData: MutableLiveData<UiState<List<ApiCalenderListItem>>> =
        resultLiveData

    fun fetchCalendarList(type: Int, day: Int, page: Int, gender: Int) {
        // Set synchronously before the coroutine starts, so observers see Loading or LoadingMore
        // before any result.
        if (page == 0) {
            resultLiveData.value = UiState.Loading()
        } else {
            resultLiveData.value = UiState.LoadingMore()
        }

        viewModelScope.launch {
            loadingFlag.postValue(true)
            when (val result = repository.getApiCalenderListResult(type, day, page, gender)) {
                is Result.Success -> {
                    val data = result.data
                    val list = data.list
                    // An empty or null list on a valid response means no data: for example, page 0
                    // gives Empty and page 2 gives EndOfList.
                    if (data.isValid()) {
                        if (list != null && list.isNotEmpty()) {
                            resultLiveData.postValue(UiState.Success(list))
                        } else {
                            if (page == 0) {
                                resultLiveData.postValue(UiState.Empty())
                            } else {
                                resultLiveData.postValue(UiState.EndOfList())
                                loadingFlag.postValue(false)
                            }
                        }

                    } else {
                        // An invalid response is reported as Error, the same way as a failed
                        // request below.
                        if (page == 0) {
                            resultLiveData.value = UiState.Error()
                        } else {
                            resultLiveData.postValue(UiState.Error())
                        }
                    }
                }

                is Result.Failure -> {
                    if (page == 0) {
                        resultLiveData.value = UiState.Error()
                    } else {
                        resultLiveData.postValue(UiState.Error())
                    }
                }
            }
        }
    }


}
