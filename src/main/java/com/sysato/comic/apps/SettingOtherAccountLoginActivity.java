/*
 * Lets a signed-in user link a Facebook or Google identity to their account from two panels on one
 * settings screen. Tapping a panel whose provider id is still empty in UserSession starts that
 * provider's login through ThirdPartyRouter, and the returned account is sent to AccountApi behind
 * a non-cancelable loading dialog. The bind result arrives as a RequestResult event: success asks
 * for a token refresh, failure closes the dialog and shows a toast. A later ProfileResponse event
 * closes the dialog and, on success, replaces the stored profile, clears cached data and restarts
 * syncing, while onResume redraws both panels' bind state.
 */
package com.sysato.comic.apps;

import org.greenrobot.eventbus.Subscribe;

import app.account.AccountApi;

import app.account2.ProfileResponse;
import app.account2.UserSession;

import app.activity.BaseToolbarActivity;

import app.dormenix.DormeNixSync;
import app.dormenix.ComicCache;
import app.dormenix.FavoriteSyncTask;

import app.comic.PurchaseFlow;

import app.comic.util2.SpmReporter;

import app.dialog4.CancelableDialogFragment;

import callback.ResultCallback;

import com.sysato.comic.page.lifecycle.PageObserver;

import extras.PageSource;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.layouts.settings.OtherAccountLoginView;
import com.sysato.comic.mine.R;
import com.bravovio.thirdparty.ThirdPartyAccount;
import com.bravovio.thirdparty.ThirdPartyRouter;
import com.bravovio.web.RequestResult;

import org.greenrobot.eventbus.ThreadMode;

