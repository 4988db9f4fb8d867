/*
 * Turns the result of a share-menu request into menu items for a listener, delivered on the main
 * thread. When the body carries share info, the parsed entries get three share actions bound to
 * the stored bundle plus a reload item, and the list goes to onMenuUpdated. On failure, an empty
 * body or missing share info, the activity's default share items go to onMenuLoaded instead. With
 * a null listener every outcome is dropped.
 */
package com.sysato.comic.apps.book;

import android.os.Bundle;

import com.sysato.comic.base.ui.R;
import com.sysato.comic.menu.Menu2;
import com.sysato.comic.menu.MenuListener;
import com.sysato.comic.menu.ShareMenuInfo;
import com.bravovio.thirdparty.ShareBundle;

import java.util.ArrayList;

import kotlin.Unit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import app.context.MainThreadKt;

class ShareMenuCallback implements Callback {

    /**
     * May be null; each callback checks it before posting any work.
     */
    final MenuListener.MenuDataListener dataListener;
    final Bundle bundle;
    final BookReadActivity activity;

    ShareMenuCallback(BookReadActivity activity, MenuListener.MenuDataListener dataListener, Bundle bundle) {
        this.activity = activity;
        this.dataListener = dataListener;
        this.bundle = bundle;
    }

    @Override
    public void onFailure(Call request, Throwable e) {
        final MenuListener.MenuDataListener dataListener = this.dataListener;
        if (dataListener != null) {
            // Delivery is posted to the main thread whatever thread the callback arrives on.
            MainThreadKt.runOnMainThread(() -> deliverFallback(dataListener, bundle));
        }
    }

    @Override
    public void onResponse(Call request, Response response) {
        final MenuListener.MenuDataListener dataListener = this.dataListener;
        ShareMenuInfo shareMenuInfo;
        // The assignment inside the condition reads the body once; a null body or null share info
        // falls through to the default menu below.
        if (dataListener != null && (shareMenuInfo = (ShareMenuInfo) response.body()) != null && shareMenuInfo.getShareInfo() != null) {
            ArrayList infos = shareMenuInfo.getShareInfo().parseMenuInfo(activity.getComicName(),
                    data -> runShareAction(bundle, data),
                    data -> runSaveAction(bundle, data),
                    data -> runReportAction(bundle, data));
            // Appended after the parsed entries, so the reload item is always last in the list.
            infos.add(new Menu2.ActionItem(activity.getString(R.string.menu_reload), R.drawable.ic_menu_reload, this::reloadCurrentBook));
            MainThreadKt.runOnMainThread(() -> deliverList(dataListener, infos));
        } else if (dataListener != null) {
            MainThreadKt.runOnMainThread(() -> deliverDefaultMenu(dataListener, bundle));
        }
    }

    /**
     * Each action handler returns null as the Kotlin Unit result and passes the ShareBundle on
     * with the bundle captured at construction.
     */
    private Unit runShareAction(Bundle bundle, ShareBundle data) {
        BookReadActivity.startFacebookShare(activity, bundle, data);
        return null;
    }

    private Unit runSaveAction(Bundle bundle, ShareBundle data) {
        BookReadActivity.startFacebookStoryShare(activity, bundle, data);
        return null;
    }

    private Unit runReportAction(Bundle bundle, ShareBundle data) {
        BookReadActivity.startTiktokShare(activity, bundle, data);
        return null;
    }

    /**
     * Reloads only when the activity already holds comic info; otherwise the tap does nothing.
     */
    private Unit reloadCurrentBook() {
        if (activity.comicInfo != null) {
            activity.retryLoad();
        }
        return null;
    }

    private static void deliverList(MenuListener.MenuDataListener dataListener, ArrayList infos) {
        dataListener.onMenuUpdated(infos);
    }

    private void deliverDefaultMenu(MenuListener.MenuDataListener dataListener, Bundle bundle) {
        dataListener.onMenuLoaded(BookReadActivity.createShareItems(activity, bundle));
    }

    /**
     * Gives the same items as the default menu, so a failed request still shows the activity's
     * share entries.
     */
    private void deliverFallback(MenuListener.MenuDataListener dataListener, Bundle bundle) {
        dataListener.onMenuLoaded(BookReadActivity.createShareItems(activity, bundle));
    }
}
