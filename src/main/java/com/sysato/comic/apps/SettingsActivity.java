/*
 * Runs the settings screen: rows for push and mobile-network switches, cache clearing, language,
 * account and email binding, three reminder toggles, about, agreement and feedback pages, plus a
 * brightness control. onCreate creates the alert view model before bindViews wires the listeners,
 * then starts a worker thread that measures the image cache and reports back through handler
 * message 1. Each reminder toggle sends all three reminder flags through SettingViewModel, and the
 * observers either store the confirmed flag in UserSession and UserPrefs or flip the switch back.
 * Logout, and logged-in language changes that cross between languages 1 or 2 and language 3, first
 * run clearUserData. clearUserData waits for both a favorites sync and a history sync, then
 * handler message 10 finishes the logout or message 11 applies the language and restarts the app.
 */
package com.sysato.comic.apps;

import permission.PermissionUtils;

import com.sysato.comic.page.lifecycle.PageObserver;

import app.activity.BaseToolbarActivity;

import extras.PageSource;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import api.ApiUrls;

import app.account2.UserSession;
import app.analytics.ShareTrackerHub;
import app.api.AppRouter;
import app.dormenix.DormeNixSync;
import app.dormenix.FavoriteManager;
import app.dormenix.FavoriteSyncTask;
import app.dormenix.HistoryDb;
import app.comic.util2.AppDataResetter;
import app.comic.util2.Logger;
import app.comic.util2.MangaMessageStore;
import app.comic.util2.SpmReporter;
import app.dialog.LanguageDialog;
import app.dialog4.CancelableDialogFragment;
import app.dialog4.LanguageChangeListener;
import app.download.DownloadPrefs;
import app.download3.StorageInfo;
import app.font.FontModePrefs;
import app.font.LanguageUtils;
import app.home.model.HomeCategoryResult;
import app.prefs.AppPrefs;
import app.push.PushMessageManager;
import app.settings.MobileNetSettings;
import app.user.UserPrefs;

import image.loader.CacheCleaner;
import image.loader.CachePaths;

import com.sysato.comic.mine.setting.SettingViewModel;
import com.sysato.comic.mine.setting.UserSettingResult;
import com.sysato.comic.mine.setting.UserSettingType;
import model.UserSettingState;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sysato.comic.layouts.items.SettingsItemView;
import com.sysato.comic.mine.R;
import com.bravovio.web.WebTasks;
import com.bravovio.webview.QxWebView;

