/*
 * Sets up the application process at startup. onCreate configures locale, tracking and crash
 * reporting, then loads saved app state and the logged-in user. It starts the download, storage,
 * image cache, action, bookcase, reader, ad and analytics subsystems, mostly through static init
 * calls. Its public static fields hold process-wide state such as the current language, launch
 * time and config status. initActivityServices releases and clears session data and saves the
 * usage recorders. onInitialized rechecks HamiPass and broadcasts a network change after the base
 * class initialises.
 */
package com.sysato.comic.apps;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.lifecycle.ProcessLifecycleOwner;
import androidx.multidex.MultiDex;

import com.appsflyer.AppsFlyerLib;
import com.crashlytics.android.Crashlytics;
import com.f.a.f;
import com.f.a.h;
import com.sysato.comic.ComicInitializer;
import com.sysato.comic.R;
import com.sysato.comic.config.AdConfig;
import com.sysato.comic.db.VideoDataProvider;
import com.sysato.comic.download.manager.ComicDownloadManager;
import com.sysato.comic.language.Language;
import com.sysato.comic.logics.AppSettings;
import com.sysato.comic.logics.ComicActionHandler;
import com.sysato.comic.logics.ImageCacheLogic;
import com.sysato.comic.logics.RecordLogic;
import com.sysato.comic.logics.bookcase.BookCaseLogic;
import com.sysato.comic.logics.reader.ReaderSettings;
import com.sysato.comic.models.UserManager;
import com.sysato.comic.page.PageShowRecorder;
import com.sysato.comic.page.lifecycle.ProcessLifecycleObserver;
import com.sysato.comic.person.PersonCache;
import com.sysato.comic.session.SessionManager;
import com.sysato.comic.status.AppStatus;
import com.sysato.comic.usetime.UseTimeRecorder;
import com.sysato.comic.utils.LocaleUtils;
import com.blankj.utilcode.util.ScreenUtils;
import com.sysato.comic.utils.StorageUtils;
import com.sysato.community.CommunityManager;
import com.bravovio.GlobalConfig;
import com.bravovio.action.ActionManager;
import com.bravovio.ad.AdManager;
import com.bravovio.hamipass.HamiPassManager;
import com.bravovio.script.ScriptUtils;
import com.bravovio.task.Task;
import com.bravovio.task.TaskRunner;
import com.bravovio.tcclick.TcClick;
import com.bravovio.util.DeviceUtils;

import io.fabric.sdk.android.Fabric;

public class ComicApps extends com.bravovio.BaseApplication {
    public static final String TAG = ComicApps.class.getCanonicalName();

    /**
     * Static flags readable anywhere in the process. Only launchTimeMillis, configLoaded and
     * currentLanguage are written in this class.
     */
    public static boolean isDebugBuild = false;
    public static boolean isNetworkReady = false;

    public static boolean isPushEnabled = true;
    public static boolean isFirstLaunch = false;
    public static boolean isAnalyticsEnabled = true;



    private ProcessLifecycleObserver processLifecycleObserver;
    /**
     * onInitialized resets this to false each time the base initialisation finishes.
     */
    public static boolean configLoaded = false;

