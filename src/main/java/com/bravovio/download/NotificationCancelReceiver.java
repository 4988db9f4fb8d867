/*
 * Handles the download-cancel broadcast. When the intent's action matches the name
 * NotificationKeys builds for the cancel key, it reads the TAG extra and asks the shared
 * DownloadTaskManager to cancel the task with that tag.
 */
package com.bravovio.download;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class NotificationCancelReceiver extends BroadcastReceiver {

    @Override
    public final void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if (NotificationKeys.INSTANCE.getActionName(context, "com.download.cancelled").equals(action)) {

            // Any Throwable raised inside the try, such as from getInstance or cancel, is
            // swallowed, so a failed cancel does nothing.
            try {
                String tag = intent.getStringExtra("TAG");
                // A missing or empty tag skips the cancel call entirely.
                if (!TextUtils.isEmpty(tag)) {
                    DownloadTaskManager.getInstance(context).cancel(tag);
                }
            } catch (Throwable e) {
                // 取消失败时忽略
            }
        }
    }

}