import java.io.File;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public class SettingsActivity extends BaseToolbarActivity implements PermissionUtils.PermissionCallback, PageSource {
    private static final String TAG = Logger.getTag(SettingsActivity.class);


    /**
     * Row views are filled in by bindViews. Without an access token the account, phone-bind and
     * three reminder rows are hidden and get no listeners.
     */
    private SettingsItemView pushNotifyItem,  autoDownloadItem, cacheSizeItem, accountItem, phoneBindItem, aboutItem,userAgreementItem,feedbackItem,couponAlertItem,signinAlertItem,birthdayAlertItem;
    private SeekBar fontSizeSeekBar;
    private TextView fontSizeText, languageValueText;
    private View languageRow;
    private LinearLayout loggedInLayout;
    /**
     * Assigned in observeAlertState. The reminder listeners read it through getSettingViewModel
     * only when a switch changes, so it is null until observeAlertState runs.
     */
    private SettingViewModel alertViewModel;
    /**
     * setUserAlertSetting takes the coupon, sign-in and birthday flags together, so the two
     * unchanged flags come from UserSession. For example, checking this switch while signIn is 1
     * and birthdayAlert is 0 sends (1, 1, 0, SET_ALERT_COUPON). The action type tells the result
     * observer which flag to store on success or which switch to restore on failure.
     */
    private final CompoundButton.OnCheckedChangeListener couponAlertListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Logger.debug(TAG, "mAlertCouponView isChecked:"+isChecked);

            Bundle bundle = new Bundle();
            // Analytics payload: "opened" is 1 when the switch is turned on and 0 when it is
            // turned off.
            bundle.putInt("opened", isChecked ? 1 : 0);
            SpmReporter.reportClick("settings.couponalert.0", bundle);
            SettingViewModel alertViewModel = getSettingViewModel(SettingsActivity.this);
            alertViewModel.setUserAlertSetting(isChecked ? 1 : 0,
                    UserSession.getInstance().signIn,
                    UserSession.getInstance().birthdayAlert,
                    isChecked ? UserSettingType.SET_ALERT_COUPON : UserSettingType.CANCEL_ALERT_COUPON);
        }
    };
    /**
     * Works like the coupon listener. The coupon and birthday values read here are the last ones
     * the result observer stored, because UserSession fields change only after a successful
     * request.
     */
    private final CompoundButton.OnCheckedChangeListener signinAlertListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Bundle bundle = new Bundle();
            bundle.putInt("opened", isChecked ? 1 : 0);
            SpmReporter.reportClick("settings.signinalert.0", bundle);
            SettingViewModel alertViewModel = getSettingViewModel(SettingsActivity.this);
            alertViewModel.setUserAlertSetting(UserSession.getInstance().coupon,
                    isChecked ? 1 : 0,
                    UserSession.getInstance().birthdayAlert,
                    isChecked ? UserSettingType.SET_ALERT_SIGN_IN : UserSettingType.CANCEL_ALERT_SIGN_IN);
        }
    };
    /**
     * Works like the other two reminder listeners, with the birthday flag as the third argument.
     */
    private final CompoundButton.OnCheckedChangeListener birthdayAlertListener=new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            Bundle bundle = new Bundle();
            bundle.putInt("opened", isChecked ? 1 : 0);
            SpmReporter.reportClick("settings.birthdayalert.0", bundle);
            SettingViewModel alertViewModel = getSettingViewModel(SettingsActivity.this);
            alertViewModel.setUserAlertSetting(UserSession.getInstance().coupon,
                    UserSession.getInstance().signIn,
                    isChecked ? 1 : 0,
                    isChecked ? UserSettingType.SET_ALERT_BIRTHDAY : UserSettingType.CANCEL_ALERT_BIRTHDAY);


        }
    };
    //退出登录
    private View.OnClickListener logoutClickListener = new View.OnClickListener() {
        // Reports the click and the logout, then clears the synced favorites and history through
        // clearUserData. Only when both parts have finished does it post message 10, which
        // onHandlerMessage turns into wiping app data and closing the screen.
        @Override
        public void onClick(View v) {
            SpmReporter.reportClick("settings.logout.0", null);
            ShareTrackerHub.trackLogout(SettingsActivity.this, "normal", UserSession.getInstance().userId);
            startClearUserData(SettingsActivity.this, new BirthdayChoiceCallback() {
                @Override
                public void onFinish() {
                    handler.sendEmptyMessage(10);
                }
            });
        }

    };
    /**
     * Completion flags for the two sync jobs started by clearUserData. Each call resets them to
     * false, and whichever job finishes second sees the other flag set and fires the final
     * callback.
     */
    private boolean firstTaskDone = false;
    private boolean secondTaskDone = false;
    /**
     * Writes one switch value to both the mobile notify flag and the mobile warn flag. The row's
     * initial state is read back from isMobileWarnEnabled.
     */
    private CompoundButton.OnCheckedChangeListener pushCheckListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MobileNetSettings.setMobileNotifyEnabled(getApplicationContext(), isChecked);
            MobileNetSettings.setMobileWarnEnabled(SettingsActivity.this, isChecked);
        }
    };
    /**
     * Stores whether downloads are allowed over the mobile network. onMobileDownloadAllowed
     * re-reads the stored value into this row.
     */
    private CompoundButton.OnCheckedChangeListener autoDownloadListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            MobileNetSettings.setCanDownloadBy3g(SettingsActivity.this, isChecked);

        }
    };

    /**
     * TextUtils.isEmpty treats both a null and an empty token as logged out, which shows the login
     * prompt instead of opening account binding.
     */
    private View.OnClickListener accountClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (!TextUtils.isEmpty(UserSession.getInstance().accessToken)) {
                AppRouter.openBindAccount(SettingsActivity.this);
            } else {//未登录，弹出登录提醒
                showLoginPrompt();
            }
        }
    };

    /**
     * An activated email leads to the password-change page; otherwise the user is sent to email
     * authentication first.
     */
    private View.OnClickListener phoneBindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserSession.isEmailActivated()) {
                AppRouter.openPasswordChange(SettingsActivity.this);
            } else {
                AppRouter.openEmailAuth(SettingsActivity.this);
            }
        }
    };


    /**
     * Shows the shared loading dialog before the asynchronous clean starts. Only
     * clearCacheCallback dismisses it. The Fresco disk-cache clear runs alongside, and an
     * exception from it does not affect the dialog.
     */
    private final View.OnClickListener clearCacheClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDialog("show_loading");
            CacheCleaner.cleanCacheAsync(clearCacheCallback);
            try {
                Fresco.getImagePipeline().clearDiskCaches();
            } catch (Exception e) {
                // ignored
            }
        }
    };

    /**
     * The clean may report from a background thread, so the view updates go through runOnUiThread.
     * The row is set to "0KB" directly rather than measuring the folder again.
     */
    CacheCleaner.CleanCallback clearCacheCallback = new CacheCleaner.CleanCallback() {
        @Override
        public void onCleaned() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissDialog("show_loading");
                    cacheSizeItem.setContentText("0KB");
                    ToastUtils.showShort(getString(R.string.settings_cache_cleared));
                }
            });
        }
    };

    /**
     * The about row opens the clause URL in the in-app web view. The agreement row below opens the
     * privacy-policy URL.
     */
    private View.OnClickListener aboutClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppRouter.openWebView(SettingsActivity.this,ApiUrls.getClauseUrl());
        }
    };
    private View.OnClickListener userAgreementClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            AppRouter.openWebView(SettingsActivity.this,ApiUrls.getPrivacyPolicyUrl());
        }
    };
    private View.OnClickListener feedbackClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          AppRouter.openInformation(SettingsActivity.this);
        }
    };

    /**
     * Picking the language already saved (2 when none is saved) does nothing. Otherwise font modes
     * are migrated first. If the user is logged in and the switch crosses between languages 1/2
     * and 3, cloud data is cleared before the restart through message 11. Any other change
     * restarts at once.
     */
    private View.OnClickListener languageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LanguageDialog.factory.create(new LanguageChangeListener() {
                @Override
                public void onLanguageSelected(final int language) {
                    int currentLanguage = LanguageUtils.Companion.getSavedLanguage(SettingsActivity.this, 2);
                    if (language != currentLanguage) {
                        // Must run before applyLanguageAndRestart saves the new language, because
                        // applyLanguageSetting compares the target with the saved language to
                        // decide whether to stash or restore font modes.
                        saveLanguageChoice(SettingsActivity.this, language);
                        updateLanguageLabel();
                        if (shouldSyncLanguage(SettingsActivity.this, language)) {
                            startClearUserData(SettingsActivity.this, new BirthdayChoiceCallback() {
                                @Override
                                public void onFinish() {
                                    // The chosen language travels in arg1 so that onHandlerMessage
                                    // case 11 can pass it to applyLanguageAndRestart.
                                    Message msg = Message.obtain();
                                    msg.what = 11;
                                    msg.arg1 = language;

                                    handler.sendMessage(msg);
                                }
                            });
                        } else {
                            relaunchWithLanguage(SettingsActivity.this, SettingsActivity.this, language);
                            refreshLanguageLabel(SettingsActivity.this);
                        }
                    }
                }
            }).show(getSupportFragmentManager(), "setting_change_language");
        }

    };

    /**
     * Adds up file lengths recursively, following each subdirectory. A missing path gives 0, and a
     * null listFiles result adds nothing. Example: a folder holding a 100-byte file and a
     * subfolder with a 50-byte file gives 100 + 50 = 150.
     */
    private long getFolderSize(File file) {
        if (!file.exists()) {
            return 0;
        }
        long size = 0;
        File[] fileList = file.listFiles();
        if (null != fileList) {
            for (File f : fileList) {
                if (f.isDirectory()) {
                    size += getFolderSize(f);
                } else {
                    size += f.length();
                }

            }
        }
        return size;
    }

    /**
     * Written by CacheSizeTask on its worker thread and read by onHandlerMessage case 1, which is
     * posted only after the write.
     */
    private String cacheSizeText;
    /**
     * Started on a plain Thread from onCreate. It measures the folder returned by
     * CachePaths.getCacheDir, formats the byte count with StorageInfo.formatSize, and posts
     * message 1 so the row text is set in onHandlerMessage.
     */
    private class CacheSizeTask implements Runnable {

        @Override
        public void run() {
            try {
                File cache = new File(CachePaths.getCacheDir());
                long size = getFolderSize(cache);
                cacheSizeText = StorageInfo.formatSize(size, 2);
                handler.sendEmptyMessage(1);
            } catch (Exception e) {
            }
        }
    }

    /**
     * These static helpers forward to private members and fields of the given activity. The
     * anonymous listeners and observers above use them to reach the activity's state.
     */
    static void relaunchWithLanguage(SettingsActivity activity, Context context, int language) {
        activity.applyLanguageAndRestart(context, language);
    }

    static void saveLanguageChoice(SettingsActivity activity, int language) {
        activity.applyLanguageSetting(language);
    }

    static boolean shouldSyncLanguage(SettingsActivity activity, int language) {
        return activity.needsLanguageConfirm(language);
    }

    static void refreshLanguageLabel(SettingsActivity activity) {
        activity.updateLanguageLabel();
    }

    static void startClearUserData(SettingsActivity activity, BirthdayChoiceCallback cb) {
        activity.clearUserData(cb);
    }

    static CompoundButton.OnCheckedChangeListener getBirthdayAlertListener(SettingsActivity activity) {
        return activity.birthdayAlertListener;
    }

    static SettingsItemView getBirthdayAlertItem(SettingsActivity activity) {
        return activity.birthdayAlertItem;
    }

    static CompoundButton.OnCheckedChangeListener getCouponAlertListener(SettingsActivity activity) {
        return activity.couponAlertListener;
    }

    static SettingsItemView getCouponAlertItem(SettingsActivity activity) {
        return activity.couponAlertItem;
    }

    static SettingsItemView getSigninAlertItem(SettingsActivity activity) {
        return activity.signinAlertItem;
    }

    static CompoundButton.OnCheckedChangeListener getSigninAlertListener(SettingsActivity activity) {
        return activity.signinAlertListener;
    }

    static boolean isFirstTaskDone(SettingsActivity activity) {
        return activity.firstTaskDone;
    }

    static boolean isSecondTaskDone(SettingsActivity activity) {
        return activity.secondTaskDone;
    }

    /**
     * Returns null if called before observeAlertState has run.
     */
    static SettingViewModel getSettingViewModel(SettingsActivity activity) {
        return activity.alertViewModel;
    }

    static void setFirstTaskDone(SettingsActivity activity, boolean value) {
        activity.firstTaskDone = value;
    }

    static void setSecondTaskDone(SettingsActivity activity, boolean value) {
        activity.secondTaskDone = value;
    }

    /**
     * Saves the language, swaps the message store, then clears cookies, reading history, local
     * favorites, push messages and the stored home-category data. The restart to the welcome
     * screen comes last, after all the clearing has been issued. It is reached directly for
     * non-syncing changes, or via message 11 after clearUserData.
     */
    private void applyLanguageAndRestart(Context context, int language) {
        LanguageUtils.Companion.saveLanguageChoice(context, language);
        MangaMessageStore.swapMessages();
        //清理缓存
        QxWebView.clearCookies();
        HistoryDb.clearHistory();
        FavoriteManager.deleteAllFavorites();
        PushMessageManager.clearAllPushMessages(this);
        initWebCache();
        //重新启动app
        AppRouter.restartToWelcome(context);
    }

    /**
     * Moves font modes between the language groups. Example: going from 2 to 3 saves the current
     * book and comic modes as the "last" ones, then sets book mode 2 and comic mode "en_us". Going
     * from 3 back to 1 restores those saved modes. Going from 1 to 2, or from 3 to 3, changes
     * nothing.
     */
    private void applyLanguageSetting(int language) {
        int currentLanguage = LanguageUtils.Companion.getSavedLanguage(this, 2);
        // Switching to language 3 keeps the current font modes for a later switch back to 1 or 2
        if (language == 1 || language == 2) {
            if (currentLanguage == 3) {
                FontModePrefs.setFontMode(FontModePrefs.getLastBookFontMode());
                FontModePrefs.setComicFontMode(FontModePrefs.getLastComicFontMode());
            }
        } else if (language == 3) {
            if (currentLanguage == 1 || currentLanguage == 2) {
                FontModePrefs.setLastBookFontMode(FontModePrefs.getFontMode());
                FontModePrefs.setLastComicFontMode(FontModePrefs.getComicFontMode());
                FontModePrefs.setFontMode(2);
                FontModePrefs.setComicFontMode("en_us");
            }
        }
    }

    /**
     * Logged-out users never need the sync step. Example: current 2, target 3 gives true; current
     * 1, target 2 gives false; current 3, target 1 gives true. Any target other than 1, 2 or 3
     * gives false.
     */
    private boolean needsLanguageConfirm(int targetLanguage) {
        if (!UserSession.hasAccessToken()) {
            return false;
        }
        int currentLanguage = LanguageUtils.Companion.getSavedLanguage(this, 2);
        if (targetLanguage == 1 || targetLanguage == 2) {
            return currentLanguage != 1 && currentLanguage != 2;
        }
        return targetLanguage == 3 && currentLanguage != 3;
    }

    /**
     * Also re-attaches the language click listener on every call. A saved value other than 1, 2 or
     * 3 leaves the label text as it was.
     */
    private void updateLanguageLabel() {
        int language = LanguageUtils.Companion.getSavedLanguage(this, 2);
        languageRow.setOnClickListener(languageClickListener);
        if (language == 2) {
            languageValueText.setText(R.string.settings_language_zh_cn);
        } else if (language == 1) {
            languageValueText.setText(R.string.settings_language_zh_hk);
        } else if (language == 3) {
            languageValueText.setText(R.string.settings_language_en);
        }
    }

    /**
     * Must run after setContentView, since every row is found by id in the inflated layout.
     */
    private void bindViews() {
        pushNotifyItem = (SettingsItemView) findViewById(R.id.settings_push_notify);
        autoDownloadItem = (SettingsItemView) findViewById(R.id.settings_auto_download);
        cacheSizeItem = (SettingsItemView) findViewById(R.id.settings_clear_cache);
        accountItem = (SettingsItemView) findViewById(R.id.settings_account);
        phoneBindItem = (SettingsItemView) findViewById(R.id.settings_phone_bind);
        aboutItem = (SettingsItemView) findViewById(R.id.settings_about);
        userAgreementItem=(SettingsItemView)findViewById(R.id.settings_user_agreement);
        feedbackItem=(SettingsItemView)findViewById(R.id.settings_feedback);
        // These ids point at the brightness seek bar and the follow-system toggle.
        // applySystemBarStyle keeps both in step with the stored brightness settings.
        fontSizeSeekBar = (SeekBar) findViewById(com.sysato.comic.base.ui.R.id.brightness_seek_bar);
        fontSizeText = (TextView) findViewById(com.sysato.comic.base.ui.R.id.brightness_follow_system);
        findViewById(R.id.settings_container).setBackground(new ColorDrawable(getResources().getColor(com.bravovio.comic.base.res.R.color.page_background)));
        //退出登录按钮
        loggedInLayout = (LinearLayout) findViewById(R.id.settings_logout);
        // The logout row is shown and clickable only when a session token exists.
        if (UserSession.hasAccessToken()) {
            loggedInLayout.setVisibility(View.VISIBLE);
            loggedInLayout.setOnClickListener(logoutClickListener);
        } else {
            loggedInLayout.setVisibility(View.GONE);
        }

        pushNotifyItem.setNameText(R.string.settings_push_notify);
        pushNotifyItem.showCheckBox();
        pushNotifyItem.refreshLayout();

        pushNotifyItem.setCheckListener(pushCheckListener);
        // The initial check state comes from the stored preference, so the row shows the saved
        // value on each open.
        pushNotifyItem.setChecked(MobileNetSettings.isMobileWarnEnabled(this));

        cacheSizeItem.setNameText(R.string.settings_clear_cache);
        cacheSizeItem.showArrow();
        cacheSizeItem.refreshLayout();
        cacheSizeItem.setOnClickListener(clearCacheClickListener);

        languageRow = findViewById(R.id.settings_language);
        languageValueText = (TextView) findViewById(R.id.settings_language_value);
        updateLanguageLabel();

        autoDownloadItem.setNameText(R.string.settings_auto_download);
        autoDownloadItem.refreshLayout();
        autoDownloadItem.showCheckBox();
        autoDownloadItem.setCheckListener(autoDownloadListener);
        autoDownloadItem.setChecked(DownloadPrefs.canDownloadBy3g(this));

        // Logged-out users get neither row, so the account and phone-bind listeners can only fire
        // with a session present.
        if (!UserSession.hasAccessToken()) {
            phoneBindItem.setVisibility(View.GONE);
            accountItem.setVisibility(View.GONE);
        } else {
            phoneBindItem.setNameText(com.bravovio.comic.base.fastlogin.R.string.bind_phone);
            phoneBindItem.refreshLayout();
            phoneBindItem.showCheckBox();
            phoneBindItem.showArrow();
            phoneBindItem.setOnClickListener(phoneBindClickListener);

            accountItem.setNameText(R.string.settings_account);
            accountItem.refreshLayout();
            accountItem.showCheckBox();
            accountItem.showArrow();
            accountItem.setOnClickListener(accountClickListener);
        }


        aboutItem.setNameText(com.bravovio.comic.base.res.R.string.about);
        aboutItem.showArrow();
        aboutItem.refreshLayout();
        aboutItem.setOnClickListener(aboutClickListener);

        userAgreementItem.setNameText(com.bravovio.comic.base.res.R.string.user_agreement);
        userAgreementItem.showArrow();
        userAgreementItem.refreshLayout();
        userAgreementItem.setOnClickListener(userAgreementClickListener);

        feedbackItem.setNameText(R.string.settings_feedback);
        feedbackItem.showArrow();
        feedbackItem.refreshLayout();
        feedbackItem.setOnClickListener(feedbackClickListener);

        // Applies the stored follow-system flag and brightness, which also sets the toggle's
        // selected state and the seek bar position.
        applySystemBarStyle(AppPrefs.isFollowSystem(this), AppPrefs.getApplicationBrightness(this));
        fontSizeSeekBar.setOnSeekBarChangeListener(seekBarListener);
        fontSizeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the opposite of the toggle's current selected state, and
                // applySystemBarStyle stores that back as selected. Each click therefore flips
                // follow-system.
                applySystemBarStyle(!v.isSelected(), AppPrefs.getApplicationBrightness(SettingsActivity.this));
            }
        });

        couponAlertItem=(SettingsItemView)findViewById(R.id.settings_coupon_alert);
        signinAlertItem=(SettingsItemView)findViewById(R.id.settings_signin_alert);
        birthdayAlertItem=(SettingsItemView)findViewById(R.id.settings_birthday_alert);
        if(!UserSession.hasAccessToken()){
            couponAlertItem.setVisibility(View.GONE);
            signinAlertItem.setVisibility(View.GONE);
            birthdayAlertItem.setVisibility(View.GONE);
        }else {
            couponAlertItem.setVisibility(View.VISIBLE);
            signinAlertItem.setVisibility(View.VISIBLE);
            birthdayAlertItem.setVisibility(View.VISIBLE);
            couponAlertItem.setNameText(R.string.settings_coupon_alert);
            couponAlertItem.refreshLayout();
            couponAlertItem.showCheckBox();
            // Each row's check state is set before its listener is attached, so loading the stored
            // value does not send a request. The failure branch in observeAlertState detaches the
            // listener around setChecked for the same reason.
            couponAlertItem.setChecked(UserSession.getInstance().coupon == 1);
            couponAlertItem.setCheckListener(couponAlertListener );

            signinAlertItem.setNameText(R.string.settings_signin_alert);
            signinAlertItem.refreshLayout();
            signinAlertItem.showCheckBox();
            signinAlertItem.setChecked(UserSession.getInstance().signIn == 1);
            signinAlertItem.setCheckListener(signinAlertListener );

            birthdayAlertItem.setNameText(R.string.settings_birthday_alert);
            birthdayAlertItem.refreshLayout();
            birthdayAlertItem.showCheckBox();
            birthdayAlertItem.setChecked(UserSession.getInstance().birthdayAlert == 1);
            birthdayAlertItem.setCheckListener(birthdayAlertListener );
        }
    }

    private void observeAlertState() {
        // The ViewModelProvider ties the view model to this activity, and both observers stop with
        // the activity's lifecycle.
        alertViewModel = new ViewModelProvider(this).get(SettingViewModel.class);
        // Uses the same "show_loading" dialog tag as cache clearing and clearUserData, so these
        // flows share one non-cancelable dialog.
        alertViewModel.getLoading().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleLoading((Boolean) o);
            }

            public void handleLoading(Boolean isLoading) {
                if (isLoading) {
                    showDialog("show_loading");
                } else {
                    dismissDialog("show_loading");
                }
            }
        });
        alertViewModel.getSettingResult().observe(this, new Observer() {
                    @Override
                    public void onChanged(Object o) {
                        handleResult((UserSettingState) o);
                    }

                    public void handleResult(UserSettingState result) {
                        // On success the assignment expression sets the UserSession field and
                        // passes the same value to UserPrefs. Memory and storage therefore agree,
                        // and later toggles send the confirmed flags.
                        if (result.getStatus() == UserSettingResult.SUCCESS) {
                            switch (result.getAction()) {
                                case SET_ALERT_COUPON:
                                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.alert_set_success));
                                    UserPrefs.setUserAlertCoupon(SettingsActivity.this, UserSession.getInstance().coupon = 1);
                                    break;
                                case CANCEL_ALERT_COUPON:
                                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.alert_cancel_success));
                                    UserPrefs.setUserAlertCoupon(SettingsActivity.this, UserSession.getInstance().coupon = 0);
                                    break;
                                case SET_ALERT_SIGN_IN:
                                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.alert_set_success));
                                    UserPrefs.setUserAlertSignIn(SettingsActivity.this, UserSession.getInstance().signIn = 1);
                                    break;
                                case CANCEL_ALERT_SIGN_IN:
                                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.alert_cancel_success));
                                    UserPrefs.setUserAlertSignIn(SettingsActivity.this, UserSession.getInstance().signIn = 0);
                                    break;
                                case SET_ALERT_BIRTHDAY:
                                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.alert_set_success));
                                    UserPrefs.setUserAlertBirthday(SettingsActivity.this, UserSession.getInstance().birthdayAlert = 1);
                                    break;
                                case CANCEL_ALERT_BIRTHDAY:
                                    ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.alert_cancel_success));
                                    UserPrefs.setUserAlertBirthday(SettingsActivity.this, UserSession.getInstance().birthdayAlert = 0);
                                    break;
                            }
                        } else {
                            // On failure the switch goes back to its state before the click. A
                            // failed SET restores unchecked and a failed CANCEL restores checked.
                            // The listener is detached so that the restore does not send another
                            // request.
                            ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.request_failed));
                            switch (result.getAction()) {
                                case SET_ALERT_COUPON:
                                    getCouponAlertItem(SettingsActivity.this).setCheckListener(null);
                                    getCouponAlertItem(SettingsActivity.this).setChecked(false);
                                    getCouponAlertItem(SettingsActivity.this).setCheckListener(getCouponAlertListener(SettingsActivity.this));
                                    break;
                                case CANCEL_ALERT_COUPON:
                                    getCouponAlertItem(SettingsActivity.this).setCheckListener(null);
                                    getCouponAlertItem(SettingsActivity.this).setChecked(true);
                                    getCouponAlertItem(SettingsActivity.this).setCheckListener(getCouponAlertListener(SettingsActivity.this));
                                    break;
                                case SET_ALERT_SIGN_IN:
                                    getSigninAlertItem(SettingsActivity.this).setCheckListener(null);
                                    getSigninAlertItem(SettingsActivity.this).setChecked(false);
                                    getSigninAlertItem(SettingsActivity.this).setCheckListener(getSigninAlertListener(SettingsActivity.this));
                                    break;
                                case CANCEL_ALERT_SIGN_IN:
                                    getSigninAlertItem(SettingsActivity.this).setCheckListener(null);
                                    getSigninAlertItem(SettingsActivity.this).setChecked(true);
                                    getSigninAlertItem(SettingsActivity.this).setCheckListener(getSigninAlertListener(SettingsActivity.this));
                                    break;
                                case SET_ALERT_BIRTHDAY:
                                    getBirthdayAlertItem(SettingsActivity.this).setCheckListener(null);
                                    getBirthdayAlertItem(SettingsActivity.this).setChecked(false);
                                    getBirthdayAlertItem(SettingsActivity.this).setCheckListener(getBirthdayAlertListener(SettingsActivity.this));
                                    break;
                                case CANCEL_ALERT_BIRTHDAY:
                                    getBirthdayAlertItem(SettingsActivity.this).setCheckListener(null);
                                    getBirthdayAlertItem(SettingsActivity.this).setChecked(true);
                                    getBirthdayAlertItem(SettingsActivity.this).setCheckListener(getBirthdayAlertListener(SettingsActivity.this));
                                    break;
                            }
                        }
                    }
                }
        );
    }

    /**
     * Runs two independent cloud syncs, one for favorites and one for history. After each
     * finishes, its local data and sync state are cleared and its flag is set. Whichever finishes
     * second dismisses the loading dialog and calls finalCallback once. The flags are reset first
     * so a previous run does not count as done.
     */
    private void clearUserData(final BirthdayChoiceCallback finalCallback) {
        firstTaskDone = false;
        secondTaskDone = false;
        showDialog("show_loading");
        // 清除云收藏主逻辑
        FavoriteSyncTask.INSTANCE.requestSync(new Function0<Unit>() {
            @Override
            public Unit invoke() {
                FavoriteManager.deleteAllFavorites();
                FavoriteSyncTask.INSTANCE.resetSyncState();
                setFirstTaskDone(SettingsActivity.this, true);
                if (isSecondTaskDone(SettingsActivity.this)) {
                    dismissDialog("show_loading");
                    finalCallback.onFinish();
                }

                return null;
            }
        }, true);
        //清除云历史主逻辑
        DormeNixSync.startSyncWithListener(new DormeNixSync.SyncFinishListener() {
            @Override
            public void onFinish() {
                HistoryDb.clearHistory();
                DormeNixSync.clearSyncTag();
                setSecondTaskDone(SettingsActivity.this, true);
                if (isFirstTaskDone(SettingsActivity.this)) {
                    dismissDialog("show_loading");
                    finalCallback.onFinish();
                }
            }
        });

    }

    /**
     * Completion callback for clearUserData. It is invoked once both syncs have finished.
     */
    private interface BirthdayChoiceCallback {
        void onFinish();
    }

    /**
     * The "show_loading" tag builds a dialog with cancelable set to false, so it stays until code
     * dismisses it. Every other tag is handled by the base class.
     */
    @Override
    protected Fragment createDialogFragment(String content) {
        if ("show_loading".equals(content)) {
            DialogFragment dialog = new CancelableDialogFragment();
            dialog.setCancelable(false);
            return dialog;
        }
        return super.createDialogFragment(content);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Request 1111 starts the same asynchronous clean as the cache row click, ending in
        // clearCacheCallback, but without the Fresco disk-cache clear.
        switch (requestCode) {
            case 1111:
                showDialog("show_loading");
                CacheCleaner.cleanCacheAsync(clearCacheCallback);
                break;
        }
    }

    @Override
    protected void onMobileDownloadAllowed() {
        // Re-reads the stored mobile-download flag after the base class handles the approval, so
        // the switch matches what was saved.
        super.onMobileDownloadAllowed();
        autoDownloadItem.setChecked(DownloadPrefs.canDownloadBy3g(this));
    }

    @Override
    protected void onUsingMobileAllowed() {
        // Re-reads the mobile warn flag for the push row after the base class handles the
        // approval.
        super.onUsingMobileAllowed();
        pushNotifyItem.setChecked(MobileNetSettings.isMobileWarnEnabled(this));
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        switch (requestCode) {
            case 1111:
                // The extra dialog is shown only for a permanent denial. A plain denial ends
                // without any dialog.
                if (PermissionUtils.hasPermanentlyDenied(this, perms)) {
                    showDialog("permission_write_dont_ask_dialog_tag");
                }
                break;
        }
    }

    /**
     * Clears the stored HomeCategoryResult data so the home categories are fetched again after a
     * language change.
     */
    public void initWebCache() {
        WebTasks.clearStored(HomeCategoryResult.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For this request and result code pair the screen closes with its animation. The result
        // is still passed to super either way.
        if (requestCode == 1000 && resultCode == 1002) {
            closeWithAnimation();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(com.sysato.comic.base.ui.R.string.settings_title);
        setContentView(R.layout.activity_settings);
        // The alert view model must exist before bindViews attaches the alert listeners, because
        // those listeners fetch it through getSettingViewModel.
        observeAlertState();
        bindViews();
        // Measures the cache off the main thread; the row label is filled in when message 1
        // arrives.
        new Thread(new CacheSizeTask()).start();
        getLifecycle().addObserver(new PageObserver(this, "28"));
    }

    @Override
    public String getSpmId() {
        // Analytics page id built from the settings segment.
        return SpmReporter.buildMainSpm("settings.0.0");
    }

    @Override
    protected void onHandlerMessage(Message msg) {
        // 1 shows the measured cache size. 10 finishes a logout after clearUserData. 11 applies
        // the language held in arg1 after clearUserData.
        switch (msg.what) {
            case 1:
                cacheSizeItem.setContentText(cacheSizeText);
                break;
            case 10:
                dismissDialog("show_loading");
                // The loading dialog is dismissed first, then app data is cleared, a success toast
                // is shown and the screen closes.
                AppDataResetter.INSTANCE.clearAppData(this);
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.logout_success));
                finish();
                break;
            case 11:
                int language = msg.arg1;
                // The restart is requested here, and the label is refreshed after it from the
                // newly saved language.
                applyLanguageAndRestart(this, language);
                updateLanguageLabel();
                break;
        }
    }

    @Override
    protected void applySystemBarStyle(boolean darkMode, int brightness) {
        // After the base class applies the style, the follow-system toggle and the seek bar are
        // set to the given values so the controls match the stored state.
        super.applySystemBarStyle(darkMode, brightness);
        fontSizeText.setSelected(darkMode);
        fontSizeSeekBar.setProgress(brightness);
    }

    @Override
    public Bundle getExtras() {
        // A new empty Bundle on each call, so this page passes no extra parameters.
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }
}
