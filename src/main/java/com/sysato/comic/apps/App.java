/*
 * Application class that wires up process-wide startup. attachBaseContext hands the application to
 * both AppContext holders and installs the patch loader. onCreate then runs a fixed sequence: push
 * token registration, remote config, language and locale, router, HTTP client, AppsFlyer
 * attribution, user session, download and push stores, and install referrer handling. Ad caches
 * and line config are deferred to a background task. Memory and network callbacks trim image
 * caches and refresh auth state, and exit closes the task and clears in-memory caches. An
 * activity-count callback records when the app went to the background and, on the next resume past
 * the remote-config interval, may launch the splash ad.
 */
package com.sysato.comic.apps;

import app.billing.OrderCache;

import app.player2.PlaybackSettings;

import app.auth.AppEnvironment;
import app.auth.AppConfig;
import app.auth.BaseApplication;

import app.storage.UserStore;

import app.util2.SpUtils;

import androidx.lifecycle.ProcessLifecycleOwner;

import app.dormenix.ComicCache;
import app.dormenix.FirstOpenTime;

import api.RequestCodes;

import com.appsflyer.AppsFlyerLib;
import com.appsflyer.deeplink.DeepLink;
import com.appsflyer.deeplink.DeepLinkResult;

import com.blankj.utilcode.util.Utils;

import com.google.firebase.messaging.FirebaseMessaging;
import com.sysato.comic.ad.SplashAdActivity;
import com.sysato.comic.home.home.HomeFragment;
import com.sysato.comic.usetime.UseTimeTracker;
import com.bravovio.ad.AdCacheManager;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.router.annotation.RouterService;
import com.bravovio.script.ScriptLoader;
import com.bravovio.web.HostRuleCache;

import java.util.List;

import okhttp3.Dns;

import app.account2.UserSession;
import app.comic.util2.DomainConfig;
import app.comic.util2.FrescoInitializer;
import app.comic.util2.LineConfigLoader;
import app.comic.util2.PendingMessageHolder;
import app.comic.util2.SpmReporter;

import media.ake.base.player.trace.monitor.NetworkTraceManager;

import app.comic.PurchaseFlow;
import app.download3.DownloadStore;
import app.push.PushMessageManager;
import app.push.PushTokenRegistrar;
import push.store.PushStorage;
import app.home.HomeAnnouncements;
import app.router.RouterFacade;
import app.nav.Logger;
import app.track.PageTracker;
import app.tracker.ReferrerHandler;
import app.context.AppContext;
import app.session.ElapsedTimeTracker;
import app.session.RemoteConfigManager;
import app.config3.UrlConfig;
import app.font.LanguageUtils;
import app.network3.HttpClientManager;
import extras.SpmReportManager;
import task.ManagedTask;
import task.TaskQueues;
import router.handler.ActivityResponseHandler;
import router.handler.CallbackResponseHandler;
import router.handler.FragmentResponseHandler;
import router.handler.WebResponseHandler;
import com.bravovio.hamipass.HamipassListener;
import com.bravovio.hamipass.HamiPassManager;
import app.logging.LoggerDelegate;
import appupdate.AppUpdateService;
import patch.PatchLoader;
import app.prefs.PreferenceStore;
import app.time.Clock;
import com.sysato.comic.page.lifecycle.ProcessLifecycleObserver;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

@RouterService
public class App extends BaseApplication implements AppExitOperation {
    /**
     * Log tag used by the AdLog calls in the activity-count callback below.
     */
    public static final String TAG = "QxApplication";
    /**
     * SpUtils key that stores whether the install referrer was handled. The ReferrerCallback in
     * onCreate reads it in isHandled and sets it in markHandled.
     */
    private static final String CHECK_INSTALL_REFERRER_KEY = "check_install_referrer_key";
    /**
     * Passed to AppsFlyer's setDebugLog, so AppsFlyer debug logging stays off while this is false.
     */
    public static final boolean DEBUG = false;

    /**
     * Observer that is added to the process lifecycle near the end of onCreate.
     */
    private ProcessLifecycleObserver mProcessLifecycleObserver;

