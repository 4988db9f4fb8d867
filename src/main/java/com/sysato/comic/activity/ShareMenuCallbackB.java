/*
 * Feeds a MenuDataListener from the ApiCallback answer for the ReadActivity share menu. When the
 * response data, taken as a ShareMenuInfo, carries share info, parseMenuInfo turns it into items
 * whose actions call ReadActivity's static platform share helpers with this callback's extras. A
 * generic link share item is then added and the list goes to onMenuUpdated. On failure, or when
 * the data or its share info is null, the listener gets the default items from
 * ReadActivity.buildMenuItemsStatic through onMenuLoaded. Listener calls are posted to the main
 * thread, and a null listener makes every path do nothing.
 */
package com.sysato.comic.activity;

import android.os.Bundle;

import com.sysato.comic.base.ui.R;
import com.sysato.comic.menu.MenuItems.ActionItem;
import com.sysato.comic.menu.MenuProvider.MenuDataListener;
import com.sysato.comic.menu.ShareMenuInfo;
import com.bravovio.thirdparty.ShareBundle;

import java.util.ArrayList;

import kotlin.Unit;

import app.context.MainThreadKt;
import network.ApiCall;
import network.ApiCallback;
import network.ApiResponse;

class ShareMenuCallbackB implements ApiCallback {

    final ReadActivity activity;
    final MenuDataListener listener;
    final Bundle extras;

    ShareMenuCallbackB(ReadActivity activity, MenuDataListener listener, Bundle extras) {
        this.activity = activity;

        this.listener = listener;
        this.extras = extras;
    }

    private void deliverMenu(MenuDataListener listener, Bundle extras) {
        listener.onMenuLoaded(ReadActivity.buildMenuItemsStatic(activity, extras));
    }
    /**
     * The share helpers return null as kotlin.Unit so the lambdas built from them fit
     * parseMenuInfo's Unit-returning function parameters.
     */
    private Unit shareFacebook(Bundle extras,ShareBundle shareBundle) {
        ReadActivity.shareFacebookStatic(activity, extras, shareBundle);
        return null;
    }
    private Unit shareFbStory(Bundle extras,ShareBundle shareBundle) {
        ReadActivity.shareFbStoryStatic(activity, extras, shareBundle);
        return null;
    }
    private Unit shareTikTok(Bundle extras,ShareBundle shareBundle) {
        ReadActivity.shareTikTokStatic(activity, extras, shareBundle);
        return null;
    }
    /**
     * Shares the comic's title and shareUrl from comicDetail through the activity's shareLink.
     */
    private Unit shareComicLink() {
        activity.shareLink(activity.comicDetail.title, activity.comicDetail.shareUrl);
        return null;
    }

public void onFailure(ApiCall call, Throwable t) {
        if (listener != null) {
            MenuDataListener l = listener;
            Bundle e = extras;
            // Listener and extras are captured as locals, and delivery is posted through
            // runOnMainThread.
            MainThreadKt.runOnMainThread(() -> this.deliverMenu(l, e));
        }
    }

    public void onResponse(ApiCall call, ApiResponse response) {
        // The data is cast to ShareMenuInfo, and parsing only starts when both the data and its
        // share info are present.
        if (listener != null && response.getData() != null && ((ShareMenuInfo) response.getData()).getShareInfo() != null) {
            ArrayList newItems = ((ShareMenuInfo) response.getData()).getShareInfo().parseMenuInfo(
                    activity.getShareContext(),
                    b -> shareFacebook(extras, b),
                    b -> shareFbStory(extras, b),
                    b -> shareTikTok(extras, b)
            );

            // Appended last, so the generic share always follows the parsed platform items.
            newItems.add(new ActionItem(activity.getString(R.string.common_share), R.drawable.cm_icon_50_share, () -> shareComicLink()));

            MenuDataListener l = listener;
            MainThreadKt.runOnMainThread(() -> deliverUpdate(l, newItems));
        } else {
            if (listener != null) {
                MenuDataListener l = listener;
                Bundle e = extras;
                MainThreadKt.runOnMainThread(() -> this.deliverMenuFallback(l, e));
            }
        }
    }

    /**
     * The parsed list goes to onMenuUpdated, while failure and empty answers use onMenuLoaded with
     * the default items.
     */
    private static void deliverUpdate(MenuDataListener listener, ArrayList items) {
        listener.onMenuUpdated(items);
    }

    private void deliverMenuFallback(MenuDataListener listener, Bundle extras) {
        listener.onMenuLoaded(ReadActivity.buildMenuItemsStatic(activity, extras));
    }
}
