/*
 * A splash screen that either forwards a push notification's click url or waits for a splash ad,
 * then opens the next screen and finishes. initSplash, run from onCreate, reports the push, starts
 * sync work for logged-in users and runs initApp on a background thread for account and remote
 * configuration setup. timeoutRunnable is the exit path: it is posted at once for a push url,
 * after splashDelay while waiting for an ad, cancelled when an ad is shown, and posted again when
 * the ad is clicked or changes state. attachBaseContext and applyOverrideConfiguration apply the
 * app language locale when the configuration has none.
 */
package com.sysato.comic.apps;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.dormenix.DormeNixSync;
import app.dormenix.FavoriteSyncTask;
import app.dormenix.PushReporter;

import com.sysato.comic.R;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.AdSplashView;

import app.comic.util2.DomainConfig;
import app.comic.util2.GoodCommentUtils;
import app.comic.util2.LineConfigLoader;
import app.comic.util2.SpmReporter;

import extras.PageSource;
import extras.SpmReportManager;

import api.RequestCodes;
import app.navigate.Navigator;
import app.account2.UserSession;
import app.account.AccountApi;
import app.navigation.AppRouter;
import app.auth.AppConfig;
import app.auth.BaseApplication;
import app.feedback.FeedBackApi;
import app.session.ElapsedTimeTracker;
import app.session.RemoteConfigManager;
import app.session.UserApi;
import app.font.LanguageUtils;
import app.config3.UrlConfig;
import com.sysato.comic.configure.models.ApiConfiguration;
import app.analytics.ShareTrackerHub;
import global.GlobalSettings;
import com.sysato.comic.page.lifecycle.PageObserver;

public class WelcomeActivity extends AppCompatActivity implements PageSource {

    private static final String TAG = AdLog.tagFor(WelcomeActivity.class);

    private AdSplashView adView;
    private String clickUrl;
    /**
     * Longest wait for an ad before timeoutRunnable leaves the splash, read from remote
     * configuration when the activity is constructed.
     */
    private long splashDelay = RemoteConfigManager.INSTANCE.getSplashAdTimeout();
    /**
     * Spm id passed along with clickUrl: the push key for a push url, the splash-ad key for an ad
     * click.
     */
    private String splashTrackKey = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Runs initApp off the main thread, since initApp makes a synchronous user info request.
     */
    private final Runnable initRunnable = () -> initApp();

    /**
     * removeCallbacks(this) drops any other pending post, so a delayed copy cannot fire again
     * after the screen has already moved on; openNextScreen calls finish.
     */
    private final Runnable timeoutRunnable = new Runnable() {
        @Override
        public void run() {
            mainHandler.removeCallbacks(this);
            openNextScreen();

            GoodCommentUtils.init(WelcomeActivity.this);
        }
    };