    public static long launchTimeMillis = 0;
    public static Language currentLanguage = Language.ZH;

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // MultiDex.install has to run in attachBaseContext, before classes from secondary dex
        // files are loaded.
        MultiDex.install(this);
    }

    @SuppressLint("MissingSuperCall")
    @Override
    public void onCreate() {
        // The MissingSuperCall suppression covers this method calling super.init rather than
        // super.onCreate.
        super.init(null, "comic");

        // The locale is set up before any resource strings are read further down.
        LocaleUtils.INSTANCE.init(this);
        LocaleUtils.INSTANCE.updateConfiguration(this);
        com.b.a.a.a(this);

        String appsFlyerKey = getResources().getString(R.string.appsflyer_key);
        AppsFlyerLib.getInstance().init(appsFlyerKey, null, getApplicationContext());
        AppsFlyerLib.getInstance().startTracking(this);

        Fabric.with(this, new Crashlytics());

        VideoDataProvider.init(this);
        // The user is loaded before the token is read. The token is only passed to GlobalConfig
        // when it is non-empty.
        AppStatus.state = AppStatus.load(this);

        UserManager userManager = UserManager.getInstance();
        userManager.load(this);

        if (!TextUtils.isEmpty(userManager.token)) {
            GlobalConfig.setToken(userManager.token);
        }

        ScriptUtils.init(true, true);
        ComicDownloadManager.init(this);
        StorageUtils.init();
        ScreenUtils.init(this);
        DeviceUtils.init((Context) this);
        ImageCacheLogic.init(this);
        ActionManager.setHandler(new ComicActionHandler());
        // Action links are handled by ComicActionHandler under this scheme.
        ActionManager.setScheme("truecolor.manga");

        BookCaseLogic.init();

        // The reader mode and direction are copied from stored settings into static ReaderSettings
        // fields.
        ReaderSettings.readMode = AppSettings.getReadMode(this);
        ReaderSettings.readDirection = AppSettings.getReadDirection(this);

        AppSettings.upgrade(this);

        HamiPassManager.init(this, 2);
        HamiPassManager.check(this);

        ComicInitializer.init(this);

        launchTimeMillis = System.currentTimeMillis();

        h config = h.a()
                .a(false)
                .a("comic_")
                .a();

        f.a(new com.f.a.a(config) {
            @Override
            public boolean a(int priority, @Nullable String tag) {
                return false;
            }
        });

        ComicApps.updateLanguage(this);

        AdManager.init(getApplicationContext(),
                AdConfig.getAppKey(),
                AdConfig.getAppSecret(),
                AdConfig.getBannerKey(),
                AdConfig.getInterstitialKey(),
                AdConfig.getSplashKey());

        processLifecycleObserver = new ProcessLifecycleObserver("-1");
        ProcessLifecycleOwner.get().getLifecycle().addObserver(processLifecycleObserver);

        Long guidRegTs = AppSettings.getRegisterTime(this);

        // -1 means no register time has been stored, so the time is recorded only on the first
        // launch.
        if (guidRegTs == -1) {
            AppSettings.setRegisterTime(this, AppSettings.newRegisterTime());
        }

        // The upload endpoint is picked by the English locale and must be set before TcClick.init.
        String uploadUrl = LocaleUtils.INSTANCE.isEnglish()
                ? "http://en.analytics.example/api/upload.php"
                : "http://analytics.example/api/upload.php";
        TcClick.setUploadUrl(uploadUrl);
        TcClick.init(this);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
    }

    private void sendNetworkChangeBroadcast(Context context) {
        Intent intent = new Intent("action_notify_network_change");
        context.sendBroadcast(intent);
    }

    public static void updateLanguage(Context context) {
        // If no language is stored, 2 is used, which maps to ZH.
        int language = LocaleUtils.INSTANCE.getLanguage(context, 2);

        // Any code other than 1, 2 or 3 leaves currentLanguage unchanged. The starting value is
        // ZH.
        switch (language) {
            case 1:
            case 2:
                currentLanguage = Language.ZH;
                break;
            case 3:
                currentLanguage = Language.EN;
                break;
        }
    }

    /**
     * Releases downloads, clears community, record and person caches and ends the session.
     */
    public static void initActivityServices(Activity activity) {
        ComicDownloadManager.release(activity);

        androidx.core.app.a.a(activity);
        CommunityManager.clear();
        RecordLogic.release();
        SessionManager.end();
        // The page-show and use-time recorders are saved inside a Task handed to TaskRunner,
        // rather than inline.
        TaskRunner.run(new Task() {
            @Override
            protected void doTask() {
                PageShowRecorder.getInstance(activity).save();
                UseTimeRecorder.Companion.getInstance(activity).save();
            }
        });
        PersonCache.INSTANCE.clear();

        // Reset so the next HomeActivity start checks favourite updates again.
        HomeActivity.hasCheckedUpdateFavorites = false;
    }

    @Override
    protected void onInitialized(boolean success, boolean isCache, String message) {
        super.onInitialized(success, isCache, message);

        // After each base initialisation, the config flag is cleared and HamiPass is checked
        // again. Receivers of "action_notify_network_change" are also notified.
        configLoaded = false;
        HamiPassManager.check(this);
        sendNetworkChangeBroadcast(this);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        // Clears the image memory cache at every trim level.
        ImageCacheLogic.clearMemory();
    }

    @Override
    public Context getApplicationContext() {
        // Returns this Application object itself.
        return this;
    }
}