    /**
     * Runs before onCreate. The AppContext.getApplication() call in onCreate depends on the
     * application being attached here. PatchLoader.install runs after super.attachBaseContext, so
     * the base context is already set when it runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        AppContext.attachApplication(this);
        com.bravovio.context.AppContext.INSTANCE.attachApplication(this);
        PatchLoader.install(this);
    }

    /**
     * Calls BaseApplication's two-argument onCreate instead of the no-argument super, which is why
     * the lint warning is suppressed.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate() {
        super.onCreate(null, "comic");
        // HamiPassManager is initialized here, at the very start of onCreate, so it is ready
        // before the background task further down attaches its listener.
        HamiPassManager.init(BaseApplication.getApplication(), 2);
        UserStore userStore = UserStore.getInstance(getApplicationContext());
        // The stored user id goes into AppConfig and is reused below as the AppsFlyer customer
        // user id.
        final String userId = userStore.getUserId();
        AppConfig.setUserId(userId);

        // Register the current FCM token if available;
        // otherwise request it and register after it arrives.
        final String token = PushStorage.getFcmToken(AppContext.getApplication());
        if (!TextUtils.isEmpty(token)) {
            PushTokenRegistrar.INSTANCE.registerToken(token);
        } else {
            // The token fetch completes asynchronously. A failed task just returns, so no token is
            // registered on this start.
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    return;
                }
                String result = task.getResult();
                PushTokenRegistrar.INSTANCE.registerToken(result);
            });
        }

        final RemoteConfigManager remoteConfigManager = RemoteConfigManager.INSTANCE;
        // The config is loaded before isSpmEnabled and getSpmLimitCount are read just below.
        remoteConfigManager.loadConfig();
        ElapsedTimeTracker.markStart();
        UrlConfig.initUrls(this, null);

        // SPM reporting is initialized only when remote config enables it, using the configured
        // limit count.
        if (remoteConfigManager.isSpmEnabled()) {
            SpmReportManager.INSTANCE.init(this, remoteConfigManager.getSpmLimitCount(), null);
        }

        final LanguageUtils.Companion languageHelper = LanguageUtils.Companion;
        languageHelper.initLanguageIfUnset(this);
        languageHelper.syncLanguageCode(this);

        // Overrides the locale in the app Resources configuration so later string lookups use the
        // helper's locale. The utilcode call then applies the same locale to its app context.
        final Resources resources = Utils.getApp().getResources();
        final DisplayMetrics metrics = resources.getDisplayMetrics();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = languageHelper.getLocale(this);
        resources.updateConfiguration(configuration, metrics);
        com.blankj.utilcode.util.LanguageUtils.updateAppContextLanguage(languageHelper.getLocale(this), null);

        initRouter();
        initRequest();

        final AppsFlyerLib appsFlyerLib = AppsFlyerLib.getInstance();
        appsFlyerLib.setDebugLog(DEBUG);
        // The deep link subscription is registered before init and start, so the listener is
        // already in place when AppsFlyer starts resolving links.
        registerAppsflyerDeepLinks();

        appsFlyerLib.init("YOUR_APPSFLYER_DEV_KEY", null, getApplicationContext());
        appsFlyerLib.setCustomerUserId(userId);
        appsFlyerLib.start(this);

        // The tips flag is computed once at startup and kept in the static
        // PlaybackSettings.showTips.
        PlaybackSettings.showTips = PlaybackSettings.shouldShowTips(this);

        final UserSession session = UserSession.getInstance();
        // Restores the saved session. AppConfig receives the access token only when a non-empty
        // one is stored; otherwise AppConfig's token is left as is.
        session.load(this);
        if (!TextUtils.isEmpty(session.accessToken)) {
            AppConfig.setAccessToken(session.accessToken);
        }

        ScriptLoader.setUrlOptions(true, true);
        DownloadStore.initializeDownloads(this);

        DomainConfig.loadDomain();
        PreferenceStore.INSTANCE.init();
        // Loads the push message list and pushed-id set from PushStorage into PushMessageManager's
        // static fields.
        PushMessageManager.pushMessages = PushStorage.loadServePushMessages(this);
        PushMessageManager.pushedIds = PushStorage.loadPushMessageIds(this);
        HomeAnnouncements.removeExpiredAnnouncements(this);

        // The update service is looked up through the router under the name app_update. A null
        // result simply skips its init.
        AppUpdateService service = RouterFacade.getService(AppUpdateService.class, "app_update");
        if (service != null) {
            service.init(this);
        }

        languageHelper.migrateLegacyChoice(this);
        FrescoInitializer.initFresco(getApplicationContext());

        // These steps run on AsyncTask's background executor, so they may still be running after
        // onCreate returns. The Hamipass listener is attached here, after HamiPassManager.init at
        // the top of onCreate.
        AsyncTask.execute(new ManagedTask() {
            @Override
            protected void runTask() {
                // Initializes the ad caches with all six slot ids supplied by RequestCodes.
                AdCacheManager.initAll(App.this.getApplicationContext(), RequestCodes.getSplashSlot(), RequestCodes.getBannerSlot(), RequestCodes.getInterstitialSlot(), RequestCodes.getRewardSlot(), RequestCodes.getNativeSlot(), RequestCodes.getFeedSlot());
                LineConfigLoader.initLineConfig(App.this.getApplicationContext());
                NetworkTraceManager.INSTANCE.uploadSavedTraces();

                // The start event is reported before the listener is set. The listener's callbacks
                // then report either success with subNo, or failure with error_code and message.
                SpmReporter.reportEvent("hamipass.auth.start", new Bundle());
                HamiPassManager.setListener(new HamipassListener() {
                    @Override
                    public void onSuccess(String subNo) {
                        Bundle param = new Bundle();
                        param.putString("subNo", subNo);
                        SpmReporter.reportEvent("hamipass.auth.success", param);
                    }

                    @Override
                    public void onFailed(int errorCode, String message) {
                        Bundle param = new Bundle();
                        param.putInt("error_code", errorCode);
                        param.putString("message", message);
                        SpmReporter.reportEvent("hamipass.auth.failed", param);
                    }
                });

            }
        });

        mProcessLifecycleObserver = new ProcessLifecycleObserver();
        ProcessLifecycleOwner.get().getLifecycle().addObserver(mProcessLifecycleObserver);

        // A value of -1 means no first-open time is stored yet. The current Clock time is then
        // recorded once and stays unchanged on later starts.
        if (FirstOpenTime.getFirstOpenTime(this).longValue() == -1L) {
            FirstOpenTime.setFirstOpenTime(this, Clock.now());
        }

        // ReferrerHandler persists its handled state through this callback's SpUtils flag. Any
        // referrer user id it produces is bound to the app through AppConfig.bindUserId.
        ReferrerHandler.init(this, new ReferrerHandler.ReferrerCallback() {
            @Override
            public void markHandled() {
                SpUtils.getInstance().putBoolean(CHECK_INSTALL_REFERRER_KEY, true);
            }

            @Override
            public boolean isHandled() {
                return SpUtils.getInstance().getBoolean(CHECK_INSTALL_REFERRER_KEY);
            }
        }, referrerUserId -> AppConfig.bindUserId(App.this, referrerUserId));

        // The referrer upload endpoint is chosen by whether the language helper reports English.
        ReferrerHandler.setUploadUrl(languageHelper.isEnglish() ? "https://android.manga.en.stats.example/api/upload.php" : "https://android.manga.stats.example/api/upload.php");
        // Registers the activity-count callback defined at the end of this class; the splash-ad
        // logic runs only through it.
        AppContext.registerCallback(mAppActivityLifecycleListener);
    }

    /**
     * Builds the shared HttpClientManager config: the cache directory from AppEnvironment, a host
     * lookup lambda, and one request interceptor.
     */
    private void initRequest() {
        HttpClientManager.Config config = new HttpClientManager.Config();
        config.setCacheDir(AppEnvironment.INSTANCE.getCacheDirPath());
        config.setCookieJar((host) -> {
            // Returns the HostRuleCache addresses for the host when a non-empty list is cached. A
            // null or empty list falls through to Dns.SYSTEM, so hosts without a rule resolve
            // normally.
            List addresses = HostRuleCache.getCachedList(host);
            if (addresses != null && !addresses.isEmpty()) {
                return addresses;
            }
            return Dns.SYSTEM.lookup(host);
        });

        // Every request through this client first passes through AppConfig.rewriteUrl, and the
        // rewritten request is what gets sent.
        config.addInterceptor(chain -> chain.proceed(AppConfig.rewriteUrl(chain.request())));

        HttpClientManager.getInstance().init(config);
    }

