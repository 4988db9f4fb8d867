/*
 * Drives the home screen by loading home groups from MainRepository and publishing them, with a
 * page state, through LiveData. Groups come either straight from the network or from a cache check
 * first. It also requests a home dialog, sending the ids and show times held in HomeDialogStore,
 * saves any ids the server returns and hands the dialog UI to observers. showHomeDialog writes a
 * shown dialog into that same store. All work runs in viewModelScope, so pending calls stop when
 * the ViewModel is cleared.
 */
package media.ake.showfun.main.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.core.base.data.local.dialog.HomeDialogStore
import media.ake.showfun.main.dialog.db.entity.HomeDialogEntity
import app.base.main.page.home.model.HomeGroup
import media.ake.showfun.state.PageState
import media.ake.showfun.util.exhaustive
import lib.log.core.Logger
import network.UploadResult
import kotlinx.coroutines.launch
import media.ake.showfun.main.dialog.HomeDialogRequestData
import media.ake.showfun.main.dialog.ShowTime
import media.ake.showfun.main.main.model.BaseHomeDialogUi

class MainViewModel : ViewModel() {
    private val repository = MainRepository()

    /**
     * 主页数据
     */
    private val homeGroups = MutableLiveData<List<HomeGroup>>()
    val homeGroupsLiveData: LiveData<List<HomeGroup>> = homeGroups

    /**
     * 页面状态
     */
    private val uiState = MutableLiveData<PageState>()
    val uiStateLiveData: LiveData<PageState> = uiState

    /**
     * 弹窗
     */
    private val homeDialog = MutableLiveData<BaseHomeDialogUi>()
    val homeDialogLiveData: LiveData<BaseHomeDialogUi> = homeDialog

    fun clearCache() {
        repository.clearHomeGroupsCache()
    }

    /**
     * If the store returns null, both the id list and the show times are sent as null. Ids are
     * de-duplicated but show times are not: stored records with ids 5, 5 and 7 give ids [5, 7] and
     * three ShowTime entries.
     */
    fun getHomeDialog() {
        viewModelScope.launch {
            val localDialogIds = HomeDialogStore.getAll()
            val dialogIds = localDialogIds?.map { it.id }?.distinct()
            val showTime = localDialogIds?.map {
                ShowTime(it.id, it.expiredTime, it.savedAt)
            }
            val homeDialogRequestData = HomeDialogRequestData(dialogIds, showTime)
            when (val result = repository.getHomeDialog(homeDialogRequestData)) {
                is UploadResult.Success -> {
                    val homeDialogData = result.data.data
                    if (homeDialogData == null) {
                        Logger.tag("dialog").log("data = null")
                    } else {
                        Logger.tag("dialog").log("homeDialogData: $homeDialogData")
                        // An empty id list is not saved, so nothing is written to the store.
                        if (homeDialogData.ids.isNotEmpty()) {
                            HomeDialogStore.saveIds(homeDialogData.ids)
                        }
                        val ui = homeDialogData.ui
                        // The dialog LiveData is set only when the server sends a UI, so observers
                        // keep any earlier value otherwise.
                        if (ui == null) {
                            Logger.tag("dialog").log("ui = null")
                        } else {
                            homeDialog.value = ui
                        }
                    }
                }
                is UploadResult.Error -> {
                    // Failures are only logged and leave every LiveData unchanged.
                    Logger.tag("dialog").log(result.exception.toString())
                }
            }.exhaustive
        }
    }

    /**
     * Loading is set before the request so observers can show progress. A null or empty list maps
     * to Empty without touching homeGroups, so observers keep the groups they last received.
     */
    fun getHomeGroups() {
        viewModelScope.launch {
            uiState.value = PageState.Loading
            when (val result = repository.getHomeGroups()) {
                is UploadResult.Success -> {
                    val groupsResult = result.data
                    if (groupsResult.data.isNullOrEmpty()) {
                        uiState.value = PageState.Empty
                    } else {
                        uiState.value = PageState.Success
                        homeGroups.value = groupsResult.data
                    }
                }
                is UploadResult.Error -> {
                    uiState.value = PageState.Error
                }
            }.exhaustive
        }
    }

    /**
     * When ignoreCache is false and the cache check succeeds, cached groups are published without
     * a Loading state. Any non-Success result falls back to getHomeGroups, which shows Loading.
     */
    fun loadHomeGroups(ignoreCache: Boolean) {
        if (ignoreCache) {
            getHomeGroups()
        } else {
            viewModelScope.launch {
                val result = repository.checkHomeGroupsCache()
                if (result is UploadResult.Success) {
                    val groupsResult = result.data
                    if (groupsResult.data.isNullOrEmpty()) {
                        uiState.value = PageState.Empty
                    } else {
                        uiState.value = PageState.Success
                        homeGroups.value = groupsResult.data
                    }
                    // Refresh from the network after showing the cached groups
                    repository.getHomeGroups()
                } else {
                    getHomeGroups()
                }
            }
        }
    }

    /**
     * Both variants store the same fields: the current time goes into savedAt and the UI's key
     * into expiredTime. getHomeDialog later sends these back as ShowTime entries.
     */
    fun showHomeDialog(ui: BaseHomeDialogUi) {
        viewModelScope.launch {
            when (ui) {
                is BaseHomeDialogUi.HomeDialogUiText -> {
                    val localEntity = HomeDialogEntity(
                        id= ui.id,
                        savedAt = System.currentTimeMillis(),
                        expiredTime = ui.key
                    )
                    HomeDialogStore.insert(localEntity)
                }
                is BaseHomeDialogUi.HomeDialogUiImage -> {
                    val localEntity = HomeDialogEntity(
                        id= ui.id,
                        savedAt = System.currentTimeMillis(),
                        expiredTime = ui.key
                    )
                    HomeDialogStore.insert(localEntity)
                }
            }.exhaustive
        }
    }
}
