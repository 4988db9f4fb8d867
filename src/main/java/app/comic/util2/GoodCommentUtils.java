/*
 * Decides when to ask the user to rate the app, tied to a server "give rice" request, and keeps
 * its state in static fields and Preferences. init records the start time, picks an interval test
 * and asks the server whether giving rice is possible, which sets canGiveRice. When
 * canShowDialog() allows, showDialogIfCanGive launches the Play in-app review or shows a dialog.
 * That dialog leads to the store listing or to a feedback page. When the store or review flow
 * ends, checkAppDetailEnd decides from the elapsed time whether to claim the rice. The prompt is
 * then suppressed for the rest of the process.
 */
package app.comic.util2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.blankj.utilcode.util.ToastUtils;
import com.google.android.gms.tasks.Task;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.sysato.comic.base.ui.R;
import com.bravovio.web.HttpRequest;
import com.bravovio.web.RequestResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;
import com.bravovio.web.WebTasks;

import api.ApiUrls;
import app.account2.UserSession;
import app.auth.AppConfig;
import app.router.RouterFacade;
import app.storage.Preferences;

public abstract class GoodCommentUtils {
    private static final String  TAG            = Logger.buildTag("GoodCommentUtils");
    /**
     * Set from the server answer in onInitDataLoaded, or from the stored value when that request
     * fails; cleared once a claim succeeds.
     */
    private static       boolean canGiveRice    = false;
    /**
     * Cleared by every prompt outcome, so at most one prompt shows per init; init recomputes it.
     */
    private static       boolean canShowDialog  = true;
    /**
     * -1 means no store or review flow is pending; set when one is launched and reset at the end
     * of checkAppDetailEndWithCallback.
     */
    private static       long    launchTime     = -1L;
    /**
     * In-memory time of this init, used only for the 30-minute wait; separate from the stored
     * "app_init_time" used by shouldShowAgain.
     */
    private static       long    initTime       = 0L;

    /**
     * Filled asynchronously by requestInAppReview; showDialogIfCanGive needs both of these to be
     * non-null to launch the review flow.
     */
    private static ReviewInfo    reviewInfo    = null;
    private static ReviewManager reviewManager = null;


    /**
     * Restarts the interval that shouldShowAgain measures at the next init.
     */
    private static void saveInitTime(Context context) {
        Preferences.putLong("app_init_time", System.currentTimeMillis());
    }


    private static void saveCanGiveRice(Context context, boolean canGive) {
        Preferences.putBoolean("can_give_rice", canGive);
    }


    /**
     * Storing false switches later interval checks from 7 days to 15 days.
     */
    private static void saveDialogFirstShown(Context context, boolean firstShow) {
        Preferences.putBoolean("good_comment_dialog_first_show", firstShow);
    }


    private static void saveNeedCheck(Context context, boolean needCheck) {
        Preferences.putBoolean("need_check", needCheck);
    }


