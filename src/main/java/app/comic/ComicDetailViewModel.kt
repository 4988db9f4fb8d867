/*
 * Holds a comic detail page's async results as LiveData. Each load method runs a suspend lookup
 * supplied by the caller in viewModelScope and publishes what it returns. episodeData gets the
 * first or retried episode, and playEpisodeData gets the one after. submitLikeNum sends a like
 * through ComicRepository and reports the outcome on likeNum. saveReadHistory writes reading
 * progress to HistoryRepository.
 */
package app.comic

import android.os.AsyncTask
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import app.result.ApiResponse as ApiResult2
import app.videohistory.HistoryRepository
import com.sysato.comic.models.ComicDetailEpisodesResult
import com.sysato.comic.models.ComicDetailKt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import media.service.CartoonLikeService

class ComicDetailViewModel:ViewModel() {

    private val repository=ComicRepository(CartoonLikeService.create())

    /**
     * The first value is 0 on success or 1 on failure, and the second is an empty string or the
     * failure's exception message; e.g. a failure with message "timeout" gives Pair(1, "timeout").
     */
    private val _likeNum=MutableLiveData<Pair<Int,String?>?>()
    private val _episodeMaxIndex= MutableLiveData<Int?>()
    val likeNum: LiveData<Pair<Int,String?>?> = _likeNum
    private val episodeMaxIndex: LiveData<Int?> = _episodeMaxIndex
    private val _requestState=MutableLiveData<Pair<Int,String?>>()
    val requestState: LiveData<Pair<Int,String?>> = _requestState
    private val _episodeRequest= MutableLiveData<Pair<Int,String?>?>()
    val episodeRequest: LiveData<Pair<Int,String?>?> = _episodeRequest

    /**
     * Lets only one like request run at a time; it is cleared after the coroutine has handled the
     * result.
     */
    private var _isLoading=false

    private val _episodeData = MutableLiveData<ComicDetailEpisodesResult.Episode?>()
    private val _playEpisodeData = MutableLiveData<ComicDetailEpisodesResult.Episode?>()

    /** The episode to show first, or after a retry. */
    fun episodeData(): LiveData<ComicDetailEpisodesResult.Episode?> = _episodeData

    /** The episode to play after the current one ends; null when there is none. */
    fun playEpisodeData(): LiveData<ComicDetailEpisodesResult.Episode?> = _playEpisodeData

    /**
     * viewModelScope's Main.immediate dispatcher starts block at once on the caller's main thread,
     * unlike loadNext; a null result is published as it is.
     */
    fun load(block: suspend () -> ComicDetailEpisodesResult.Episode?) {
        viewModelScope.launch {
            _episodeData.value = block()
        }
    }

    fun loadNext(block: suspend () -> ComicDetailEpisodesResult.Episode?) {
        // Starts on the main thread's next turn: the page calls this from the ended player's state
        // callback, and a lookup that returns at once would replace that player before its stop
        // (and the stop's watch-time report) reached the page.
        viewModelScope.launch(Dispatchers.Main) {
            _playEpisodeData.value = block()
        }
    }

    /**
     * postValue hands the result to the main thread, so observers see it on a later turn; a null
     * from block is posted too.
     */
    fun loadPoints(block:suspend ()->Pair<Int,String?>?){
        viewModelScope.launch {
            _requestState.postValue(block())
        }
    }

    /**
     * Same flow as loadPoints, published on episodeRequest instead.
     */
    fun loadEpisodeRequest(block: suspend () -> Pair<Int, String?>?) {
        viewModelScope.launch {
            _episodeRequest.postValue(block())
        }
    }

    fun submitLikeNum(id:String?){
        // A null or empty id sends nothing and leaves likeNum untouched.
        if (id.isNullOrEmpty()){
            return
        }
        if (_isLoading){
            return
        }
        _isLoading=true
        viewModelScope.launch {
            val result=repository.safeRequest(id)
            if (result is ApiResult2.Success<*>){
                _likeNum.value = Pair(0,"")
            } else if (result is ApiResult2.Failure){
                _likeNum.value = Pair(1,result.exception.message)
            }
            _isLoading=false
        }
    }

    fun saveReadHistory(detail: ComicDetailKt?, episode: ComicDetailEpisodesResult.Episode?, position: Long) {
        // Stores the reading history off the main thread
        AsyncTask.execute {
            // The episode index is taken as 1-based and stored 0-based: index 3 is saved as 2, and
            // a null episode as 0.
            val readPosition = position.toInt()
            HistoryRepository.saveHistory(
                detail?.status ?: 0,
                detail?.author.toString(),
                (episode?.index ?: 1) - 1,
                detail?.img_url ?: "",
                detail?.name ?: "",
                episode?.title ?: "",
                readPosition,
                0,
                readPosition,
                detail?.id ?: 0,
                (episode?.index ?: 1) - 1,
                detail?.episodes_count ?: 0,
                0
            )
        }
    }
}