public class SettingOtherAccountLoginActivity extends BaseToolbarActivity implements PageSource {
    /**
     * The top panel is wired to Facebook and the bottom panel to Google in initViews10, and
     * refreshBindState keeps the same mapping.
     */
    private OtherAccountLoginView accountLoginView;
    /**
     * Both click listeners share this one timestamp, so a tap on either panel blocks the other for
     * a second: Facebook at 5000 ms then Google at 5800 ms gives 800, which is not over 1000, so
     * the Google tap is dropped.
     */
    private long lastClickTime;
    /**
     * onStart and onComplete do nothing; only onSuccess and onError affect the screen.
     */
    private ResultCallback googleLoginCallback = new ResultCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object data, Bundle extra) {
            handleAccount((ThirdPartyAccount) data, extra);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(int error, String errorInfo, Bundle extra) {
            // An empty or null errorInfo falls back to the shared generic failure string.
            ToastUtils.showShort(TextUtils.isEmpty(errorInfo) ? SettingOtherAccountLoginActivity.this.getString(com.bravovio.comic.base.fastlogin.R.string.third_party_login_failed) : errorInfo);
        }

        // A null account does nothing, so no dialog and no toast appear. Otherwise the loading
        // dialog stays up until onPostResult reports a failure or onUserProfileEvent runs.
        public void handleAccount(ThirdPartyAccount account, Bundle extra) {
            if (account != null) {
                SettingOtherAccountLoginActivity.this.showDialog("show_loading");
                AccountApi.bindGoogle(account.uid, account.name, account.profileUrl, account.email, account.token, SettingOtherAccountLoginActivity.this.helper);
            }
        }
    };
    private ResultCallback facebookLoginCallback = new ResultCallback() {
        @Override
        public void onStart() {
        }

        @Override
        public void onSuccess(Object data, Bundle extra) {
            handleAccount((ThirdPartyAccount) data, extra);
        }

        @Override
        public void onComplete() {
        }

        @Override
        public void onError(int error, String errorInfo, Bundle extra) {
            ToastUtils.showShort(TextUtils.isEmpty(errorInfo) ? SettingOtherAccountLoginActivity.this.getString(com.bravovio.comic.base.fastlogin.R.string.third_party_login_failed) : errorInfo);
        }

        public void handleAccount(ThirdPartyAccount account, Bundle extra) {
            if (account != null) {
                SettingOtherAccountLoginActivity.this.showDialog("show_loading");
                // The argument order differs from the Google call: Facebook also passes expireAt,
                // and it comes before the email.
                AccountApi.bindFacebook(account.uid, account.name, account.profileUrl, account.token, account.expireAt, account.email, SettingOtherAccountLoginActivity.this.helper);
            }
        }
    };
    private View.OnClickListener facebookClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // Ignore repeated taps within one second
            if (now - SettingOtherAccountLoginActivity.this.lastClickTime > 1000) {
                // Only an accepted tap moves the window forward, and a gap of exactly 1000 ms is
                // still rejected because the test is strictly greater.
                SettingOtherAccountLoginActivity.this.lastClickTime = now;
                SpmReporter.reportClick("account_bind.item.facebook", null);
                UserSession session = UserSession.getInstance();
                // The click is reported even when an id is already bound, but then no login starts
                // and there is no unbind path.
                if (TextUtils.isEmpty(session.facebookId)) {
                    ThirdPartyRouter.login("SERVICE_ROUTER_FB", SettingOtherAccountLoginActivity.this, SettingOtherAccountLoginActivity.this.facebookLoginCallback);
                }
            }
        }
    };
    private View.OnClickListener googleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            long now = System.currentTimeMillis();
            // Ignore repeated taps within one second
            if (now - SettingOtherAccountLoginActivity.this.lastClickTime > 1000) {
                SettingOtherAccountLoginActivity.this.lastClickTime = now;
                SpmReporter.reportClick("account_bind.item.google", null);
                UserSession session = UserSession.getInstance();
                if (TextUtils.isEmpty(session.googleId)) {
                    ThirdPartyRouter.login("SERVICE_ROUTER_GP", SettingOtherAccountLoginActivity.this, SettingOtherAccountLoginActivity.this.googleLoginCallback);
                }
            }
        }
    };

    /**
     * This runs on every resume, so the panels match the session after the user returns from a
     * provider's login screen.
     */
    private void refreshBindState() {
        UserSession session = UserSession.getInstance();
        if (!TextUtils.isEmpty(session.facebookId)) {
            this.accountLoginView.topPanel.setItemBindState(true);
        } else {
            this.accountLoginView.topPanel.setItemBindState(false);
        }
        if (!TextUtils.isEmpty(session.googleId)) {
            this.accountLoginView.bottomPanel.setItemBindState(true);
        } else {
            this.accountLoginView.bottomPanel.setItemBindState(false);
        }
    }

    private void initViews10() {
        this.accountLoginView = (OtherAccountLoginView) findViewById(R.id.account_bind_view);
        this.accountLoginView.topPanel.setItemImage(R.drawable.account_bind_facebook);
        this.accountLoginView.topPanel.setItemName(R.string.account_bind_facebook);
        this.accountLoginView.topPanel.setOnClickListener(this.facebookClickListener);
        this.accountLoginView.bottomPanel.setItemImage(R.drawable.account_bind_google);
        this.accountLoginView.bottomPanel.setItemName(R.string.account_bind_google);
        this.accountLoginView.bottomPanel.setOnClickListener(this.googleClickListener);
    }

    /**
     * The non-cancelable loading dialog keeps the user from dismissing it while a bind request is
     * in flight. Any other tag is handled by the base class.
     */
    @Override
    protected Fragment createDialogFragment(String tag) {
        if ("show_loading".equals(tag)) {
            CancelableDialogFragment fragment = new CancelableDialogFragment();
            fragment.setCancelable(false);
            return fragment;
        }
        return super.createDialogFragment(tag);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The helper passed to every AccountApi call is set up here before any panel can be
        // tapped, and it is released in onDestroy.
        initHelper();
        setTitleRes(R.string.account_bind_title);
        setContentView(R.layout.activity_account_bind);
        initViews10();
        getLifecycle().addObserver(new PageObserver(this, "29"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseHelper();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostResult(RequestResult result) {
        // On success the loading dialog is left open; it is closed later in onUserProfileEvent.
        if (result.isSuccess()) {
            ToastUtils.showShort(getString(R.string.account_bind_done));
            AccountApi.refreshAccessToken(this.helper);
            return;
        }
        // Only the failure path closes the dialog here, and an empty server message falls back to
        // the generic bind-failed text.
        dismissDialog("show_loading");
        String message = result.message;
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.account_bind_failed);
        }
        ToastUtils.showShort(message);
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshBindState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserProfileEvent(ProfileResponse response) {
        // The dialog is closed whether or not the profile response succeeded.
        dismissDialog("show_loading");
        // Both a non-null payload and a success flag are required. Otherwise nothing is stored and
        // the old session stays in place.
        if (response.data != null && response.isSuccess()) {
            ProfileResponse.ProfileData data = response.data;
            // The old cover and image are cleared before the new profile is written. The purchase
            // sessions and comic cache are then emptied before the local account, favorites and
            // the rest are synced again.
            UserSession.getInstance().clearCoverAndImage(this);
            UserSession.getInstance().setProfile(this, data);
            PurchaseFlow.clearSessions();
            ComicCache.clearAll();
            AccountApi.syncLocalAccount(getApplicationContext());
            FavoriteSyncTask.INSTANCE.requestSync(null, false);
            DormeNixSync.startSync();
        }
    }

    /**
     * For PageSource, tracking is always enabled for this page and no extra parameters are sent;
     * getExtras returns a new empty Bundle on each call.
     */
    @Override
    public boolean enable() {
        return true;
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("account_bind.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }
}
