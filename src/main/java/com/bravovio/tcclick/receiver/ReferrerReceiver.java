/*
 * Handles the install-referrer broadcast and ignores intents with any other action. It first
 * relays the same intent to each other receiver for that action declared in this app's package. It
 * then reads the referrer extra and hands it to ReferrerHandler.
 */
package com.bravovio.tcclick.receiver;

import app.tracker.ReferrerHandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.BaseBundle;

import java.util.List;

public class ReferrerReceiver extends BroadcastReceiver {

  @Override
  public void onReceive(Context context, Intent intent) {
    if ("com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
      PackageManager pm = context.getPackageManager();
      Intent referrerIntent = new Intent("com.android.vending.INSTALL_REFERRER");
      List<ResolveInfo> pkgAppsList = pm.queryBroadcastReceivers(referrerIntent, 0);

      // forward the broadcast to this app's other referrer receivers
      for (ResolveInfo info : pkgAppsList) {
        if (!info.activityInfo.packageName.equals(context.getPackageName())) {
          continue;
        }
        // Skipping this class prevents it from calling its own onReceive and relaying forever.
        if (!getClass().getName().equals(info.activityInfo.name)) {
          try {
            // Any throwable, for example from a receiver lacking a public no-argument constructor,
            // is swallowed, so the remaining receivers and the handler still run.
            BroadcastReceiver broadcastReceiver = (BroadcastReceiver) Class.forName(info.activityInfo.name).newInstance();
            broadcastReceiver.onReceive(context, intent);
          } catch (Throwable t) {
            // ignore
          }
        }
      }

      BaseBundle referrerInfo = intent.getExtras();
      // With no extras the referrer is an empty string. With extras but no referrer key, getString
      // returns null.
      String referrer = referrerInfo != null ? referrerInfo.getString("referrer") : "";

      ReferrerHandler.getInstance(context).handleReferrer(referrer);
    }
  }
}
