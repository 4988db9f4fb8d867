package com.sysato.comic.logics

import android.content.Context
import app.context.AppContext
import app.dormenix.GetFavoriteIdsTask
import com.bravovio.comic.base.favorite.R
import com.sysato.comic.models.FavoriteUpdateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import push.store.AlertHelper

/**
 * The favorites-updated check of ComicService's refresh: the updated favorites come back on the
 * event bus as a FavoriteUpdateResult, and handleFavoriteUpdate tells the user about them.
 */
object FavoriteHandler {

    /**
     * Starts the check. False when nothing is started, so no result will be posted.
     */
    @JvmStatic
    fun handleRefresh(context: Context, eventBus: EventBus?): Boolean {
        if (eventBus == null) {
            return false
        }
        GlobalScope.launch(Dispatchers.IO) {
            val result = FavoriteUpdateResult()
            result.data = GetFavoriteIdsTask.fetchFavoriteIds()?.map {
                FavoriteUpdateResult.FavoriteUpdateItem().apply {
                    id = it.id
                    episode_id = it.episode_id
                    name = it.name
                    episodes_count = it.episodes_count
                    fee_type = it.fee_type
                    status = it.status
                    video_episodes_id = it.video_episodes_id
                    video_episodes_count = it.video_episodes_count
                    type = it.type
                    update_status = it.update_status
                    updated_at = it.updated_at
                    imgUrl = it.img_url
                }
            }?.toTypedArray()
            eventBus.post(result)
        }
        return true
    }

    /** One notification for the updated favorites, none when there are none. */
    @JvmStatic
    fun handleFavoriteUpdate(result: FavoriteUpdateResult) {
        val items = result.data
        if (items == null || items.isEmpty()) {
            return
        }
        val context = AppContext.getApplication()
        val message = context.getString(
            if (items.size == 1) R.string.favorite_update_single else R.string.favorite_update_multiple,
            items[0].name,
            items[0].episodes_count
        )
        AlertHelper.showNotification(
            context,
            context.getString(R.string.favorite_update_title),
            message,
            "truecolor.manga://favorite"
        )
    }
}