    private void initSplash() {
        Intent intent = getIntent();
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A push launch carries message_id and click_url extras; only a non-empty url is
                // reported, and it also makes the splash skip the ad.
                String message_id = bundle.getString("message_id");
                String url = bundle.getString("click_url");
                if (!TextUtils.isEmpty(url)) {
                    PushReporter.sendReport(this, "general", message_id, url);
                    clickUrl = url;
                    splashTrackKey = SpmReporter.buildMainSpm("push.0.0");
                }
            }
        }

        // Favorite and sync work starts only when an access token exists.
        if (UserSession.hasAccessToken()) {
            FavoriteSyncTask.INSTANCE.requestSync(null, false);
            DormeNixSync.startSync();
        }

        // init app.
        new Thread(initRunnable).start();

        // A push url leaves at once through a posted timeoutRunnable, while the background thread
        // keeps running initApp on its own.
        if (!TextUtils.isEmpty(clickUrl)) {
            mainHandler.post(timeoutRunnable);
        } else {
            // Ad path: the ad view is the whole content and stays hidden until onAdShown makes it
            // visible.
            adView = new AdSplashView(this);
            adView.setAdKey(RequestCodes.getAdKey());
            adView.setPosition("welcome");
            adView.setVisibility(View.GONE);
            adView.setVip(UserSession.isVip() || UserSession.isAudioVip());
            setContentView(adView);
            adView.setListener(new AdListener() {
                @Override
                public void onAdClicked(String s) {
                    if (!TextUtils.isEmpty(s)) {
                        clickUrl = s;
                        splashTrackKey = SpmReporter.buildMainSpm("splash.ad.image");
                        mainHandler.removeCallbacks(timeoutRunnable);
                        mainHandler.post(timeoutRunnable);

                        Navigator.openType8(WelcomeActivity.this.getApplicationContext(), clickUrl);
                        SpmReporter.reportClick("splash.ad.image", new Bundle());
                    }
                }

                @Override
                public void onAdFailed(int position, int errorCode) {

                }

                @Override
                public void onAdClosed(int position) {
                }

                @Override
                public void onAdReceived(int position) {
                    adView.skipAd();
                }

                // Showing an ad cancels the pending timeout, so the splash stays until onAdClicked
                // or onAdStateChanged posts timeoutRunnable again.
                @Override
                public void onAdShown(int position) {
                    ShareTrackerHub.trackGenericAd(WelcomeActivity.this,
                            "splash", AdManager.getVendorKey(position), "show");

                    mainHandler.removeCallbacks(timeoutRunnable);
                    adView.setVisibility(View.VISIBLE);
                    new FadeInHelper().fadeIn(adView, 500);
                    SpmReporter.reportExposure("splash.ad.0", new Bundle());
                }

                // Any state change, whatever the visible flag, makes the splash exit right away.
                @Override
                public void onAdStateChanged(int position, boolean visible) {
                    mainHandler.removeCallbacks(timeoutRunnable);
                    mainHandler.post(timeoutRunnable);
                }
            });
            // Fallback exit: with, say, a 3000 ms delay and no ad shown, the next screen opens
            // after 3 s.
            mainHandler.postDelayed(timeoutRunnable, splashDelay);
        }
    }

    /**
     * Runs on a background thread: clears or syncs the stored account depending on the access
     * token, then, only if startup sync is enabled, loads domain, line and feedback config and
     * fetches the api configuration synchronously; urls are set up even when that configuration is
     * null, but the loading flag, global settings and spm interval only from a non-null one.
     */
    private void initApp() {
        if (TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
            AccountApi.clearLocalAccount(getApplicationContext());
        } else {
            AccountApi.syncLocalAccount(getApplicationContext());
        }
        if (AppConfig.startupSyncEnabled) {
            DomainConfig.fetchDomainAsync(this);
            LineConfigLoader.fetchLineConfig();
            FeedBackApi.requestFeedBack(0, null);
            ApiConfiguration config = UserApi.fetchUserInfoSync();
            UrlConfig.initUrls(BaseApplication.getApplication(), config);
            if (config != null) {
                ElapsedTimeTracker.isLoading = config.isLoading;
                GlobalSettings.init(config.globalSettings);
                SpmReportManager.INSTANCE.configUploadIntervalTime(config.spm_report_interval_time);
            }
        }
    }

    /**
     * Detaches the listener so ad callbacks arriving after exit no longer post timeoutRunnable or
     * touch this activity.
     */
    private void releaseAdListener() {
        if (adView != null) {
            adView.setListener(null);
        }
    }

    /**
     * Routes to clickUrl with its spm id, a null id being sent as an empty string, or to home when
     * there is no url; the transition is set after starting the next screen and before finish.
     */
    private void openNextScreen() {
        if (!TextUtils.isEmpty(clickUrl)) {
            String key = splashTrackKey;
            if (key == null) {
                key = "";
            }
            AppRouter.openUrlWithSpmId(getApplicationContext(), clickUrl, key);
        } else {
            AppRouter.openHome(getApplicationContext());
        }
        releaseAdListener();
        overridePendingTransition(R.anim.b, R.anim.a);
        finish();
    }

    /**
     * Returns the configuration unchanged when it already has a locale (a non-empty LocaleList on
     * API 24 and up, a non-null locale field below); otherwise sets the app language locale into
     * it; null passes through as null.
     */
    private Configuration adjustConfiguration(Configuration configuration) {
        if (configuration == null) {
            return null;
        }

        int sdkVersion = Build.VERSION.SDK_INT;
        if (sdkVersion >= Build.VERSION_CODES.N) {
            LocaleList locales = configuration.getLocales();
            if (!locales.isEmpty()) {
                return configuration;
            }
        } else {
            if (configuration.locale != null) {
                return configuration;
            }
        }

        configuration.setLocale(LanguageUtils.helper.getLocale(this));

        return configuration;
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        Configuration configuration = adjustConfiguration(overrideConfiguration);
        super.applyOverrideConfiguration(configuration);
    }

    /**
     * The new configuration carries only the app locale, so adjustConfiguration keeps it as is
     * when it goes through applyOverrideConfiguration.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration config = new Configuration();
        config.setLocale(LanguageUtils.helper.getLocale(this));
        applyOverrideConfiguration(config);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getLifecycle().addObserver(new PageObserver(this, "1"));
        initSplash();
    }

    /**
     * Cancels any pending timeout so a delayed post cannot open the next screen after destruction.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mainHandler.removeCallbacks(timeoutRunnable);
        releaseAdListener();
    }

    /**
     * Saves the last ad show time for the ad key on every pause, including the pause caused by
     * finishing.
     */
    @Override
    protected void onPause() {
        AdManager.saveLastShowTime(this, RequestCodes.getAdKey(), 4);
        super.onPause();
    }

    /**
     * Back is ignored, so the splash can only be left through openNextScreen.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("splash.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
