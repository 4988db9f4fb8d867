/*
 * Gives activities a set of tagged confirm dialogs. Each dialog is built as a view, wrapped in a
 * ViewDialogFragment and swapped in under its tag, and subclasses can add tags by overriding the
 * create methods. While started, the activity listens for network-change and download-error
 * broadcasts, and onResume repeats the network check. The static ElapsedTimeTracker.isCached flag,
 * which nothing in this class clears, stops further no-network and mobile-data prompts once set.
 * The class also forces the app locale onto the base context, sends the back key through
 * closeWithAnimation, runs an in-app push banner and a tap-through overlay, and opens readers and
 * players by content type.
 */
package com.sysato.comic.apps;

import callback.ResponseCallback;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.NavUtils;
import androidx.core.app.TaskStackBuilder;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.sysato.comic.base.ui.R;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.models.ComicDetailResult.ComicDetail;
import com.sysato.comic.push.layout.PushMessageFrameLayout;
import com.bravovio.thirdparty.ThirdPartyRouter;

import java.lang.ref.WeakReference;
import java.util.Locale;

import access.AccessChecker;
import app.account2.UserSession;
import api.ApiUrls;
import api.PermissionConstants;
import api.RequestCodes;
import audio.history.AudioBookHistory;
import app.auth.AppConfig;
import app.dialog4.ValueListener;
import app.dialog4.ViewDialogFragment;
import app.download.DownloadPrefs;
import app.dormenix.HistoryDb;
import app.font.FontLanguage;
import app.font.LanguageUtils;
import app.navigate.Navigator;
import app.navigation2.RouteLauncher;
import app.payment.PaymentNavigator;
import permission.PermissionUtils;
import app.push.PushClickListener;
import app.push.PushCloseListener;
import app.push.PushMessageManager;
import app.notice.ApiResponse.MessageItem;
import app.router.RouterFacade;
import app.session.ElapsedTimeTracker;
import app.settings.MobileNetSettings;
import app.settings.UserSettings;
import app.track.PageTracker;
import app.comic.util2.BrightnessController;
import app.comic.util2.FastLoginDialogHelper;
import app.comic.util2.Logger;
import app.comic.util2.ReceiverUtils;
import app.comic.util2.SpmReporter;
import app.comic.util2.UnfinishedRequestQueue;

