/*
 * Handles the install-referrer broadcast. It first lets every other receiver declared in this
 * package for the same action process the intent, then gives the referrer to ReferrerHandler and
 * saves it through AppConfig. PreferenceStore is initialised before any of this runs.
 */
package com.sysato.comic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Bundle;

import app.auth.AppConfig;
import app.prefs.PreferenceStore;
import app.tracker.ReferrerHandler;

import java.util.List;

public class ReferrerReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            PreferenceStore.init(context);
            PackageManager pm = context.getPackageManager();
            // Asks the package manager for all receivers of this action on the device; the loop
            // below keeps only those in this app.
            List<?> list = pm.queryBroadcastReceivers(new Intent("com.android.vending.INSTALL_REFERRER"), 0);
            for (Object obj : list) {
                ResolveInfo ri = (ResolveInfo) obj;
                // Skipping this class itself prevents it from instantiating and calling itself
                // again in an endless chain.
                if (ri.activityInfo.packageName.equals(context.getPackageName()) && !this.getClass().getName().equals(ri.activityInfo.name)) {
                    try {
                        // Each matching receiver is created by reflection with its no-argument
                        // constructor; any failure, including a missing constructor, just moves on
                        // to the next one.
                        BroadcastReceiver br = (BroadcastReceiver) Class.forName(ri.activityInfo.name).newInstance();
                        br.onReceive(context, intent);
                    } catch (Throwable e) {
                        // try next one
                        continue;
                    }
                }
            }
            Bundle extras = intent.getExtras();
            // No extras gives an empty string, but extras without a "referrer" key give null, and
            // either is passed on and saved.
            String referrer = extras != null ? extras.getString("referrer") : "";
            ReferrerHandler.getInstance(context).handleReferrer(referrer);
            AppConfig.saveReferrer(context, referrer);
        }
    }
}
