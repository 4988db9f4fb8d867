/*
 * Routes incoming broadcasts by action. System triggers (boot, screen unlock, ringer change) and
 * the custom refresh action start a ComicService refresh. Push-message and exported actions
 * deliver a URL either to the running UI or to WelcomeActivity. The three favorite-update actions
 * open FavoriteActivity or WelcomeActivity with the notify tag. The shared instance from
 * BaseActivity.getInstance() decides each branch, and the exported branch also sets the
 * BaseActivity handling-push flag.
 */
package com.sysato.comic.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.sysato.comic.apps.BaseActivity;
import com.sysato.comic.apps.FavoriteActivity;
import com.sysato.comic.apps.WelcomeActivity;
import com.sysato.comic.logics.ActionHelper;
import com.sysato.comic.service.ComicService;
import com.bravovio.pushmessage.PushHelper;

public class ComicReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The action can be null; every check below calls equals on a non-null value, so a null
        // action matches nothing and the broadcast is ignored.
        String action = intent.getAction();
        if (isSystemRefreshAction(action)) {
            ComicService.startRefresh(context);
        } else if(PushHelper.getPushMessageAction(context).equals(action)) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                // A missing extra gives null, and that null is still reported and passed on to
                // openUri or the welcome page.
                String value = bundle.getString("push_message_url");
                ActionHelper.reportPushMessage(context, value);
                BaseActivity activity = BaseActivity.getInstance();
                if (activity != null) {
                    activity.openUri(value);
                }else {
                    // 没有正在运行的界面，从欢迎页启动
                    Intent i = new Intent(context, WelcomeActivity.class);
                    i.putExtra("click_url", value);
                    // The receiver's Context is not an Activity, so starting an activity from it
                    // requires FLAG_ACTIVITY_NEW_TASK.
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(i);
                }
            }
        } 
        else if ("com.sysato.comic.intent_update_favorite_comic_receiver".equals(action) ||
                    "com.sysato.comic.intent_update_favorite_video_receiver".equals(action) ||
                        "com.sysato.comic.intent_update_favorite_book_receiver".equals(action)){
            BaseActivity activity = BaseActivity.getInstance();
            // Defaults to -1 when the sender put no tag; the same value is forwarded whichever
            // activity is started.
            int tag = intent.getIntExtra("favorite_comic_notify_tag", -1);
            Intent i = new Intent();
            if (activity != null) {
                i.setClass(context, FavoriteActivity.class);
                i.putExtra("favorite_comic_notify_tag", tag);
                // MULTIPLE_TASK together with NEW_TASK starts FavoriteActivity in a new task even
                // while the app's UI is already running.
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            } else {
                i.setClass(context, WelcomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.putExtra("favorite_comic_notify_tag", tag);
            }
            context.startActivity(i);
        }
        else if("com.sysato.comic.intent_exported_action_receiver".equals(action)) {
            String uri = intent.getStringExtra("push_message_url");
            // A missing or empty URI stops handling here, so no activity or broadcast is produced
            // and the handling-push flag is left unchanged.
            if (TextUtils.isEmpty(uri)) {
                return;
            }

            BaseActivity activity = BaseActivity.getInstance();
            Intent i = new Intent();
            // The flag is cleared before branching; only the welcome-page branch sets it back to
            // true.
            BaseActivity.setHandlingPush(false);
            // ######################按照下边的方法，处理第三方推送的广播事件。######################
            // 1、已有正在运行的界面，直接广播分发URI；
            // 2、没有正在运行的界面，则直接启动欢迎页；
            if (activity != null) {
                // 1
                BaseActivity.setHandlingPush(false);
                i.putExtra("push_message_url", uri);
                // Re-broadcasts the URI under a different action, which this receiver does not
                // match, so it cannot loop back into onReceive.
                i.setAction("com.sysato.comic.intent_respond_action_receiver");
                context.sendBroadcast(i);
            } else {
                // 2
                i.setClass(context, WelcomeActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                BaseActivity.setHandlingPush(true);
                i.putExtra("click_url", uri);

                context.startActivity(i);
            }
        }
    }

    /**
     * 根据系统广播，判断是否启动ComicService进行刷新。
     *
     */
    private boolean isSystemRefreshAction(String action) {
        // Matches exactly four actions; any other action, including null, returns false.
        return Intent.ACTION_BOOT_COMPLETED.equals(action)
                || Intent.ACTION_USER_PRESENT.equals(action)
                || AudioManager.RINGER_MODE_CHANGED_ACTION.equals(action)
                || "com.sysato.comic.intent_refresh_data_receiver".equals(action);
    }
}