    /**
     * Opens the store listing for this package, targeting the Huawei store when the package name
     * contains "huawei" and Play otherwise. If startActivity throws, a toast is shown and
     * launchTime is left unchanged, so no later check runs.
     */
    public static void launchAppDetail(Context context) {
        try {
            String uriStr = "market://details?id=" + context.getPackageName();
            Uri uri = Uri.parse(uriStr);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);

            if (context.getPackageName().contains("huawei")) {
                intent.setPackage("com.huawei.appmarket");
            } else {
                intent.setPackage("com.android.vending");
            }

            // Needed because the context may not be an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            context.startActivity(intent);
            launchTime = System.currentTimeMillis();
            Logger.debug(TAG, "launchAppDetail: success");
        } catch (Exception e) {
            ToastUtils.showShort(context.getString(R.string.open_market_failed));
            Logger.debug(TAG, "launchAppDetail: error");
        }
    }


    public static void checkAppDetailEnd(Context context) {
        checkAppDetailEndWithCallback(context, null);
    }


    /**
     * Acts only when a launch was recorded and canGiveRice and an access token both hold. Example:
     * a launch at t with a return at t+12000 is over 10000 ms, so the claim request is sent. A
     * return at t+4000 counts as a cancel: the interval restarts, the prompt is suppressed and the
     * callback gets the current canGiveRice. launchTime is reset at the end in all cases, so a
     * second call does nothing.
     */
    public static void checkAppDetailEndWithCallback(Context context, final Callback callback) {
        if (launchTime > 0L && isLaunchPending()) {
            Logger.debug(TAG, "launchAppDetailEnd: ");
            if (System.currentTimeMillis() - launchTime > 10000) {
                Logger.debug(TAG, "launchAppDetailEnd: success");
                requestGiveRice(false, response -> onAppDetailDataLoaded(context, callback, response));
            } else {
                Logger.debug(TAG, "launchAppDetailEnd: cancel");
                saveInitTime(context);
                canShowDialog = false;
                if (callback != null) {
                    callback.onResult(canGiveRice);
                }
            }
        }
        launchTime = -1L;
    }


    /**
     * Prefetches ReviewInfo so a later showDialogIfCanGive can launch the review flow; the result
     * arrives through onReviewInfoReady.
     */
    public static void requestInAppReview(Context context) {
        if (!canShowDialog()) {
            return;
        }
        if (isReviewAvailable(context)) {
            reviewManager = ReviewManagerFactory.create(context);

            Task<ReviewInfo> managerInfoTask = reviewManager.requestReviewFlow();
            managerInfoTask.addOnCompleteListener(task -> GoodCommentUtils.onReviewInfoReady(task));
        }
    }


    public static void showDialogIfCanGive(Context context) {
        Logger.debug(TAG, "showDialogIfCanGive: ");
        if (canShowDialog()) {
            saveDialogFirstShown(context, false);
            if (isReviewAvailable(context)) {
                // If ReviewInfo has not arrived yet or the context is not an Activity, nothing is
                // shown, yet canShowDialog is still cleared below.
                if (context instanceof Activity && reviewManager != null && reviewInfo != null) {
                    Logger.debug(TAG, "launchReviewFlow: ");
                    Task<Void> flowTask =
                            reviewManager.launchReviewFlow((Activity) context, reviewInfo);
                    // Recording the launch lets onFlowTaskComplete apply the same 10-second rule
                    // as a store visit.
                    launchTime = System.currentTimeMillis();
                    flowTask.addOnCompleteListener(
                            task -> GoodCommentUtils.onFlowTaskComplete(context, task)
                    );
                }
                canShowDialog = false;
            } else {
                // Fallback when in-app review can't be used: the positive button opens the store
                // listing, the negative one opens feedback, and cancelling only restarts the
                // interval.
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(com.bravovio.comic.base.res.R.string.good_comment_dialog_title);
                builder.setMessage(R.string.good_comment_dialog_message);
                builder.setPositiveButton(
                        R.string.good_comment_dialog_positive,
                        (dialog, which) -> GoodCommentUtils.onDialogPositive(context, dialog, which)
                );
                builder.setNegativeButton(
                        R.string.good_comment_dialog_negative,
                        (dialog, which) -> GoodCommentUtils.onDialogNegative(context, dialog, which)
                );
                builder.setOnCancelListener(
                        dialog -> GoodCommentUtils.onDialogCancel(context, dialog)
                );
                builder.create().show();
                Logger.debug(TAG, "showDialogIfCanGive: showed");
            }
        }
    }


    private static void startFeedBack(Context context) {
        // Feedback opens as an in-app webview route whose URL comes from ApiUrls.
        String url = "manga://app/webview?web_view_url=" + ApiUrls.getTitleForType(
                ApiUrls.ShareType.GO_TO_THE_TROUGH);
        RouterFacade.route(context, url);
        Logger.debug(TAG, "startFeedBack: ");
    }


    private static boolean isLaunchPending() {
        return canGiveRice && UserSession.hasAccessToken();
    }


    /**
     * A successful response clears canGiveRice in memory and in preferences, so canShowDialog()
     * stays false afterwards; the prompt is suppressed whether or not the claim succeeded.
     */
    private static void onAppDetailDataLoaded(Context context, Callback callback, WebResponse response) {
        RequestResult result;
        Logger.debug(TAG, "launchAppDetailEnd onDataLoadFinished: ");
        if (response != null && (result = (RequestResult) response.data) != null &&
            result.isSuccess()) {
            canGiveRice = false;
            saveCanGiveRice(context, false);
        }
        canShowDialog = false;
        if (callback != null) {
            callback.onResult(canGiveRice);
        }
    }


    /**
     * All four must hold: not suppressed, giving rice possible, logged in, and over 30 minutes
     * since init.
     */
    public static boolean canShowDialog() {
        return canShowDialog && canGiveRice && UserSession.hasAccessToken() && isSessionStale();
    }


    /**
     * Example: a stored time 8 days ago with the first prompt still pending gives 691200000 >
     * 604800000, so the prompt is allowed; after the first prompt, 15 days are needed.
     */
    private static boolean shouldShowAgain(Context context, long initTime) {
        long interval = System.currentTimeMillis() - initTime;
        // 7 days before the first prompt, 15 days between later ones
        long maxInterval = isDialogFirstShown(context) ? 604800000L : 1296000000L;
        Logger.debug(
                TAG,
                "init: current interval = " + interval / 1000L + "s, maxInterval = " +
                maxInterval / 1000L + "s"
        );
        return interval > maxInterval;
    }


    // True once 30 minutes have passed since init
    private static boolean isSessionStale() {
        return System.currentTimeMillis() - initTime > 1800000L;
    }


    /**
     * Drops only the review objects; flags and times stay as they are.
     */
    public static void reset() {
        reviewManager = null;
        reviewInfo = null;
    }


    /**
     * With needCheck, the request carries check=1; init uses that form, while the claim after a
     * store visit doesn't. The callback receives the response parsed as RequestResult.
     */
    public static void requestGiveRice(boolean needCheck, ResponseCallback callback) {
        HttpRequest request = HttpRequest.create(ApiUrls.getFirstCommentRiceUrl());
        if (needCheck) {
            request.addQuery("check", 1);
        }
        WebTasks.fetchWithCallback(request, RequestResult.class, callback);
        Logger.debug(TAG, "firstCommentGiveRice: url = " + request.getUriStr());
    }


    private static long getInitTime(Context context) {
        return Preferences.getLong("app_init_time", -1L);
    }


    private static boolean getCanGiveRice(Context context) {
        return Preferences.getBoolean("can_give_rice", false);
    }


    private static boolean isDialogFirstShown(Context context) {
        return Preferences.getBoolean("good_comment_dialog_first_show", true);
    }


    /**
     * On the very first run, no time is stored yet, so the time is saved and no prompt is shown.
     * An empty uid also blocks the prompt; otherwise shouldShowAgain decides.
     */
    public static void init(Context context) {
        Logger.debug(TAG, "init: ");
        initTime = System.currentTimeMillis();
        long storedInitTime = getInitTime(context);
        if (storedInitTime == -1L) {
            GoodCommentUtils.saveInitTime(context);
            GoodCommentUtils.canShowDialog = false;
            Logger.debug(TAG, "init: init app time");
        } else {
            if (TextUtils.isEmpty(AppConfig.uid)) {
                Logger.debug(TAG, "init: uid is null");
                GoodCommentUtils.canShowDialog = false;
            } else {
                GoodCommentUtils.canShowDialog =
                        GoodCommentUtils.shouldShowAgain(context, storedInitTime);
            }
        }
        // canGiveRice is set only when this response arrives; until then it keeps its earlier
        // value, false on a fresh process.
        GoodCommentUtils.requestGiveRice(true, response -> GoodCommentUtils.onInitDataLoaded(context, response));
    }


    private static boolean isReviewAvailable(Context context) {
        // Huawei package names and devices without the Play Store package fall back to the plain
        // dialog.
        return !context.getPackageName().contains("huawei") && isGooglePlayInstalled(context);
    }


    public static boolean isGooglePlayInstalled(Context context) {
        try {
            context.getPackageManager().getPackageInfo("com.android.vending", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    private static void onInitDataLoaded(Context context, WebResponse response) {
        RequestResult requestResult;
        Logger.debug(TAG, "init onDataLoadFinished: ");
        // When the response or its data is null, the last stored answer is used instead.
        if (response != null && (requestResult = (RequestResult) response.data) != null) {
            canGiveRice = requestResult.isSuccess();
            saveNeedCheck(context, false);
            saveCanGiveRice(context, canGiveRice);
            Logger.debug(TAG, "init onDataLoadFinished: sCanGiveRice = " + canGiveRice);
        } else {
            canGiveRice = getCanGiveRice(context);
        }
    }


    /**
     * On failure reviewInfo stays null, so showDialogIfCanGive won't launch the review flow.
     */
    private static void onReviewInfoReady(Task<ReviewInfo> task) {
        if (task.isSuccessful()) {
            Logger.debug(TAG, "task successful: ");
            reviewInfo = task.getResult();
        } else {
            Logger.debug(TAG, "task failed: ");
        }
    }


    /**
     * Runs however the flow ended; only the elapsed time in checkAppDetailEnd decides whether the
     * rice is claimed.
     */
    private static void onFlowTaskComplete(Context context, Task<Void> task) {
        checkAppDetailEnd(context);
        Logger.debug(TAG, "flowTask onComplete: ");
    }


    private static void onDialogPositive(Context context, DialogInterface dialog, int which) {
        Logger.debug(TAG, "showDialogIfCanGive launchAppDetail: ");
        GoodCommentUtils.launchAppDetail(context);
    }


    /**
     * Declining suppresses the prompt and restarts the interval before opening feedback.
     */
    private static void onDialogNegative(Context context, DialogInterface dialog, int which) {
        Logger.debug(TAG, "showDialogIfCanGive startFeedBack: ");
        canShowDialog = false;
        saveInitTime(context);
        startFeedBack(context);
    }


    private static void onDialogCancel(Context context, DialogInterface dialog) {
        Logger.debug(TAG, "showDialogIfCanGive onCancel: ");
        canShowDialog = false;
        saveInitTime(context);
    }


    /**
     * Receives canGiveRice as it stands after the post-launch check.
     */
    public interface Callback {
        void onResult(boolean canGiveRice);
    }
}