    private void initRouter() {
        // Routes logging through LoggerDelegate with debug and info output on. Then registers four
        // response handlers at indexes 0 to 3 and sets the router scheme to the WebViewFragment
        // class name.
        Logger.setDelegate(LoggerDelegate.INSTANCE);
        Logger.setDebugEnabled(true);
        Logger.setInfoEnabled(true);

        RouterFacade.registerInterceptor(0, FragmentResponseHandler.INSTANCE);
        RouterFacade.registerInterceptor(1, WebResponseHandler.INSTANCE);
        RouterFacade.registerInterceptor(2, ActivityResponseHandler.INSTANCE);
        RouterFacade.registerInterceptor(3, CallbackResponseHandler.INSTANCE);

        RouterFacade.setScheme(WebViewFragment.class.getName());
    }

    private void registerAppsflyerDeepLinks() {
        // Only a FOUND status with a non-null DeepLink stores its value in PendingMessageHolder.
        // Every other status is ignored.
        AppsFlyerLib.getInstance().subscribeForDeepLink(result -> {
            DeepLinkResult.Status status = result.getStatus();
            switch (status) {
                case FOUND:
                    DeepLink deepLink = result.getDeepLink();
                    if (deepLink != null) {
                        String deepLinkValue = deepLink.getDeepLinkValue();
                        PendingMessageHolder.setMessage(deepLinkValue);
                    }
                    break;
                default:
                    break;
            }
        });
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Fresco caches are trimmed only at TRIM_MEMORY_MODERATE (60) or higher. For example,
        // TRIM_MEMORY_BACKGROUND (40) reaches only the superclass, while TRIM_MEMORY_COMPLETE (80)
        // also trims.
        if (level >= TRIM_MEMORY_MODERATE) {
            FrescoInitializer.trimMemoryCaches();
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        // Unlike onTrimMemory, this trims the Fresco caches unconditionally.
        FrescoInitializer.trimMemoryCaches();
    }

    @Override
    protected void onNetworkChanged(boolean availabled, boolean mobileWifi, String networkSSID) {
        super.onNetworkChanged(availabled, mobileWifi, networkSSID);
        // Clears ElapsedTimeTracker's cached flag, asks HamiPassManager to refresh auth, and
        // broadcasts action_notify_network_change.
        ElapsedTimeTracker.isCached = false;
        HamiPassManager.refreshAuth(this);
        this.sendNetWorkBroadCast(this);
    }

    private void sendNetWorkBroadCast(Context context) {
        // The broadcast carries only the action, with no extras.
        Intent intent = new Intent("action_notify_network_change");
        context.sendBroadcast(intent);
    }

    @Override
    public void exit(final Activity activity) {
        // Queued downloads are resumed before finishAffinity closes the task's activities. Comic,
        // order and purchase caches are then cleared on the calling thread. Ending the page and
        // use-time sessions with the passed activity is handed to TaskQueues.execute2. Finally
        // HomeFragment state is reset.
        DownloadStore.resumeQueuedDownloads(activity);
        androidx.core.app.ActivityCompat.finishAffinity(activity);
        ComicCache.clearAll();
        OrderCache.clearCache();
        PurchaseFlow.clearSessions();
        TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                PageTracker tracker = PageTracker.getInstance(activity);
                tracker.endSession();
                UseTimeTracker.Tracker.getInstance(activity).finish();
            }
        });
        HomeFragment.Companion.resetState();
    }

    /**
     * adPending and lastInvisibleTime are set when the last activity stops and are consumed on the
     * next resume.
     */
    private final AppContext.ActivityCountCallback mAppActivityLifecycleListener = new AppContext.ActivityCountCallback() {

        private boolean adPending = false;
        private long lastInvisibleTime = 0L;

        private boolean isAdIntervalExceeded() {
            // Compares whole seconds spent in the background against the remote splash interval,
            // using integer division. With a 30-second interval, a gap of 30900 ms gives 30 and
            // does not exceed it, while 31000 ms gives 31 and does.
            return (System.currentTimeMillis() - lastInvisibleTime) / 1000L > RemoteConfigManager.INSTANCE.getSplashAdInterval();
        }

        @Override
        public void onResumed(Activity activity) {
            AdLog.logDebug(App.TAG, "onActivityResumed " + activity.getClass().getSimpleName());

            // All three are needed: a pending return from the background, the interval exceeded,
            // and ElapsedTimeTracker.isEnabled.
            if (adPending && isAdIntervalExceeded() && ElapsedTimeTracker.isEnabled) {
                // The three named activities are excluded by simple class name.
                if (!"WelcomeActivity".equals(activity.getClass().getSimpleName()) && !"PersonUserSettingActivity".equals(activity.getClass().getSimpleName()) && !"NewSendPostsActivity".equals(activity.getClass().getSimpleName())) {
                    // Only BaseDialogActivity instances qualify, and AdManager's splash-slot
                    // interval for type 4 must have elapsed. The show time is saved before the ad
                    // activity starts, which restarts that interval.
                    if (activity instanceof BaseDialogActivity && AdManager.isIntervalElapsed(activity, RequestCodes.getSplashSlot(), 4)) {
                        AdManager.saveLastShowTime(activity, RequestCodes.getSplashSlot(), 4);
                        SplashAdActivity.Companion.start(activity);
                    }
                }
            }

            // Cleared on every resume, so each return to the foreground gets at most one splash
            // chance, even when no ad was shown.
            adPending = false;
        }

        @Override
        public void onFirstStarted() {
            super.onFirstStarted();
            AdLog.logDebug(App.TAG, "onFirstActivityVisible"
                    + " lastActivityName:" + AppContext.getLastActivityName());
        }

        @Override
        public void onLastStopped() {
            AdLog.logDebug(App.TAG, "onLastActivityInvisible");
            // Marks the app as backgrounded and timestamps it for isAdIntervalExceeded.
            adPending = true;
            lastInvisibleTime = System.currentTimeMillis();
        }
    };
}