public abstract class BaseDialogActivity extends AppCompatActivity implements ValueListener {
    private static final String LOG_TAG = Logger.getTag(BaseDialogActivity.class);
    /**
     * Image sequences for the first-run overlay, shown in array order. showOverlayImage picks this
     * set when the language is ZH and the other set otherwise.
     */
    private static final int[] ZH_BACKGROUND_IDS = {R.drawable.i0, R.drawable.k0, R.drawable.j0};
    private static final int[] DEFAULT_BACKGROUND_IDS = {R.drawable.n, R.drawable.p, R.drawable.o};
    /**
     * Created and registered by initHelper, unregistered by releaseHelper; it stays null until
     * initHelper runs.
     */
    protected ResponseCallback helper;
    protected int lastRequestCode = -1;
    protected boolean exitRequested = false;
    /**
     * When a subclass sets this to true, download-error broadcasts show no mobile-download dialog.
     */
    protected boolean skipMobileDialog = false;
    /**
     * Created during field initialisation, so it is bound to the looper of the thread that
     * constructs the activity; onDestroy drops its pending messages.
     */
    public Handler handler = new WeakHandler(this);
    /**
     * Registered in onStart and unregistered in onStop, so broadcasts only reach it while the
     * activity is started.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_notify_network_change".equals(action)) {
                // Once isCached is set, neither network prompt is shown again from this receiver
                // or from onResume.
                if (!ElapsedTimeTracker.isCached) {
                    // This branch leaves isCached unset, so each later no-network broadcast shows
                    // the dialog again. replaceDialogFragment removes any copy already shown under
                    // the tag, so copies do not stack.
                    if (!AppConfig.networkAvailable) {
                        onBeforeDialogShow();
                        showDialog("no_network_dialog_tag");
                    } else {
                        if (!AppConfig.usingMobileAllowed
                                && MobileNetSettings.isMobileNotifyEnabled(getApplicationContext())) {
                            // The flag is set before the dialog is shown, so a following broadcast
                            // skips the prompt even if this one is still open.
                            ElapsedTimeTracker.isCached = true;
                            onBeforeDialogShow();
                            showDialog("using_mobile_dialog_tag");
                        }

                        // Runs on every network-available broadcast, including one that has just
                        // shown the mobile-data prompt.
                        if (UnfinishedRequestQueue.restoreQueue()) {
                            UnfinishedRequestQueue.processQueue();
                        }
                    }
                }
            } else if ("intent_action_download_error".equals(action)) {
                boolean canDownloadByMobile = DownloadPrefs.canDownloadBy3g(BaseDialogActivity.this);
                boolean mobileNotifyEnabled = DownloadPrefs.isDownloadNotifyEnabled(BaseDialogActivity.this);
                // Unlike the network prompts, this check ignores isCached, so every download error
                // can show the dialog while the preferences allow it.
                if (!canDownloadByMobile && mobileNotifyEnabled && ! skipMobileDialog) {
                    onBeforeDialogShow();
                    showDialog("download_notify_mobile_dialog_tag");
                }
            }
        }
    };
    private View.OnClickListener noNetworkCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("no_network_dialog_tag");
        }
    };
    private View.OnClickListener noNetworkConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("no_network_dialog_tag");
            // Request code 0 opens the system wireless settings; the overridden
            // startActivityForResult also clears the inner push first.
            startActivityForResult(new Intent("android.settings.WIRELESS_SETTINGS"), 0);
        }
    };
    private View.OnClickListener downloadConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("download_notify_mobile_dialog_tag");
            // Turns off further download reminders before handing over to the subclass hook
            // onMobileDownloadAllowed.
            DownloadPrefs.setDownloadNotifyEnabled(BaseDialogActivity.this, false);
            MobileNetSettings.setCanDownloadBy3g(getApplicationContext(), false);
            onMobileDownloadAllowed();
        }
    };
    private View.OnClickListener downloadCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("download_notify_mobile_dialog_tag");
        }
    };
    private View.OnClickListener usingMobileDismissListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("using_mobile_dialog_tag");
        }
    };
    private View.OnClickListener usingMobileAllowListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("using_mobile_dialog_tag");
            // Wired to the cancel button of the using-mobile dialog, whose confirm button only
            // dismisses. It turns off both mobile prompts and then calls onUsingMobileAllowed.
            MobileNetSettings.setMobileNotifyEnabled(BaseDialogActivity.this, false);
            MobileNetSettings.setMobileWarnEnabled(getApplicationContext(), false);
            onUsingMobileAllowed();
        }
    };
    private View.OnClickListener permissionConfirmListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both permission dialogs share this listener, so it removes both tags; dismissDialog
            // does nothing for a tag that is not showing.
            dismissDialog("permission_write_dont_ask_dialog_tag");
            dismissDialog("permission_camera_dont_ask_dialog_tag");
            com.blankj.utilcode.util.PermissionUtils.launchAppDetailsSettings();
        }
    };
    private View.OnClickListener permissionCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("permission_write_dont_ask_dialog_tag");
            dismissDialog("permission_camera_dont_ask_dialog_tag");
        }
    };
    protected PushMessageFrameLayout pushMessageLayout;
    /**
     * Gates loading in onStart and clearing in dismissInnerPush; the banner is bound separately by
     * initPushLayout.
     */
    private boolean pushEnabled = true;
    protected PushClickListener innerPushItemListener = new PushClickListener() {
        @Override
        public void onClick(MessageItem message) {
            SpmReporter.reportClick("inner_push.item.0", null);
            PushMessageManager.dismissPushMessage(BaseDialogActivity.this, pushMessageLayout, message.id);
            // The route is launched only for a non-empty clickUrl, but Navigator is told of the
            // click in every case.
            if (!TextUtils.isEmpty(message.clickUrl)) {
                RouteLauncher.launchRoute(getApplicationContext(),
                        message.clickUrl, SpmReporter.buildMainSpm("inner_push.item.0"));
            }
            Navigator.onInnerPushClick(BaseDialogActivity.this, message.clickUrl);
        }
    };
    private PushCloseListener innerPushCloseListener = new PushCloseListener() {
        @Override
        public void onClose(MessageItem message) {
            SpmReporter.reportClick("inner_push.close.0", null);
            PushMessageManager.dismissPushMessage(BaseDialogActivity.this, pushMessageLayout, message.id);
            // Closing a banner schedules the next push for the same slot that onStart loaded from.
            PushMessageManager.scheduleNextPush(BaseDialogActivity.this, getPushSlot(), pushMessageLayout);
            Navigator.onInnerPushClose(BaseDialogActivity.this);
        }
    };
    /**
     * Overlay state set by showOverlayImage. A null overlayImageIds means no overlay is active,
     * and the click listener then ignores taps.
     */
    private String overlayTag;
    private ImageView overlayImage;
    private boolean overlayRefreshNeeded;
    private int[] overlayImageIds;
    // Each tap shows the next overlay image; the tap on the last one removes the overlay.
    private View.OnClickListener overlayClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tagObj = v.getTag();
            if (tagObj != null && overlayImageIds != null) {
                // The view tag holds the index of the image on screen. With three ids, taps at
                // index 0 and 1 advance to 1 and 2, and the tap at index 2 removes the overlay.
                int index = (int) tagObj;
                if (index == overlayImageIds.length - 1) {
                    ((FrameLayout) getWindow().getDecorView()).removeView(overlayImage);
                    overlayImageIds = null;
                    // Storing false under the key means showOverlayImage, which needs true, never
                    // shows this overlay again.
                    UserSettings.setBooleanPref(BaseDialogActivity.this, overlayTag, false);
                    if (overlayRefreshNeeded) {
                        // Message 10000 reaches the subclass through WeakHandler and
                        // onHandlerMessage.
                        handler.sendEmptyMessage(10000);
                    }
                } else {
                    index++;
                    overlayImage.setImageResource(overlayImageIds[index]);
                    overlayImage.setTag(index);
                }
            }
        }
    };

    /**
     * Replaces whatever dialog fragment is registered under the tag. When the new fragment is null
     * nothing is committed, so an existing dialog under that tag stays.
     */
    private void replaceDialogFragment(String tag, Fragment fragment) {
        // Skips fragment work on an activity that is already closing.
        if (isFinishing()) {
            return;
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // remove existing fragment
        Fragment existing = fm.findFragmentByTag(tag);
        if (existing != null) {
            transaction.remove(existing);
        }
        if (fragment != null) {
            transaction.add(fragment, tag);
            // commitAllowingStateLoss lets a broadcast show a dialog after onSaveInstanceState
            // without throwing; such a dialog is not restored with saved state.
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Keeps any locale already present in the override and fills in the app locale only when none
     * is set. Null passes through unchanged.
     */
    private Configuration withAppLocale(Configuration original) {
        if (original == null) {
            return null;
        }

        // From Android N a configuration carries a LocaleList; older versions use the single
        // locale field.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            if (!original.getLocales().isEmpty()) {
                return original;
            }
        } else {
            if (original.locale != null) {
                return original;
            }
        }

        Locale locale = LanguageUtils.helper.getLocale(this);
        original.setLocale(locale);
        return original;
    }

    /**
     * Hook called just before each network, mobile-data or download-over-mobile dialog is shown.
     */
    protected void onBeforeDialogShow() {}

    protected void initHelper() {
        if (helper == null) {
            helper = new ResponseCallback();
        }
        // The isRegistered check lets initHelper be called repeatedly without registering twice.
        if (!helper.isRegistered(this)) {
            helper.register(this);
        }
    }

    protected void initPushLayout() {
        // Must run before onStart for messages to load there, because onStart skips loading while
        // pushMessageLayout is null.
        pushMessageLayout = PushMessageManager.bindPushLayout(this, R.id.D0, innerPushItemListener, innerPushCloseListener);
    }

    @Override
    public void onCountChanged(int count) { }

    @Override
    public void onPriceChanged(int price) { }

    /**
     * Builds a URL from the two codes through ApiUrls.formatRange and launches it with no spm.
     */
    protected void showMessageByCode(int messageCode, int jumpType) {
        String url = ApiUrls.formatRange(messageCode, jumpType);
        RouteLauncher.launchRoute(getApplicationContext(), url, null);
    }

    protected void setPushEnabled(boolean enabled) {
        pushEnabled = enabled;
    }

    /**
     * resId is a color resource used to tint the back arrow; nothing happens when there is no
     * action bar.
     */
    protected void setBackIconColor(int resId) {
        Drawable upArrow = ContextCompat.getDrawable(this, com.google.android.material.R.drawable.abc_ic_ab_back_material);
        if (upArrow != null) {
            upArrow.setColorFilter(ContextCompat.getColor(this, resId), PorterDuff.Mode.SRC_ATOP);
            if (getSupportActionBar() != null) {
                getSupportActionBar().setHomeAsUpIndicator(upArrow);
            }
        }
    }

    /**
     * The text comes from buildShareText and goes to a plain-text share chooser titled with
     * R.string.u.
     */
    protected void shareText(String chapterName, String chapterShareUrl) {
        String description = buildShareText(chapterShareUrl);

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.putExtra(Intent.EXTRA_TEXT, description);
        shareIntent.setType("text/plain");
        startActivity(Intent.createChooser(shareIntent, getResources().getText(R.string.u)));
    }

    protected void showBuyEpisodeFail(String message, int episodeId) {
        // The Bundle size is only an initial capacity, so the second entry still fits.
        Bundle bundle = new Bundle(1);
        bundle.putString("return_message", message);
        bundle.putInt("episode_id", episodeId);
        // The base createDialogViewWithArgs has no case for this tag, so a dialog appears only if
        // a subclass handles it.
        showDialogWithArgs("buy_episode_fail_dialog_tag", bundle);
    }

    /**
     * A tag with no matching view yields a null fragment, so nothing is shown.
     */
    public void showDialog(String tag) {
        Fragment dialog = createDialogFragment(tag);
        replaceDialogFragment(tag, dialog);
    }

    protected void showDialogWithArgs(String tag, Bundle args) {
        Fragment dialog = createDialogFragmentWithArgs(tag, args);
        replaceDialogFragment(tag, dialog);
    }

    public void showLoginPrompt() {
        FastLoginDialogHelper.showFastLoginDialog(getSupportFragmentManager(), this);
    }

    public void showLoginPromptWithCode(int code) {
        FastLoginDialogHelper.showFastLoginDialogAt(getSupportFragmentManager(), this, code);
    }

    protected void showOverlayImage(String key, boolean refreshNeeded) {
        // A true preference means the overlay has not been dismissed yet. Only
        // RequestCodes.OVERLAY_IMAGE_KEY has images, so any other key adds nothing.
        if (UserSettings.getBooleanPref(this, key)) {
            if (RequestCodes.OVERLAY_IMAGE_KEY.equals(key)) {
                FontLanguage lang = LanguageUtils.helper.getLanguage();
                if (lang == FontLanguage.ZH) {
                    overlayImageIds = ZH_BACKGROUND_IDS;
                } else {
                    overlayImageIds = DEFAULT_BACKGROUND_IDS;
                }
            } else {
                overlayImageIds = null;
            }
            if (overlayImageIds != null) {
                overlayTag = key;
                overlayRefreshNeeded = refreshNeeded;

                overlayImage = new ImageView(this);
                overlayImage.setScaleType(ImageView.ScaleType.FIT_XY);
                overlayImage.setOnClickListener(overlayClickListener);
                // Index 0 marks the first image for the click listener.
                overlayImage.setTag(0);
                overlayImage.setImageResource(overlayImageIds[0]);
                // Added over the decor view at MATCH_PARENT in both directions, so it covers
                // the content and takes every tap.
                FrameLayout root = (FrameLayout) getWindow().getDecorView();
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                root.addView(overlayImage, params);
            }
        }
    }

    public void openPageForResult(int albumId, int episodeIndex, String spm) {
        RouteLauncher.launchAudio(this, albumId, episodeIndex, spm, 1000);
    }

    public void openPageWithExtras(int albumId, int displayIndex, int a, int b, String spm) {
        RouteLauncher.launchPlayer(this, albumId, displayIndex, a, b, spm);
    }

    /**
     * Without an access token only the login prompt opens. Otherwise payType 1 selects the VIP
     * URL, 2 the AV VIP URL and any other value the recharge URL, all with title R.string.g.
     */
    public void showPurchaseDialog(int payType, String id, String sourceSpm) {
        boolean hasAccessToken = UserSession.hasAccessToken();
        if (!hasAccessToken) {
            showLoginPrompt();
        } else {
            String waterUrl;
            int titleId = R.string.g;
            if (payType == 1) {
                waterUrl = ApiUrls.getBuyVipUrl();
            } else if (payType == 2) {
                waterUrl = ApiUrls.getBuyAvVipUrl();
            } else {
                waterUrl = ApiUrls.getRechargeRiceUrl();
            }
            PaymentNavigator.openPayment(this, waterUrl, titleId, payType, id, sourceSpm);
        }
    }

    public void openBookPage(int bookId, int initialChapter, String spm) {
        RouteLauncher.launchComicReader(this, bookId, initialChapter, spm, 1000);
    }

    public void openCartoonPage(int cartoonId, int initialIndex, String spm) {
        RouteLauncher.launchFictionReader(this, cartoonId, initialIndex, spm, -1);
    }

    /**
     * Counterpart of initHelper; does nothing if initHelper never ran.
     */
    protected void releaseHelper() {
        if (helper != null) {
            helper.unregister(this);
        }
    }

    protected void unregisterReceiverSafe(BroadcastReceiver receiver) {
        try {
            // unregisterReceiver throws IllegalArgumentException for a receiver that is not
            // registered; here that is logged rather than propagated.
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            Logger.errorMessage(LOG_TAG, "unregisterReceiverSafe: " + e.getMessage() + " receiver = " + receiver.toString());
        }
    }

    protected void onMobileDownloadAllowed() {}

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        Configuration legacy = withAppLocale(overrideConfiguration);
        super.applyOverrideConfiguration(legacy);
    }

    /**
     * Applies a configuration that holds only the app locale. It passes through the overridden
     * applyOverrideConfiguration, which leaves it unchanged because a locale is already set.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);

        Configuration configuration = new Configuration();
        Locale locale = LanguageUtils.helper.getLocale(this);
        configuration.setLocale(locale);

        applyOverrideConfiguration(configuration);
    }

    protected void onUsingMobileAllowed() {}

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is intercepted and consumed; all other key events go to
        // the default dispatch.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                closeWithAnimation();
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    /**
     * When a parent activity is declared and the task must be rebuilt, or this activity is the
     * task root, the parent stack is started instead. In that branch this method does not call
     * super.finish().
     */
    @Override
    public void finish() {
        Intent upIntent = NavUtils.getParentActivityIntent(this);
        if (upIntent != null) {
            if (NavUtils.shouldUpRecreateTask(this, upIntent) || isTaskRoot()) {
                TaskStackBuilder.create(this).addNextIntentWithParentStack(upIntent).startActivities();
            } else {
                super.finish();
            }
        } else {
            super.finish();
        }
    }

    /**
     * Opens the feedback page about a work's episode, where the app has it.
     */
    public void showFeedback(int detailId, int episodeId) {
        // The activity is named by a string, and resolveActivity skips the launch when no such
        // activity exists in the package.
        Intent intent = new Intent().setClassName(this, "com.sysato.comic.apps.FeedBackSubmitActivity");
        intent.putExtra("cartoon_id", detailId);
        intent.putExtra("episode_id", episodeId);
        if (intent.resolveActivity(getPackageManager()) != null) {
            startActivity(intent);
        }
    }

    /**
     * Clears the current push message, then finishes; overridePendingTransition must follow finish
     * for the exit animation to apply.
     */
    public void closeWithAnimation() {
        dismissInnerPush();
        finish();
        overridePendingTransition(com.bravovio.comic.base.res.R.anim.c, com.bravovio.comic.base.res.R.anim.i);
    }

    public int getContentLayoutId() {
        return 0;
    }

    /**
     * An empty URL falls back to a fixed link. The R.string.s template gets the user's nickname
     * when logged in and R.string.t otherwise, followed by "\r\n" and the URL.
     */
    protected String buildShareText(String chapterShareUrl) {
        if (TextUtils.isEmpty(chapterShareUrl)) {
            chapterShareUrl = "https://link.example/share";
        }
        return UserSession.hasAccessToken() ? getResources().getString(R.string.s,
                UserSession.getInstance().nickname) + "\r\n" + chapterShareUrl : getResources().getString(R.string.s,
                getResources().getString(R.string.t)) + "\r\n" + chapterShareUrl;
    }

    /**
     * Default slot used for loading and scheduling pushes; subclasses can override it to use a
     * different slot.
     */
    protected String getPushSlot() {
        return "all";
    }

    /**
     * Receives messages from WeakHandler, including 10000 after an overlay closes with refresh
     * requested.
     */
    protected void onHandlerMessage(Message msg) {}

    /**
     * Returns the permission state at call time. When it is missing, a request with code 1114 is
     * started whose outcome arrives in onRequestPermissionsResult, and false is still returned.
     */
    protected boolean checkStoragePermission() {
        String[] permissions = PermissionConstants.STORAGE_PERMISSIONS;
        boolean hasPermission = PermissionUtils.hasPermissions(this, permissions);
        if (!hasPermission) {
            PermissionUtils.requestPermissions(this,
                    getString(R.string.m),
                    1114, permissions);
        }
        return hasPermission;
    }

    /**
     * Removes the message currently on the banner from the message list, and only while push is
     * enabled and the layout is bound.
     */
    protected void dismissInnerPush() {
        if (pushEnabled && pushMessageLayout != null) {
            MessageItem item = PushMessageManager.getCurrentPushMessage(pushMessageLayout);
            if (item != null) {
                PushMessageManager.removeFromMessageList(item.id);
            }
        }
    }

    public String buildSoundFictionUrl(int albumId, boolean versionCheck) {
        return "truecolor.manga://soundFiction/" + albumId + "/" + versionCheck;
    }

    public String buildBookUrl(int bookId, boolean versionCheck) {
        return "truecolor.manga://book/" + bookId + "/" + versionCheck;
    }

    /**
     * Counts only the ' ' character, so tabs make the result false. An empty string gives true
     * because 0 equals 0, and null input throws NullPointerException.
     */
    protected boolean isAllSpaces(String input) {
        String space = " ";
        char spaceChar = space.charAt(0);
        int count = 0;
        for (char c : input.toCharArray()) {
            if (spaceChar == c) {
                count++;
            }
        }
        return count == input.length();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The third-party router sees each result before the default handling passes it on to
        // fragments.
        ThirdPartyRouter.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops queued messages so none are delivered to the activity after it is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Repeats the receiver's check on each resume, but here isCached is set after either
        // dialog.
        if (!ElapsedTimeTracker.isCached) {
            if (!AppConfig.networkAvailable) {
                onBeforeDialogShow();
                showDialog("no_network_dialog_tag");
                ElapsedTimeTracker.isCached = true;
            } else if (!AppConfig.usingMobileAllowed
                    && MobileNetSettings.isMobileNotifyEnabled(getApplicationContext())) {
                onBeforeDialogShow();
                showDialog("using_mobile_dialog_tag");
                ElapsedTimeTracker.isCached = true;
            }
        }
        // Records the page under the concrete subclass's simple name.
        PageTracker.getInstance(this).trackPage(getClass().getSimpleName());
    }

    @Override
    protected void onStart() {
        super.onStart();
        ReceiverUtils.registerReceiver(this, networkReceiver,
                "action_notify_network_change",
                "intent_action_download_error");
        // Loads push messages only when push is enabled and initPushLayout has already bound the
        // layout.
        if (pushEnabled && pushMessageLayout != null) {
            PushMessageManager.loadPushMessages(this, getPushSlot(), pushMessageLayout);
        }
        BrightnessController.applyAutoBrightness(getWindow());
    }

    @Override
    protected void onStop() {
        super.onStop();
        ReceiverUtils.unregisterReceiver(this, networkReceiver);
    }

    public String buildCartoonUrl(int cartoonId, boolean versionCheck) {
        return "truecolor.manga://cartoon/" + cartoonId + "/" + versionCheck;
    }

    public String buildUrlByType(int id, int type, boolean versionCheck) {
        String url = null;
        switch (type) {
            case 1:
                url = buildCartoonUrl(id, versionCheck);
                break;
            case 2:
                url = buildVideoUrl(id, versionCheck);
                break;
            case 3:
                url = buildBookUrl(id, versionCheck);
                break;
            case 4:
                url = buildSoundFictionUrl(id, versionCheck);
                break;
            default:
                break;
        }
        return url;
    }

    public String buildVideoUrl(int videoId, boolean versionCheck) {
        return "truecolor.manga://videos/" + videoId + "/" + versionCheck;
    }

    /**
     * First step of the chain showDialog uses: the view comes from createDialogView and is wrapped
     * by wrapViewAsFragment.
     */
    protected Fragment createDialogFragment(String tag) {
        return wrapViewAsFragment(createDialogView(tag));
    }

    protected Fragment createDialogFragmentWithArgs(String tag, Bundle args) {
        return wrapViewAsFragment(createDialogViewWithArgs(tag, args));
    }

    protected View createDialogView(String tag) {
        return createDialogViewWithArgs(tag, null);
    }

    /**
     * Subclasses extend this to add dialog tags. An unknown tag returns null, which leaves nothing
     * to show.
     */
    protected View createDialogViewWithArgs(String tag, Bundle args) {
        if ("no_network_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.h);
            view.setConfirmText(R.string.r);
            view.setConfirmClickListener(noNetworkConfirmListener);
            view.setCancelClickListener(noNetworkCancelListener);
            return view;
        } else if ("download_notify_mobile_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.l);
            view.setConfirmText(R.string.j);
            view.setConfirmClickListener(downloadConfirmListener);
            view.setCancelText(R.string.k);
            view.setCancelClickListener(downloadCancelListener);
            return view;
        } else if ("using_mobile_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.i);
            // The button labels are swapped relative to the download dialog, so in both dialogs
            // the R.string.j button allows mobile use and the R.string.k button only dismisses.
            view.setConfirmText(R.string.k);
            view.setCancelText(R.string.j);
            view.setConfirmClickListener(usingMobileDismissListener);
            view.setCancelClickListener(usingMobileAllowListener);
            return view;
        } else if ("permission_write_dont_ask_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.o);
            view.setConfirmText(R.string.r);
            view.setConfirmClickListener(permissionConfirmListener);
            view.setCancelClickListener(permissionCancelListener);
            return view;
        } else if ("permission_camera_dont_ask_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.n);
            view.setConfirmText(R.string.r);
            view.setConfirmClickListener(permissionConfirmListener);
            view.setCancelClickListener(permissionCancelListener);
            return view;
        } else if ("CARTOON_UNDERCARRIAGE_DIALOG_TAG".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            view.setMessage(R.string.b);
            view.setConfirmText(R.string.f);
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog("CARTOON_UNDERCARRIAGE_DIALOG_TAG");
                }
            });
            view.setCancelViewVisible(false);
            return view;
        }
        return null;
    }

    /**
     * Does nothing when no fragment holds the tag. Unlike replaceDialogFragment, it does not check
     * isFinishing.
     */
    public void dismissDialog(String tag) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment fragment = fm.findFragmentByTag(tag);
        if (fragment != null) {
            transaction.remove(fragment);
            transaction.commitAllowingStateLoss();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        // Every launch for a result clears the current push message first.
        dismissInnerPush();
        super.startActivityForResult(intent, requestCode);
    }

    /**
     * The start episode comes from history and defaults to 1 when there is none. Book types open
     * the comic reader and cartoon types the fiction reader, each with its own history query, and
     * audio uses the cached entry's episodeIndex. Video types launch the video deep link with the
     * check flag true, and any other type does nothing.
     */
    public void openByType(Context context, int type, int id, String spm) {
        if (AccessChecker.isBookType(type)) {
            ComicDetail history = HistoryDb.queryComicHistory(context, id);
            int chapterIndex = history == null ? 1 : history.lastNaturalEpisode;
            openBookPage(id, chapterIndex, spm);
        } else if (AccessChecker.isCartoonType(type)) {
            ComicDetail history = HistoryDb.queryBookHistory(context, id, -1);
            int chapterIndex = history == null ? 1 : history.lastNaturalEpisode;
            openCartoonPage(id, chapterIndex, spm);
        } else if (AccessChecker.isAudioType(type)) {
            AudioBookHistory history = HistoryDb.getCachedEntry(id);
            int chapterIndex = history == null ? 1 : history.episodeIndex;
            openPageForResult(id, chapterIndex, spm);
        } else if (AccessChecker.isVideoType(type)) {
            String videoUrl = buildVideoUrl(id, true);
            RouteLauncher.launchRoute(context, videoUrl, spm);
        }
    }

    /**
     * Uses the item's own lastNaturalEpisode with no history lookup; anything that is not a book,
     * cartoon or audio item is opened as a video.
     */
    public void openComicItem(ComicDetail book, String spm) {
        if (AccessChecker.isBookItem(book)) {
            openBookPage(book.id, book.lastNaturalEpisode, spm);
        } else if (AccessChecker.isCartoonItem(book)) {
            openCartoonPage(book.id, book.lastNaturalEpisode, spm);
        } else if (AccessChecker.isAudioItem(book)) {
            openPageForResult(book.id, book.lastNaturalEpisode, spm);
        } else {
            RouteLauncher.launchRoute(getApplicationContext(), buildVideoUrl(book.id, true), spm);
        }
    }

    protected void exitApp() {
        // The flag is cleared before the lookup, so it is reset even when no exit service is
        // registered.
        exitRequested = false;
        AppExitOperation operation = (AppExitOperation)
                RouterFacade.getService(AppExitOperation.class, "app_operation");
        // When no service is registered under "app_operation", nothing happens.
        if (operation != null) {
            operation.exit(this);
        }
    }

    /**
     * A null view gives a null fragment; confirm views are shown full width.
     */
    protected Fragment wrapViewAsFragment(View view) {
        if (view != null) {
            ViewDialogFragment frag = ViewDialogFragment.newInstance();
            frag.setContentView(view);
            if (view instanceof DialogMessageConfirmView) {
                frag.setFullWidth(true);
            }
            return frag;
        }
        return null;
    }

    // Holds the activity weakly so queued messages do not keep it alive.
    public static class WeakHandler extends Handler {

        /**
         * Raw WeakReference, so get() is cast back to the activity type in handleMessage.
         */
        private WeakReference activityRef;

        /**
         * The private constructor is reachable only from the enclosing activity, which creates one
         * instance per activity.
         */
        private WeakHandler(BaseDialogActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            BaseDialogActivity activity = null;
            if (activityRef != null) {
                activity = (BaseDialogActivity) activityRef.get();
            }
            // A message arriving after the activity has been collected is dropped.
            if (activity != null) {
                activity.onHandlerMessage(msg);
            }
        }
    }
}
