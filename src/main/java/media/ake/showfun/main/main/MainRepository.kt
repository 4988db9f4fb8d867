/*
 * Loads the home groups and the home dialog from ApiService and keeps the last home-groups
 * response as JSON in key-value storage under one shared key. Each api* method builds a Result,
 * and the matching public method passes it through safeApiCall with a label. The cache check
 * returns Success only after apiGetHomeGroups has stored a response and before
 * clearHomeGroupsCache resets it.
 */
package media.ake.showfun.main.main

import core.network.request.ApiProvider
import network.UploadResult as Result
import com.common.storage.getString
import com.common.storage.putString
import com.google.gson.Gson
import com.bravovio.request.safeApiCall
import lib.log.core.Logger
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import media.ake.showfun.main.dialog.HomeDialogRequestData
import media.ake.showfun.main.main.model.ApiHomeDialogResult
import media.ake.showfun.main.main.model.ApiHomeGroupsResult
import media.ake.showfun.network.api.ApiService
import java.io.IOException

class MainRepository {

    /**
     * Created once for each repository instance and reused by both remote calls.
     */
    private val api: ApiService = ApiProvider.getInstance().create(ApiService::class.java)

    // Fetches the home groups and stores the response as JSON for later cache checks
    suspend fun apiGetHomeGroups(): Result<ApiHomeGroupsResult> {
        val res = api.getHomeGroups()
        // Overwrites any earlier cache on every successful fetch; the same key is read in
        // apiCheckHomeGroupsCache and blanked in clearHomeGroupsCache.
        putString(key = "api_get_home_groups_cache_key", value = Gson().toJson(res))
        Logger.tag("MainRepository").log("apiGetHomeGroups no cache: ${Gson().toJson(res)}")
        return Result.Success(res)
    }

    suspend fun getHomeGroups() = safeApiCall({ apiGetHomeGroups() }, "getHomeTabs")

    /**
     * Storage is read and JSON is parsed on the IO dispatcher.
     */
    suspend fun apiCheckHomeGroupsCache() : Result<ApiHomeGroupsResult> = withContext(Dispatchers.IO) {
        val cache = getString(key = "api_get_home_groups_cache_key")

        Logger.tag("MainRepository").log("apiCheckHomeGroupsCache cache: $cache")
        // An empty string counts as no cache, so the blank value written by clearHomeGroupsCache
        // also produces the Error.
        if (cache.isNullOrEmpty()) {
            Result.Error(IOException("No cache."))
        } else {
            val data = Gson().fromJson(cache, ApiHomeGroupsResult::class.java)
            Result.Success(data)
        }
    }

    suspend fun checkHomeGroupsCache() = safeApiCall({ apiCheckHomeGroupsCache() }, "checkHomeGroupsCache")

    fun clearHomeGroupsCache() {
        putString(key = "api_get_home_groups_cache_key", value = "")
    }

    suspend fun apiGetHomeDialog(data: HomeDialogRequestData): Result<ApiHomeDialogResult> {
        // Unlike home groups, the dialog response is never cached.
        val res = api.getHomeDialog(data)
        return Result.Success(res)
    }

    suspend fun getHomeDialog(data: HomeDialogRequestData) = safeApiCall({ apiGetHomeDialog(data) }, "getDialog")
}
