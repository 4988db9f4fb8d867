/*
 * Retrofit callback that turns a share-info response into menu items for an optional listener. The
 * items are the entries parsed from the share info plus one system-share action, and the listener
 * gets them through onMenuUpdated. On failure, or when the response, body or shareInfo is null, it
 * instead gets the chapter list from NewBookReadActivity.buildChapterList through onMenuLoaded.
 * Every listener call is posted with runActionOnMainThread, and a null listener makes the callback
 * do nothing.
 */
package com.sysato.comic.apps.book

import android.os.Bundle
import com.sysato.comic.base.ui.R
import com.sysato.comic.menu.Menu2.ActionItem
import com.sysato.comic.menu.MenuListener
import com.sysato.comic.menu.ShareMenuInfo
import retrofit2.Call as ApiCall
import retrofit2.Callback as ApiCallback
import retrofit2.Response as ApiResponse
import app.context.runOnMainThread as runActionOnMainThread

/**
 * Builds the share menu from the returned share info, or hands the default menu
 * to the listener when there is none.
 */
class ShareMenuResponseCallback(
    private val listener: MenuListener.MenuDataListener?,
    private val activity: NewBookReadActivity,
    private val bundle: Bundle?
) : ApiCallback<ShareMenuInfo> {
    /**
     * A network or conversion failure gets the same fallback as a response without share info.
     */
    override fun onFailure(call: ApiCall<ShareMenuInfo>, error: Throwable) {
        listener?.let { menuDataListener ->
            runActionOnMainThread {
                val list = NewBookReadActivity.buildChapterList(activity, bundle)
                menuDataListener.onMenuLoaded(list)
            }
        }
    }

    override fun onResponse(call: ApiCall<ShareMenuInfo>, response: ApiResponse<ShareMenuInfo>?) {
        if (listener != null) {
            // A null response, null body or null shareInfo all fall through to the fallback at the
            // end, so the non-null assertions below cannot throw.
            if (response?.body()?.shareInfo != null) {
                val data = response.body()!!
                val shareInfo = data.shareInfo!!
                // The third forwarding lambda skips forwarding when the share bundle is null. The
                // other two pass it on as is.
                val items = shareInfo.parseMenuInfo(
                    NewBookReadActivity.getContentText(activity),
                    { shareBundle -> NewBookReadActivity.forwardThirdPartyResultU(activity, bundle, shareBundle) },
                    { shareBundle -> NewBookReadActivity.forwardThirdPartyResultV(activity, bundle, shareBundle) },
                    { shareBundle ->
                        shareBundle?.let { NewBookReadActivity.forwardThirdPartyResultW(activity, bundle, it) }
                    }
                )
                // The extra action goes after the parsed entries. When tapped, it refreshes share
                // info for the current book and chapter only if detail info is present.
                items.add(
                    ActionItem(
                        activity.getString(R.string.x),
                        R.drawable.reader_share_system
                    ) {
                        if (NewBookReadActivity.getDetailInfo(activity) != null) {
                            NewBookReadActivity.refreshShareInfo(
                                activity,
                                activity.bookId,
                                activity.chapterId
                            )
                        }
                    }
                )
                listener.let { menuDataListener ->
                    runActionOnMainThread {
                        menuDataListener.onMenuUpdated(items)
                    }
                }
                // Returning here keeps the fallback below from also firing after onMenuUpdated.
                return
            }
        }
        listener?.let { menuDataListener ->
            runActionOnMainThread {
                val items = NewBookReadActivity.buildChapterList(activity, bundle)
                menuDataListener.onMenuLoaded(items)
            }
        }
    }
}
