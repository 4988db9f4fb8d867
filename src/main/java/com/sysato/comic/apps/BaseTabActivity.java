package com.sysato.comic.apps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.bravovio.web.WebResponse;
import com.sysato.comic.R;
import com.sysato.comic.activity.TitleBarActivity;
import com.sysato.comic.db.SystemMessageProvider;

import com.sysato.comic.logics.api.ApiRequests;

import app.account2.UserSession;
import app.api.AppRouter;
import app.comic.util2.MangaMessageStore;
import app.navigate.Navigator;
import callback.ResponseCallback;
import permission.PermissionUtils;

/**
 * The old tab pages' shell (the "Me" page PersonActivity): a title bar page whose layout and title
 * are given before onCreate, with a right-hand button, the tab it stands for, the unread message
 * badge kept fresh while it is shown (system notices, manga messages and the missions left), the
 * "my centre" rows asked for, the wallet and missions openers, and the page's answers:
 * requestCallback hands them to its @Subscribe methods, responseCallback to handleResponse.
 */
public class BaseTabActivity extends TitleBarActivity {
    private static final long REFRESH_INTERVAL = 60 * 1000L;
    private static final int REQUEST_CAMERA = 1114;

    /** The page's own view, under the title bar. */
    protected View contentView;
    /** The missions the reader has left, counted into the badge. */
    protected int missionCount;
    /** The tab this page stands for (4 the "Me" tab). */
    protected int selectedTab;
    protected final ResponseCallback requestCallback = new ResponseCallback();
    protected final com.bravovio.web.ResponseCallback responseCallback = this::handleResponse;

    private int contentLayout;
    private boolean created;
    private View.OnClickListener rightClickListener;
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshMessageCount();
            handler.postDelayed(this, REFRESH_INTERVAL);
        }
    };

    /** Before onCreate the layout is kept and placed under the title bar once the page is created. */
    @Override
    public void setContentView(int layoutResID) {
        if (!created) {
            contentLayout = layoutResID;
            return;
        }
        super.setContentView(layoutResID);
        contentView = customContentView.getChildAt(0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        created = true;
        requestCallback.attach(this);
        if (contentLayout != 0) {
            super.setContentView(contentLayout);
            contentView = customContentView.getChildAt(0);
        }
        ApiRequests.requestMyCenter(responseCallback);
        if (rightClickListener != null) {
            Toolbar bar = toolbar;
            View button = getLayoutInflater().inflate(R.layout.tab_bar_right_button, bar, false);
            button.setOnClickListener(rightClickListener);
            bar.addView(button, new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.MATCH_PARENT, android.view.Gravity.END));
        }
    }

    @Override
    public void onDestroy() {
        stopRefresh();
        requestCallback.detach(this);
        super.onDestroy();
    }

    public void setRightClickListener(View.OnClickListener listener) {
        rightClickListener = listener;
    }

    public void setSelectedTab(int tab) {
        selectedTab = tab;
    }

    /** The answers sent with responseCallback that the page doesn't handle itself: a failure's message is shown. */
    protected void handleResponse(WebResponse response) {
        if (response.data instanceof com.bravovio.web.RequestResult && !((com.bravovio.web.RequestResult) response.data).isSuccess()) {
            showToast(this, ((com.bravovio.web.RequestResult) response.data).message);
        }
    }

    /** Counts the unread system notices, new manga messages and missions left into the badge. */
    protected void refreshMessageCount() {
        updateMessageBadge(SystemMessageProvider.countUnread() + MangaMessageStore.countNewMessages() + missionCount);
    }

    /** Shows the unread count; the tab pages show it on their own badges. */
    protected void updateMessageBadge(int count) {
    }

    /** The badge is counted now and every minute; the missions left are asked for the signed-in reader. */
    protected void startRefresh() {
        if (UserSession.isLoggedIn()) {
            ApiRequests.requestMissionToDoCount(responseCallback);
        }
        handler.removeCallbacks(refreshRunnable);
        handler.post(refreshRunnable);
    }

    protected void stopRefresh() {
        handler.removeCallbacks(refreshRunnable);
    }

    /** The profile came fresh: the badge is counted again. */
    protected void onUserInfoUpdated() {
        refreshMessageCount();
    }

    public void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    public void showToastRes(Context context, int message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /** The wallet page, told where it was opened from. */
    public void openWallet(Activity activity, String source) {
        Intent intent = new Intent(activity, MyWalletActivity.class);
        intent.putExtra("source", source);
        activity.startActivity(intent);
    }

    public void openMission() {
        AppRouter.INSTANCE.openDefaultPage(this);
        Navigator.openType13(this, -1);
    }

    /** A web address in the app's web page, any other link through the app's router. */
    public void openUrl(String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            AppRouter.openWebView(this, url);
        } else {
            AppRouter.openUrl(this, url, null);
        }
    }

    /** Whether the camera may be used; if not, it is asked for (the answer comes to onPermissionsGranted/Denied). */
    protected boolean checkCameraPermission() {
        if (PermissionUtils.hasPermissions(this, Manifest.permission.CAMERA)) {
            return true;
        }
        PermissionUtils.requestPermissions(this, getString(R.string.scan_camera_rationale), REQUEST_CAMERA, Manifest.permission.CAMERA);
        return false;
    }

    protected void showPermissionDialog(String tag) {
        showDialog(tag);
    }
}
