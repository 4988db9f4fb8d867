/*
 * Background worker that, once favorite syncing is idle, fetches the favorites with updates and
 * posts one notification summarising them. While syncing is still running it asks to be retried;
 * otherwise it finishes with success whether or not a notification was shown.
 */
package com.sysato.comic.logics

import android.content.Context
import androidx.work.CoroutineWorker
import androidx.work.ListenableWorker.Result
import androidx.work.WorkerParameters
import app.dormenix.FavoriteSyncTask
import app.dormenix.GetFavoriteIdsTask
import com.sysato.comic.models.FavoriteUpdateItemV2
import com.bravovio.comic.base.favorite.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import push.store.AlertHelper

class FavoriteUpdateCheckWork(context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {
    override suspend fun doWork(): Result {
        //云端同步未结束时稍后重试
        if (!FavoriteSyncTask.isSyncIdle()) {
            return Result.retry()
        }
        // The fetch and the notification run on the main dispatcher, and the worker only returns
        // after this block finishes.
        withContext(Dispatchers.Main) {
            val favoriteInfo: ArrayList<FavoriteUpdateItemV2>? = GetFavoriteIdsTask.fetchFavoriteIds()
            // An empty list is mapped to null, so an empty result and a null result both skip the
            // notification.
            val favoriteArray = favoriteInfo?.run {
                if (size <= 0)
                    null
                else
                    this
            }

            favoriteArray?.let {
                val applicationContext = applicationContext
                val title = applicationContext.getString(R.string.favorite_update_title)
                // Both templates take the first item's name and episode count. With three items
                // the multiple form is used, still filled from item 0.
                val message =
                    if (favoriteArray.size == 1) applicationContext.getString(
                        R.string.favorite_update_single,
                        favoriteArray[0].name,
                        favoriteArray[0].episodes_count
                    ) else applicationContext.getString(
                        R.string.favorite_update_multiple,
                        favoriteArray[0].name,
                        favoriteArray[0].episodes_count
                    )
                AlertHelper.showNotification(
                    applicationContext,
                    title,
                    message,
                    "truecolor.manga://favorite"
                )
            }
        }
        return Result.success()
    }
}
