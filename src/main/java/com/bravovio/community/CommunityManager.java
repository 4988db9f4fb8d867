/*
 * Wires the community module into the app through static state. init registers a
 * CommunityUriHandler with ActionRouter and adds "zhanqi-live" as an ignored scheme unless the
 * app's manifest meta-data turns it off. It also keeps the given CommunityProvider in a static
 * field. showFragment hands that provider to the home fragment and handleActivityResult consults
 * it, so init should run before either. After clearCallback, showFragment passes a null session
 * and result handling is skipped.
 */
package com.bravovio.community;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.bravovio.action.ActionRouter;
import com.bravovio.community.dispatch.CommunityUriHandler;
import com.bravovio.community.fragment.ComicHomeFragment;

public class CommunityManager {
    /**
     * One provider for the whole process; it is null before init and after clearCallback.
     */
    private static CommunityProvider callback;

    public static void init(Context context, @NonNull CommunityProvider provider) {
        ActionRouter.addHandler(new CommunityUriHandler());
        if (isZhanqiSupported(context)) {
            ActionRouter.addIgnoredScheme("zhanqi-live");
        }
        callback = provider;
    }

    public static CommunityProvider getCallback() {
        return callback;
    }

    public static void clearCallback() {
        callback = null;
    }

    /**
     * Acts only for RESULT_OK with request code 111; any other pair falls through both switches
     * untouched. The provider's onResult is called twice, once to check the listener for null and
     * once to invoke it.
     */
    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
        switch (resultCode) {
            case Activity.RESULT_OK:
                {
                    switch (requestCode) {
                        case 111:
                            {
                                if (callback != null && null != callback.onResult())
                                    callback.onResult().onResult();
                            }
                            break;
                    }
                }
                break;
        }
    }

    public interface ResultListener {
        void onResult();
    }
    public interface CommunityProvider {
        String getUserId();
        String getUserName();
        void login(Context context, ResultListener listener);

        ResultListener onResult();
    }

    /**
     * Reuses the fragment already registered under ComicHomeFragment.TAG, so repeated calls don't
     * stack copies in the container.
     */
    public static void showFragment(FragmentManager fm, int container, boolean showTab) {
        ComicHomeFragment homeFragment = (ComicHomeFragment) fm.findFragmentByTag(ComicHomeFragment.TAG);

        if (homeFragment == null)
            homeFragment = new ComicHomeFragment();

        Bundle args = homeFragment.getArguments();
        if (args == null)
            args = new Bundle();

        // If the fragment is already added and had arguments, this writes into the same bundle
        // getArguments returned, so show_tab changes in place. The session is refreshed in every
        // case.
        args.putBoolean("show_tab", showTab);
        homeFragment.setUserSession(callback);

        if (!homeFragment.isAdded()) {
            homeFragment.setArguments(args);
            final FragmentTransaction ft = fm.beginTransaction();
            // commitNow runs the replace synchronously, so the next findFragmentByTag call sees
            // it. AllowingStateLoss lets it run even after the host's state was saved.
            ft.replace(container, homeFragment, ComicHomeFragment.TAG);
            ft.commitNowAllowingStateLoss();
        }
    }

    /**
     * Defaults to true. A null context, missing meta-data, an absent key or a
     * NameNotFoundException all leave it true, so only an explicit false meta-data value turns the
     * scheme off.
     */
    private static boolean isZhanqiSupported(Context context) {
        boolean zhanqiSupported = true;
        if (context != null) {
            try {
                PackageManager pm = context.getPackageManager();
                ApplicationInfo info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                Bundle data = info.metaData;
                if (data != null)
                    zhanqiSupported = data.getBoolean("com.bravovio.community.support_zhanqi", true);
            } catch (PackageManager.NameNotFoundException e) {
                // ignore
            }
        }
        return zhanqiSupported;
    }
}
