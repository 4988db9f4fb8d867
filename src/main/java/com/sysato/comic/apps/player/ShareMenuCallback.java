/*
 * Receives the Retrofit answer for the share menu and hands the finished item list to the menu
 * listener on the main thread. A body with share info becomes the server's targets, each bound to
 * an activity share method with the saved extras, plus a final link-share item, sent through
 * onMenuUpdated. A missing body, missing share info or failed call falls back to the activity's
 * own items through onMenuLoaded.
 */
package com.sysato.comic.apps.player;

import android.os.Bundle;

import com.sysato.comic.base.ui.R;
import com.sysato.comic.menu.Menu2.ActionItem;
import com.sysato.comic.menu.MenuListener.MenuDataListener;
import com.sysato.comic.menu.ShareMenuInfo;

import java.util.ArrayList;

import app.context.MainThreadKt;
import kotlin.Unit;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The full-screen player's share menu: the share targets the server offers for the episode, then a
 * plain link share; without an answer, the player's own items.
 */
class ShareMenuCallback implements Callback<ShareMenuInfo> {
    private final PlayerActivity activity;
    private final MenuDataListener listener;
    private final Bundle extras;

    ShareMenuCallback(PlayerActivity activity, MenuDataListener listener, Bundle extras) {
        this.activity = activity;
        this.listener = listener;
        this.extras = extras;
    }

    @Override
    public void onResponse(Call<ShareMenuInfo> call, Response<ShareMenuInfo> response) {
        if (listener == null) {
            return;
        }
        // An empty answer is handled like a failed call, with no throwable.
        if (response.body() == null || response.body().getShareInfo() == null) {
            onFailure(call, null);
            return;
        }
        ArrayList items = response.body().getShareInfo().parseMenuInfo(activity.getComicName(),
                b -> activity.shareToFacebookFrom(extras, b),
                b -> activity.shareToFacebookStoryFrom(extras, b),
                b -> activity.shareToTiktokFrom(extras, b));
        items.add(new ActionItem(activity.getString(R.string.common_share), R.drawable.cm_icon_50_share, () -> {
            activity.shareLinkFrom();
            return Unit.INSTANCE;
        }));
        // The listener is called on the main thread whichever thread delivered the answer.
        MainThreadKt.runOnMainThread(() -> listener.onMenuUpdated(items));
    }

    @Override
    public void onFailure(Call<ShareMenuInfo> call, Throwable t) {
        if (listener != null) {
            MainThreadKt.runOnMainThread(() -> listener.onMenuLoaded(activity.buildShareItemsFor(extras)));
        }
    }
}
