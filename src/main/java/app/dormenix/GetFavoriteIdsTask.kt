/*
 * Fetches the server's favorite updates for the current favorite signature, routes each item to
 * the local store for its type, and returns the items those stores hand back, merged and sorted.
 * fetchFavoriteIds does the work as a suspend call, and loadFavoriteIds runs it in GlobalScope and
 * passes the outcome to a ResponseCallback. A null result means the request failed or threw and
 * was logged to Crashlytics. An empty list means there was nothing to sync.
 */
package app.dormenix

import app.api2.FavoriteApi
import app.auth.AppConfig
import callback.ResponseCallback
import app.favorite.WatchHistoryRepository
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.sysato.comic.db.favorite.audio.FavoriteAudioDao
import com.sysato.comic.db.favorite.book.FavoriteBookRepository2
import com.sysato.comic.db.favorite.comic.FavoriteComicRepository
import com.sysato.comic.db.favorite.folder.FavoriteFolderRepository
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.bravovio.web.ServiceError
import api.RequestCodes
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object GetFavoriteIdsTask {
	
	private val apiService = FavoriteApi.createService6()
	
	suspend fun fetchFavoriteIds(): ArrayList<FavoriteUpdateItemV2>? {
		
		val favSignature = FavoriteManager.favoriteSignature()
		// Without a signature there is nothing to ask the server for, so this returns an empty
		// list rather than null, which callers treat as success.
		if (favSignature.isNullOrEmpty()) {
			return ArrayList()
		}
		
		try {
			val response = apiService.getFavoriteUpdates(favSignature)
			if (response.isSuccess) {
				if (!response.data.isNullOrEmpty()) {
					val data = response.data ?: ArrayList()
					val comics = ArrayList<FavoriteUpdateItemV2>()
					val histories = ArrayList<FavoriteUpdateItemV2>()
					val books = ArrayList<FavoriteUpdateItemV2>()
					val novels = ArrayList<FavoriteUpdateItemV2>()
					// Items of types 1 to 4 are split into four groups. An item of any other type
					// is dropped and never reaches a repository.
					for (item in data) {
						if (1 == item.type) {
							comics.add(item)
						} else if (2 == item.type) {
							histories.add(item)
						} else if (3 == item.type) {
							books.add(item)
						} else if (4 == item.type) {
							novels.add(item)
						}
					}
					val favIds = ArrayList<FavoriteUpdateItemV2>()
					
					if (comics.size > 0) {
						val list = FavoriteComicRepository.filterExisting(comics)
						favIds.addAll(list)
					}
					
					if (histories.size > 0) {
						val list = WatchHistoryRepository.saveComicDetailList(histories)
						favIds.addAll(list)
					}
					
					if (books.size > 0) {
						val list = FavoriteBookRepository2.syncBooks(books)
						favIds.addAll(list)
					}
					
					if (novels.size > 0) {
						val list = FavoriteAudioDao.syncAudios(novels)
						favIds.addAll(list)
					}
					
					if (favIds.size > 0) {
						// No comparator is passed, so this uses FavoriteUpdateItemV2's own natural
						// ordering.
						favIds.sort()
					}
					
					FavoriteFolderRepository.updateFolderTimes(favIds)
					
					return favIds
				} else {
					return ArrayList()
				}
			} else {
				FirebaseCrashlytics.getInstance().log("GetFavoriteIdsTask Error uid: " + AppConfig.uid)
				FirebaseCrashlytics.getInstance()
					.recordException(IllegalStateException("response failed: " + response.message))
				return null
			}
		} catch (exception: Exception) {
			FirebaseCrashlytics.getInstance().log("GetFavoriteIdsTask Error uid: " + AppConfig.uid)
			FirebaseCrashlytics.getInstance().recordException(exception)
			return null
		}
	}
 
 fun loadFavoriteIds(bus: ResponseCallback) {
  // GlobalScope.launch with no dispatcher runs on Dispatchers.Default, so bus.onResult is called
  // off the main thread, and the job is not tied to any screen's lifetime.
  GlobalScope.launch {
   val data = fetchFavoriteIds()
   if (data == null) {
    bus.onResult(ServiceError(RequestCodes.ERROR_GET_FAVORITE_IDS))
   } else {
    bus.onResult(data)
   }
  }
 }
}
