/*
 * Turns a Retrofit answer for the ReadActivity share menu into menu items for a MenuDataListener.
 * A body carrying share info is parsed into items wired to the activity's three platform share
 * methods, a generic link share item is appended, and the list goes to onMenuUpdated. A failed
 * call, a null body or a body without share info instead sends buildExtraShareItems' default items
 * to onMenuLoaded. All listener calls are posted to the main thread, and a null listener makes
 * every path do nothing.
 */
package com.sysato.comic.activity;

import android.os.Bundle;

import com.sysato.comic.base.ui.R;
import com.sysato.comic.menu.Menu2.ActionItem;
import com.sysato.comic.menu.MenuListener.MenuDataListener;
import com.sysato.comic.menu.ShareMenuInfo;
import com.bravovio.thirdparty.ShareBundle;

import java.util.ArrayList;

import kotlin.Unit;

import app.context.MainThreadKt;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

class ShareMenuCallbackA implements Callback<ShareMenuInfo> {

    final ReadActivity activity;
    final MenuDataListener listener;
    final Bundle extras;

    ShareMenuCallbackA(ReadActivity activity, MenuDataListener listener, Bundle extras) {
        this.activity = activity;

        this.listener = listener;
        this.extras = extras;
    }

    private void deliverMenu(MenuDataListener listener, Bundle extras) {
        listener.onMenuLoaded(activity.buildExtraShareItems(extras));
    }
    /**
     * The share helpers return null as kotlin.Unit so the lambdas built from them match
     * parseMenuInfo's Unit-returning function parameters.
     */
    private Unit shareFacebook(Bundle extras,ShareBundle shareBundle) {
        activity.shareToFacebook(extras, shareBundle);
        return null;
    }
    private Unit shareFbStory(Bundle extras,ShareBundle shareBundle) {
        activity.shareToFacebookStory(extras, shareBundle);
        return null;
    }
    private Unit shareTikTok(Bundle extras,ShareBundle shareBundle) {
        activity.shareToTiktok(extras, shareBundle);
        return null;
    }
    private Unit shareComicLink() {
        activity.shareText(activity.comicInfo.title, activity.comicInfo.shareUrl);
        return null;
    }

public void onFailure(Call<ShareMenuInfo> call, Throwable t) {
        if (listener != null) {
            MenuDataListener l = listener;
            Bundle e = extras;
            // Listener and extras are captured as locals, and delivery is posted through
            // runOnMainThread.
            MainThreadKt.runOnMainThread(() -> this.deliverMenu(l, e));
        }
    }

    public void onResponse(Call<ShareMenuInfo> call, Response<ShareMenuInfo> response) {
        if (listener != null && response.body() != null && response.body().getShareInfo() != null) {
            ArrayList newItems = response.body().getShareInfo().parseMenuInfo(
                    activity.getComicName(),
                    b -> shareFacebook(extras, b),
                    b -> shareFbStory(extras, b),
                    b -> shareTikTok(extras, b)
            );

            // Appended after the parsed items, so the generic share always comes last; it shares
            // the comic's title and shareUrl as text.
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
     * Parsed items go to onMenuUpdated, while both fallbacks use onMenuLoaded.
     */
    private static void deliverUpdate(MenuDataListener listener, ArrayList items) {
        listener.onMenuUpdated(items);
    }

    private void deliverMenuFallback(MenuDataListener listener, Bundle extras) {
        listener.onMenuLoaded(activity.buildExtraShareItems(extras));
    }
}
