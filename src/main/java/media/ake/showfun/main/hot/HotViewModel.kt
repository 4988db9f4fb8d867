/*
 * Loads special tags and publishes them as tab items, together with a PageState for the UI.
 * loadSpecialTags first sets Loading and then waits for the repository. A Success whose data is
 * non-empty sets Success and replaces the tabs. A failure flag or null or empty data gives Empty,
 * and a Result.Error gives Error. In those cases tabItems is left unchanged, so the previous tabs
 * stay.
 */
package media.ake.showfun.main.hot

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import core.network.request.ApiProvider
import network.UploadResult as Result
import media.ake.showfun.data.api.ApiService
import media.ake.showfun.data.hot.model.HotTabItem
import media.ake.showfun.manager.AccountManager
import app.shared.core.db.LoginStatus
import media.ake.showfun.state.PageState
import media.ake.showfun.util.exhaustive

class HotViewModel : ViewModel() {
    private val tabItemsData = MutableLiveData<List<HotTabItem>>()
    val tabItems: LiveData<List<HotTabItem>> = tabItemsData
    private val pageStateData = MutableLiveData<PageState>()
    val pageState: LiveData<PageState> = pageStateData

    fun loadSpecialTags(id: String) {
        viewModelScope.launch {
            pageStateData.value = PageState.Loading
            val result = repository.getSpecialTags(id)
            when (result) {
                is Result.Success -> {
                    if (result.data.isSuccess) {
                        if (result.data.data != null && result.data.data.isNotEmpty()) {
                            // State is published before the list, so observers see Success before
                            // the new tabs arrive.
                            pageStateData.value = PageState.Success
                            tabItemsData.value = result.data.data
                        } else {
                            pageStateData.value = PageState.Empty
                        }
                    } else {
                        pageStateData.value = PageState.Empty
                    }
                }
                is Result.Error -> {
                    pageStateData.value = PageState.Error
                }
            }.exhaustive
        }
    }

    val loginStatus: LiveData<LoginStatus?> = AccountManager.getConfigLiveData()
    /**
     * The repository is initialized during construction, before any load can run, even though it
     * is declared after its use.
     */
    private val repository = HotRepository(
        ApiProvider.getInstance().create(ApiService::class.java)
    )
}
