/*
 * Loads a user's medals and saves the chosen worn order, publishing each result through LiveData.
 * The repository is built at construction, but the LiveData pairs are lateinit, so initLiveData
 * must run before either load method or any read of userMedals or setUserMedals. Otherwise an
 * UninitializedPropertyAccessException is thrown. Loading moves from Loading to Empty, Success or
 * Error, and saving publishes the response data or null.
 */
package app.user.follow

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.api.PersonApi
import app.result.Action
import app.result.ApiResponse
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedal
import com.sysato.comic.apps.fragments.person.entity.PersonCenterMedalItem
import kotlinx.coroutines.launch

class UserMedalViewModel : ViewModel() {
    private lateinit var repository: UserMedalRepository
    
    /**
     * Private mutable halves; the public fields below expose these same objects as read-only
     * LiveData.
     */
    private lateinit var _userMedals: MutableLiveData<Action>
    private lateinit var _setUserMedals: MutableLiveData<Any?>
    
    lateinit var userMedals: LiveData<Action>
    lateinit var setUserMedals: LiveData<Any?>
    
    init {
        repository = UserMedalRepository(PersonApi.create())
    }
    
    /**
     * Calling this again replaces both streams, so observers attached to the earlier objects stop
     * getting updates.
     */
    fun initLiveData() {
        _userMedals = MutableLiveData()
        userMedals = _userMedals
        
        _setUserMedals = MutableLiveData()
        setUserMedals = _setUserMedals
    }
    
    fun loadUserMedals(userId: Int) {
        viewModelScope.launch {
            _userMedals.value = Action.Loading()
            when (val response = repository.getUserMedals(userId)) {
                is ApiResponse.Success -> {
                    // The cast expects a PersonCenterMedal payload; any other type throws
                    // ClassCastException inside the coroutine.
                    val data = response.data as PersonCenterMedal
                    // An empty (but present) medal list is shown as the empty state
                    if (data.data != null && data.data!!.isEmpty()) {
                        _userMedals.value = Action.EmptyState()
                    } else {
                        // A null medal list is not treated as empty, so it also lands here as
                        // SuccessState.
                        _userMedals.value = Action.SuccessState(data)
                    }
                }
                is ApiResponse.Failure -> {
                    _userMedals.value = Action.ErrorState()
                }
            }
        }
    }
    
    fun saveMedalOrder(medals: ArrayList<PersonCenterMedalItem>, maxWearCount: Int) {
        viewModelScope.launch {
            // Comma-separated ids of the first maxWearCount medals
            val ids = StringBuilder()
            // For example, five medals with maxWearCount 3 send the first three ids in list order,
            // such as "4,9,12".
            val count = minOf(medals.size, maxWearCount)
            
            for (i in 0 until count) {
                if (i > 0) ids.append(",")
                ids.append(medals[i].id)
            }
            
            when (val response = repository.setUserMedals(ids.toString())) {
                is ApiResponse.Success -> {
                    _setUserMedals.value = response.data
                }
                is ApiResponse.Failure -> {
                    // Null is the failure signal, so a success whose data is null looks the same
                    // to observers.
                    _setUserMedals.value = null
                }
            }
        }
    }
}
