/*
 * Android Application base that records the package name when the base context attaches and
 * exposes itself through a static accessor once set up. It registers a connectivity receiver that
 * refreshes the network fields in AppConfig and the default "_network" HTTP query parameter, then
 * calls the onNetworkChanged hook. The two-argument onCreate is an overload, not the framework
 * callback, so a subclass has to call it itself for any of this setup, including AppConfig and
 * ReferrerHandler initialization, to happen.
 */
package app.auth;

import app.storage.DeviceInfo;
import app.tracker.ReferrerHandler;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;

import com.bravovio.web.HttpConnectUtils;

public abstract class BaseApplication extends Application {
    private static BaseApplication sApplication;

    /**
     * Returns null until the two-argument onCreate has run.
     */
    public static Application getApplication() {
        return sApplication;
    }

    private static String PACKAGE_NAME;
    public static String getStoredPackageName() {
        return PACKAGE_NAME;
    }

    /**
     * AppConfig and the "_network" query are updated before the hook runs, so a subclass reading
     * AppConfig inside onNetworkChanged sees the new values.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
                AppConfig.networkAvailable = DeviceInfo.isConnected(BaseApplication.this);
                AppConfig.wifiConnected = DeviceInfo.isWifi(BaseApplication.this);
                AppConfig.networkType = DeviceInfo.getNetworkType();
                HttpConnectUtils.addDefaultQuery("_network", AppConfig.networkType);
                BaseApplication.this.onNetworkChanged(AppConfig.networkAvailable, AppConfig.wifiConnected, AppConfig.networkType);
            }
        }
    };

    @Override
    protected void attachBaseContext(Context base) {
        // Stored before super so getStoredPackageName works as early as context attachment, well
        // before onCreate.
        PACKAGE_NAME = base.getPackageName();
        super.attachBaseContext(base);
    }

    public void onCreate(String aid, String defaultChannel) {
        super.onCreate();

        sApplication = this;

        IntentFilter intentfilter = new IntentFilter();
        intentfilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        // The RECEIVER_EXPORTED flag exists only from API 33, so older levels use the flagless
        // overload.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(mBroadcastReceiver, intentfilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(mBroadcastReceiver, intentfilter);
        }

        // ReferrerHandler reads AppConfig.channel, so it must be initialized after AppConfig.init.
        AppConfig.init(this, aid, defaultChannel);
        ReferrerHandler.init(AppConfig.channel);
    }


    /**
     * Default does nothing; subclasses override it to react to connectivity changes.
     */
    protected void onNetworkChanged(boolean isConnect, boolean isWifi, String networkType) {
    }


    @Override
    public void onTerminate() {
        // unregisterReceiver throws IllegalArgumentException when the receiver was never
        // registered, as happens if the two-argument onCreate was not called.
        try {
            unregisterReceiver(mBroadcastReceiver);
        } catch (IllegalArgumentException ignored) {
        }

        super.onTerminate();
    }
}
