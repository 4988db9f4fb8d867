/*
 * Runs the home screen: a tab strip and pager of comic categories loaded through HomeViewModel,
 * under a title bar with a profile button, a gender toggle and a points badge. onCreate sets the
 * layout, registers the broadcast receivers and EventBus, then starts a chain of startup requests:
 * forced and optional update checks, system messages, new-user status, URL and API configuration,
 * a session refresh and the install referrer. Many of their answers go through mResponseCallback
 * into onRequestResult, which tells them apart by result type. Static flags make several of these
 * checks run once per process rather than once per activity, and sHomeCategoryId carries the
 * selected tab from onPause to the next instance. Dialogs named by a tag string are built in the
 * createDialogFragmentWithBundle and buildDialogView overrides.
 */
package com.sysato.comic.apps;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sysato.comic.R;
import com.sysato.comic.db.SystemMessageProvider;
import com.sysato.comic.home.home.model.HomeCategoryItem;
import com.sysato.comic.home.home.model.HomeNormalDialog;
import com.sysato.comic.home.home.model.HomeNormalDialogResult;
import com.sysato.comic.home.homerecommend.HomeRecommendFragment2;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.layouts.trend.NewMainDockBar;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.FavoriteUpdateItemV2;
import com.sysato.comic.configure.models.ApiConfiguration;
import com.bravovio.point.TaskCallback;
import com.bravovio.point.TaskHelper;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import api.RequestCodes;
import api.reading.ReadingApi;
import app.account.AccountApi;
import app.account.AccountInfoApi;
import app.account2.ProfileResponse;
import app.account2.UserSession;
import app.analytics.ShareTrackerHub;
import app.auth.AppConfig;
import app.comic.util2.AccountLogoutHelper;
import app.comic.util2.ApkUpdater;
import app.comic.util2.Logger;
import app.comic.util2.MangaMessageStore;
import app.comic.util2.ReceiverUtils;
import app.comic.util2.SpmReporter;
import app.config3.UrlConfig;
import app.dialog4.FavoriteUpdateBottomSheet;
import app.dialog4.ViewDialogFragment;
import app.dock.DockBarItem;
import app.dormenix.FavoriteSyncTask;
import app.dormenix.GetFavoriteIdsTask;
import app.download3.DownloadStore;
import app.font.FontLanguage;
import app.font.LanguageUtils;
import app.home.HomeAnnouncements;
import app.home.model.CheckStatusResult;
import app.home.model.ConfigResult;
import app.home.model.ListResult;
import app.home.model.NoticeListResult;
import app.home.model.VersionResult;
import app.router.RouterFacade;
import app.session.UserApi;
import app.settings.UserSettings;
import app.user.UserPrefs;
import app.version.VersionChecker;
import dayupdate2.DayUpdateGridFragment;
import favorite.ComicUrls;
import home.HomeViewModel;
import image.loader.ImageTaskManager;
import mode.AppMode;

/**
 * Uses the base activity's handler, dialog helpers (showDialogWithBundle, dismissDialog), openUri
 * and dock setup; the home-specific parts are the category pager, the startup requests and the
 * tag-named dialogs.
 */
public class HomeActivity extends BaseActivity {

    private static final String TAG = Logger.getTag(HomeActivity.class);


    /**
     * Category id of the tab last selected in any HomeActivity. onPause writes it and
     * getDefaultTabPosition reads it, so a new instance reopens that tab. The starting value -1
     * matches no tab unless a category has that id, so the first launch gets the language default.
     */
    public static int sHomeCategoryId = -1;
    /**
     * Set once getLatestFavorites has run. Until then checkFavoriteUpdates asks for favorite ids;
     * after that it only refreshes favorite status. Being static, it keeps its value for the whole
     * process.
     */
    public static boolean hasCheckedUpdateFavorites = false;
    /**
     * Limits checkUserProfile to one session refresh per process.
     */
    private static boolean sHasCheckedUserProfile = false;
    /**
     * Cleared by the first refreshFavoriteStatus call, so that method requests a favorite sync at
     * most once per process.
     */
    private static boolean sFavoriteStatusEnabled = true;
    /**
     * Stays true until an ApiConfiguration answer arrives, so an answer of any other kind lets the
     * next HomeActivity created ask again.
     */
    private static boolean sApiConfigurationEnabled = true;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mMineView;
    private TextView mMissionHintView;
    private ImageView mGenderView;
    private LoadingView mLoadingView;
    private LinearLayout mErrorView;




    /**
     * The same list the pager adapter holds. onPageSelected and getDefaultTabPosition index into
     * it by pager position.
     */
    private List<HomeCategoryItem> mCategoryResult;
    private HomeViewModel mViewModel;
    private CategoryPagerAdapter mPagerAdapter;
    /**
     * Id of the selected category. The exposure runnable reports it, and onPause saves it to
     * sHomeCategoryId.
     */
    private int mCurrentCategoryId = -1;
    /**
     * Per instance, so each new HomeActivity checks once for a forced update. The flag is cleared
     * when that answer arrives.
     */
    private boolean mNeedCheckForceUpdate = true;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // A selection can fire before the categories arrive. Without this guard, get would
            // throw.
            if (mCategoryResult == null) {
                return;
            }
            // Pager positions index the same categories list handed to the adapter, so both must
            // come from the same result.
            HomeCategoryItem categoryItem = mCategoryResult.get(position);
            Logger.debug(TAG, "onPageSelected: position = " + position + " | categoryItem = " + categoryItem.toString());

            mCurrentCategoryId = categoryItem.getId();
            // Removing before reposting debounces the exposure report. If the user selects tabs 1,
            // 2 and 3 within one second, only one report is sent, 2 seconds later, for tab 3.
            handler.removeCallbacks(mUploadPageShowRunnable);
            handler.postDelayed(mUploadPageShowRunnable, 2000);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A retry shows the loading view again and asks the view model for the categories once
            // more.
            loadCachedCategory();
        }
    };

    private View.OnClickListener mMineClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The old home's "Me" page (openMinePage): the old dock's tab 4, PersonActivity, with the wallet.
            startActivity(new Intent(HomeActivity.this, PersonActivity.class));
            ShareTrackerHub.trackMyCenter(HomeActivity.this, "mine");
        }
    };

    private View.OnClickListener mUpdateCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialog("update_apk_dialog_tag");
        }
    };

    private View.OnClickListener mUpdateConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the update bundle that buildDialogView passed to setConfirmTag. When that
            // bundle was null the tag is null too, and the click does nothing.
            Object obj = v.getTag();
            if (obj != null) {
                Bundle bundle = (Bundle) obj;
                String updateUrl = bundle.getString("apk_update_url", null);
                String message = bundle.getString("dialog_message", null);
                // The app name is passed as the title, and the update notes as the message, for
                // the market or download step.
                ApkUpdater.openMarketOrDownload(getApplicationContext(), updateUrl, getString(R.string.manga_app_name), message);
            }
        }

    };

    private Runnable mUploadPageShowRunnable = new Runnable() {

        @Override
        public void run() {
            Logger.debug("PAGE_SHOW_UPLOAD", "run: UploadPageShow :" + mCurrentCategoryId);
            // The report runs 2 seconds after it is posted, so the activity may already be
            // closing. In that case nothing is sent.
            if (!isFinishing()) {
                final Bundle props = new Bundle();
                // Only the category id goes into the exposure properties.
                props.putInt("category_id", mCurrentCategoryId);
                SpmReporter.reportExposure("home.tab.0", props);
            }
        }
    };

    /** Hands the download and favorite-sync broadcasts to onBroadcastReceived. */
    private final BroadcastReceiver mUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onBroadcastReceived(context, intent);
        }
    };

    /** Hands each answer of this page's requests to onRequestResult. */
    private final ResponseCallback mResponseCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            onRequestResult(response);
        }
    };

    /**
     * Download changes refresh the bookcase mark, and the end of a favorite sync reruns the
     * favorite update check. Any other action is ignored. The method is protected, so subclasses
     * can extend the handling.
     */
    protected void onBroadcastReceived(Context context, Intent intent) {
        final String action = intent.getAction();
        if ("download_update_comic_broadcast".equals(action)
                || "download_delete_comic_broadcast".equals(action)) {
            refreshDownloadStatus();
        } else if ("broadcast_action_favorite_sync_finish".equals(action)) {
            checkFavoriteUpdates();
        }
    }

    private void registerReceivers() {
        // The download actions and the favorite-sync action are registered differently, so
        // unregisterReceivers has to undo both registrations. onDestroy calls it.
        ReceiverUtils.registerReceiver(this, mUpdateReceiver,
                "download_update_comic_broadcast", "download_delete_comic_broadcast");
        LocalBroadcastManager.getInstance(this).registerReceiver(mUpdateReceiver,
                new android.content.IntentFilter("broadcast_action_favorite_sync_finish"));
    }

    private void unregisterReceivers() {
        ReceiverUtils.unregisterReceiver(this, mUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mUpdateReceiver);
    }

    /** The bookcase item of the dock shows a mark while a download runs. */
    private void refreshDownloadStatus() {
        final NewMainDockBar dockBar = findViewById(R.id.dock_bar);
        // 1 shows the mark and 0 clears it, following whether any download is still running.
        dockBar.setItemNotice(DockBarItem.DOCK_BAR_ITEM_BOOK_CASE, DownloadStore.hasActiveDownload() ? 1 : 0);
    }

    /** Each answer is told apart by the kind of its result. */
    protected void onRequestResult(WebResponse response) {
        // A pushed home dialog is matched to its stored history by sub id. Example: a dialog
        // allowed 3 shows, whose history has showCount 2 from an earlier day, passes both checks
        // and is stored with count 3 and today's day, then shown. On the next request 3 ≥ 3
        // returns early. A dialog with no history starts from 0 and is stored with count 1.
        if (response.result instanceof HomeNormalDialogResult) {
            final HomeNormalDialogResult homeDialogResult = (HomeNormalDialogResult) response.result;
            if (homeDialogResult.isSuccess()) {
                final HomeNormalDialog dialogResult = homeDialogResult.getData();
                if (dialogResult != null) {
                    int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                    ArrayList<HomeNormalDialog> dialogs = HomeAnnouncements.INSTANCE.loadAnnouncements(HomeActivity.this);
                    int showCount = 0;
                    // Skip the dialog once it reached its show limit or was already shown today
                    if (dialogs != null && dialogs.size() > 0) {
                        for (HomeNormalDialog history : dialogs) {
                            if (history.getSub_id() == dialogResult.getSub_id()) {
                                if (history.getShowCount() >= dialogResult.getCount()) {
                                    return;
                                }

                                // checkInterval decides whether the once-a-day rule applies. today
                                // is the day number within the year, so it is compared with the
                                // day stored at the last show.
                                if (history.checkInterval() && today == history.getDay()) {
                                    return;
                                }

                                showCount = history.getShowCount();
                                break;
                            }
                        }
                    }

                    // end_time is compared in seconds since the epoch. An expired dialog is
                    // neither counted nor stored nor shown.
                    final long now = System.currentTimeMillis() / 1000L;
                    if (dialogResult.getEnd_time() > now) {
                        showCount++;
                        dialogResult.setShowCount(showCount);
                        dialogResult.setDay(today);
                        // The history is saved before the image loads. So the show is counted even
                        // if no bitmap arrives or showHomeDialog later skips the dialog.
                        HomeAnnouncements.INSTANCE.addAnnouncement(HomeActivity.this, dialogResult, dialogs);
                        ImageTaskManager.loadBitmapAsync(dialogResult.getImage_url(), new ImageTaskManager.LoadListener() {
                            @Override
                            public void onLoaded(String key, Bitmap bitmap) {
                                // The dialog is shown only when the image loaded. A null bitmap
                                // shows nothing, although the show was already counted.
                                if (bitmap != null) {
                                    showHomeDialog(dialogResult, bitmap);
                                }
                            }
                        });
                    }
                }
            }
        } else if (response.result instanceof ListResult) {
            ListResult messageResult = (ListResult) response.result;
            // Only a non-empty message list is saved, together with the result's description.
            if (messageResult.data != null && messageResult.data.length > 0) {
                MangaMessageStore.saveMessages(this, messageResult.description, messageResult.data);
            }
        } else if (response.result instanceof VersionResult) {
            VersionResult versionResult = (VersionResult) response.result;
            // The optional update dialog shows only when the server version is newer than the
            // installed one.
            if (ApkUpdater.isUpdateRequired(this, getPackageName(), versionResult.versionCode)) {
                final Bundle bundle = new Bundle(2);
                bundle.putString("apk_update_url", versionResult.downloadUrl);
                bundle.putString("dialog_message", versionResult.whatIsNew);
                // This is the optional update dialog, which the user can close. The forced one
                // comes from checkForceUpdate.
                showDialogWithBundle("update_apk_dialog_tag", bundle);
            }
        } else if (response.result instanceof NoticeListResult) {
            NoticeListResult noticeResult = (NoticeListResult) response.result;
            // A null or empty notice list leaves the stored system messages unchanged.
            if (noticeResult.data != null && noticeResult.data.length > 0) {
                SystemMessageProvider.insertMessages(noticeResult.data);
            }
        } else if (response.result instanceof ComicDetailResult) {
            ComicDetailResult cdr = (ComicDetailResult) response.result;
            if (cdr.data != null) {
                // A comic detail answer opens that comic's detail page straight away.
                openDetail(cdr.data, null);
            }
        }
    }

    /**
     * Observer of the view model's categories. Any non-null list, even an empty one, counts as
     * success: it shows the profile button, shows the gender toggle outside lite mode, and builds
     * the tabs. null switches to the error view.
     */
    public void getHomeCategoryResult(List<HomeCategoryItem> result) {
        if (result != null) {
            mCategoryResult = result;
            mMineView.setVisibility(View.VISIBLE);
            // The gender toggle stays hidden in the lite mode, even after a successful load.
            if (AppMode.isLiteMode()) {
                mGenderView.setVisibility(View.GONE);
            } else {
                mGenderView.setVisibility(View.VISIBLE);
            }
            showCategories();
        } else {
            showError();
        }
    }

    public void onRequestErrorEvent(Boolean error) {
        // Only failures of the home category request switch to the error view.
        if (Boolean.TRUE.equals(error)) {
            showError();
        }
    }

    /**
     * The position is chosen first because getDefaultTabPosition also resets mCurrentCategoryId.
     * The adapter gets the list before setViewPager, so the tab strip builds its titles from the
     * new pages.
     */
    private void showCategories() {
        hideLoadingAndError();
        final int defaultSelectedPos = getDefaultTabPosition();
        Logger.debug(TAG, "showCategory: defaultSelectedPos = " + defaultSelectedPos);
        mPagerAdapter.setData(mCategoryResult);

        mTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(defaultSelectedPos);
        mTabLayout.setCurrentTab(defaultSelectedPos);
        // Only position 0 is posted here. The pager starts on page 0, so moving to another page
        // fires onPageSelected, which posts the report itself. Staying on page 0 fires nothing.
        if (defaultSelectedPos == 0) {
            handler.removeCallbacks(mUploadPageShowRunnable);
            handler.postDelayed(mUploadPageShowRunnable, 2000);
        }
    }

    private int getDefaultTabPosition() {
        // Starts from the id saved by onPause, so mCurrentCategoryId holds that id even when no
        // tab matches it.
        mCurrentCategoryId = sHomeCategoryId;
        Logger.debug(TAG, "checkTabSelectedPos: sHomeCategoryId = " + sHomeCategoryId);
        int defaultSelectPos = -1;
        if (mCategoryResult != null) {
            final int length = mCategoryResult.size();
            for (int i = 0; i < length; i++) {
                final HomeCategoryItem categoryItem = mCategoryResult.get(i);
                if (categoryItem.getId() == mCurrentCategoryId) {
                    defaultSelectPos = i;
                    break;
                }
            }
        }

        // Fallback when no tab has the saved id: English opens the first tab and every other
        // language the second. Example: on a first launch sHomeCategoryId is -1, nothing matches,
        // and a non-English language returns 1.
        if (defaultSelectPos != -1) {
            return defaultSelectPos;
        } else if (LanguageUtils.Companion.getCurrentLanguage() == FontLanguage.EN) {
            return 0;
        } else {
            return 1;
        }
    }

    private void showLoading() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoadingAndError() {
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    private void showError() {
        // The profile button and gender toggle are hidden with the error. Only a later successful
        // load in getHomeCategoryResult shows them again.
        mMineView.setVisibility(View.GONE);
        mGenderView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // setContentView and the view setup run before super.onCreate. initViews has to run before
        // initGenderView and loadCachedCategory, because it looks up the views and creates
        // mViewModel, which those calls use.
        setContentView(R.layout.activity_home_view);
        ImmersionBar.with(this).init();

        // The receivers and the EventBus registration made here are released in onDestroy.
        registerReceivers();
        EventBus.getDefault().register(this);
        initViews();
        initGenderView();
        handleIntentExtras();

        setDockBarItem(DockBarItem.DOCK_BAR_ITEM_HOME);
        checkForceUpdate();
        requestSystemMessages();
        saveMainViewHeight();
        handleNewUserRecommend();
        requestNewUserInfo();
        requestAppConfig();
        // The category load goes through the view model, whose observers were attached in
        // initViews.
        loadCachedCategory();
        requestApiConfiguration();

        super.onCreate(savedInstanceState);

        checkUserProfile();

        checkInstallReferrer();
    }

    private void checkInstallReferrer() {
        // The flag is written before the connection starts. So the referrer is requested only on
        // the first launch, even if the service turns out to be unavailable or unsupported.
        if (!SPUtils.getInstance().getBoolean("check_install_referrer_key")) {
            // First launch
            SPUtils.getInstance().put("check_install_referrer_key", true);
            final InstallReferrerClient client = InstallReferrerClient.newBuilder(this).build();
            client.startConnection(new InstallReferrerStateListener() {
                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {
                    switch (responseCode) {
                        case InstallReferrerClient.InstallReferrerResponse.OK:
                            try {
                                // The referrer string is stored through AppConfig, and the
                                // connection is ended on this success path.
                                final String referrer = client.getInstallReferrer().getInstallReferrer();
                                AppConfig.saveReferrer(HomeActivity.this, referrer);
                                Logger.debug(TAG, "checkInstallReferrer referrer: " + referrer);
                                client.endConnection();
                            } catch (RemoteException e) {
                                // On a RemoteException the referrer is not stored and the stack
                                // trace is only printed.
                                e.printStackTrace();
                            }
                            break;

                        case InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED:
                            break;

                        case InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE:
                            break;
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                }
            });
        }
    }

    @Override
    public void onDestroy() {
        // The receivers, the EventBus subscription and any pending exposure report are removed, so
        // none of them reaches the destroyed activity.
        super.onDestroy();
        unregisterReceivers();
        EventBus.getDefault().unregister(this);
        handler.removeCallbacks(mUploadPageShowRunnable);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // These run on every return to the screen, so the badge, the bookcase mark and the
        // favorite prompt follow changes made on other screens.
        refreshPointBadge();
        refreshDownloadStatus();
        checkFavoriteUpdates();
    }

    @Override
    public void onPause() {
        super.onPause();
        Logger.debug(TAG, "onPause: ");
        // Saved on every pause, so a new HomeActivity, including one recreated after a
        // configuration change, opens the same tab through getDefaultTabPosition.
        sHomeCategoryId = mCurrentCategoryId;
    }

    private void checkFavoriteUpdates() {
        Logger.debug(TAG, "hasCheckedUpdateFavorites = " + hasCheckedUpdateFavorites);
        // Nothing happens while favorite sync is switched off.
        if (!FavoriteSyncTask.INSTANCE.isSyncEnabled())
            return;

        if (!hasCheckedUpdateFavorites) {
            // The first check in a process asks for the favorite ids. Later checks, once
            // getLatestFavorites has run, go straight to the status refresh.
            GetFavoriteIdsTask.INSTANCE.loadFavoriteIds(new callback.ResponseCallback());
        } else {
            refreshFavoriteStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLatestFavorites(ArrayList<FavoriteUpdateItemV2> updateItems) {
        Logger.debug(TAG, "updateItems: " + updateItems);
        hasCheckedUpdateFavorites = true;
        if (!updateItems.isEmpty()) {
            FavoriteUpdateBottomSheet dialog = new FavoriteUpdateBottomSheet(this);
            for (FavoriteUpdateItemV2 item : updateItems) {
                // Each item gets its cover before the dialog receives the list.
                item.setImg_url(ComicUrls.INSTANCE.coverUrl(item.getType(), item.getId()));
            }
            dialog.addItems(updateItems);
            dialog.show();
        } else {
            refreshFavoriteStatus();
        }
    }

    private void loadCachedCategory() {
        // The loading view covers the pager until the view model answers, and the error view
        // replaces it on failure.
        showLoading();
        // The categories come to getHomeCategoryResult, a failure to onRequestErrorEvent.
        mViewModel.loadCategories();
    }

    /**
     * Builds one fragment per category: day-update categories get today's grid, and all others get
     * a recommend page for their id.
     */
    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        private List<HomeCategoryItem> categoryItems;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(List<HomeCategoryItem> categories) {
            // The list is kept by reference. When showCategories calls this, it is the same object
            // as mCategoryResult.
            categoryItems = categories;
            Logger.debug(TAG, "setData: ", categories);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null category list gives an empty pager.
            return categoryItems == null ? 0 : categoryItems.size();
        }

        @Override
        public Fragment getItem(int position) {
            final HomeCategoryItem categoryItem = categoryItems.get(position);
            if (categoryItem.isDayUpdate()) {
                // Custom tabs also need their extra data; all other tabs are built from the
                // category id alone. The week's day-update page (DayUpdateFragment) takes its tab
                // style from the dock's home tab, its parent; here the tab is today's list of it.
                final int type = categoryItem.getExtra_data() == null || categoryItem.getExtra_data().getT() == null ? -1 : categoryItem.getExtra_data().getT();
                // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today becomes 0 to 6. A
                // Wednesday (4) gives 3.
                final int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;
                return DayUpdateGridFragment.Companion.newInstance(today, type, categoryItem.getId());
            } else {
                return HomeRecommendFragment2.newInstance(categoryItem.getId());
            }
        }

        @Override
        public long getItemId(int index) {
            // FragmentPagerAdapter names each fragment after this id. With positions as ids, the
            // fragment manager reuses a fragment already held at a position instead of calling
            // getItem again.
            return index;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return categoryItems.get(position).getName();
        }
    }

    private void checkUserProfile() {
        // The flag is set before the request, so a refresh that fails is not retried in this
        // process. Without an access token no request is made at all.
        if (sHasCheckedUserProfile)
            return;
        sHasCheckedUserProfile = true;
        if (UserSession.hasAccessToken())
            AccountApi.refreshSession(new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    if (response != null && response.result != null) {
                        final ProfileResponse profileResult = (ProfileResponse) response.result;
                        // Error code -1001 logs the user out. Any other answer leaves the session
                        // as it is.
                        if (profileResult.errorCode == -1001) {
                            AccountLogoutHelper.logout(HomeActivity.this);
                        }
                    }
                }
            });
    }

    private void refreshFavoriteStatus() {
        if (sFavoriteStatusEnabled) {
            // This line is only reached while the flag is true, so XOR with true always sets it to
            // false. The sync is therefore requested once per process.
            sFavoriteStatusEnabled ^= true;
            FavoriteSyncTask.INSTANCE.requestSync(null, false);
        }
    }


    private void initViews() {
        mMissionHintView = findViewById(R.id.mission_hint_view);
        mMineView = findViewById(R.id.mine_view);
        mMineView.setOnClickListener(mMineClickListener);
        mLoadingView = findViewById(R.id.home_loading);

        mErrorView = findViewById(R.id.home_error);
        mErrorView.setOnClickListener(mErrorClickListener);

        initPushMessageView();

        mTabLayout = findViewById(R.id.category_tabs);
        mViewPager = findViewById(R.id.home_view_pager);
        mPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps four pages on each side of the current one alive, so moving between nearby tabs
        // does not rebuild their fragments.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // The view model is scoped to this activity. observe ties both observers to its lifecycle,
        // so category and error answers are delivered only while it is started.
        mViewModel = new ViewModelProvider(this).get(HomeViewModel.class);
        mViewModel.getCategories().observe(this, this::getHomeCategoryResult);
        mViewModel.getError().observe(this, this::onRequestErrorEvent);

        mGenderView = findViewById(R.id.gender_view);

        View top_view = findViewById(R.id.home_title_view);
        // Below KitKat the title bar has no top margin. From KitKat on it is pushed down by the
        // status bar height, as long as that height is greater than 0.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) top_view.getLayoutParams();
            layoutParams.topMargin = 0;
        } else {
            int statusHeight = ImmersionBar.getStatusBarHeight(this);
            if (statusHeight > 0) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) top_view.getLayoutParams();
                layoutParams.topMargin = statusHeight;
            }
        }
    }


    private void handleIntentExtras() {
        final Intent intent = getIntent();
        if (intent != null) {
            final String pushLink = intent.getStringExtra("push_message_url");
            // A push link, when present, is opened through openUri.
            if (!TextUtils.isEmpty(pushLink)) {
                handlePushUrl(pushLink);
            }

            int favoriteTag = intent.getIntExtra("favorite_comic_notify_tag", -1);
            // Any tag of 0 or more opens the favorites page. The default -1, used when the extra
            // is absent, skips it.
            if (favoriteTag > -1) {
                // Open the book case from a favorite notification
                openUri("truecolor.manga://favorite");
                Logger.debug(TAG, "initData: favoriteTag = " + favoriteTag);
            }
        }
    }

    private void initGenderView() {
        // Gender 1 shows the boy icon. Any other stored value shows the girl icon.
        int gender = UserSettings.getUserGender(this);
        if (gender == 1) {
            mGenderView.setImageResource(R.drawable.ic_gender_boy_24);
        } else {
            mGenderView.setImageResource(R.drawable.ic_gender_girl_24);
        }
        // The tag holds the current gender, and the click handler reads it to decide the next one.
        mGenderView.setTag(gender);
        mGenderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o instanceof Integer) {
                    // Example: from 1 the toggle goes to 2. From 2, or from 0 when nothing was
                    // chosen yet, it goes to 1. The new value is saved, stored as the new tag, and
                    // sent as a local broadcast with user_gender, so other screens can follow it.
                    final int lastGender = (int) o;
                    int newGender = 0;
                    if (lastGender == 1) {
                        newGender = 2;
                        mGenderView.setImageResource(R.drawable.ic_gender_girl_24);
                        ShareTrackerHub.trackHomeGenderClick(HomeActivity.this, "female");
                        ToastUtils.showShort(R.string.cmui_all_change_user_gender_to_woman);
                    } else {
                        newGender = 1;
                        mGenderView.setImageResource(R.drawable.ic_gender_boy_24);
                        ShareTrackerHub.trackHomeGenderClick(HomeActivity.this, "male");
                        ToastUtils.showShort(R.string.cmui_all_change_user_gender_to_man);
                    }
                    mGenderView.setTag(newGender);
                    UserSettings.setUserGender(HomeActivity.this, newGender);
                    final Intent intent = new Intent("broadcast_action_gender_changed");
                    intent.putExtra("user_gender", newGender);
                    LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
                }
            }
        });
    }


    private void refreshPointBadge() {
        final UserSession mgr = UserSession.getInstance();
        // Points are fetched only while an access token is set. Otherwise the badge keeps its
        // current state.
        if (!TextUtils.isEmpty(AppConfig.accessToken)) {
            TaskHelper.fetchTasksInfo(mgr.userId, "manka", AppConfig.channel, new TaskCallback() {
                @Override
                public void onFailure() {

                }

                @Override
                public void onSuccess(int points, boolean signInStatus, int tasksWaitCompleted) {
                    // The badge shows the point count only when it is positive. The count is also
                    // stored through HomeAnnouncements, whether or not it is positive.
                    if (points > 0) {
                        mMissionHintView.setText(String.valueOf(points));
                        mMissionHintView.setVisibility(View.VISIBLE);
                    } else {
                        mMissionHintView.setVisibility(View.GONE);
                    }
                    HomeAnnouncements.INSTANCE.setMissionNumber(HomeActivity.this, points);
                }
            });
        }
    }


    private void showHomeDialog(final HomeNormalDialog dialogResult, final Bitmap bitmap) {
        // Skipped unless the page in front is a HomeActivity, so an image that finishes
        // loading after the user moves to another screen shows nothing.
        final Activity curActivity = BaseActivity.getInstance();
        if (!(curActivity instanceof HomeActivity))
            return;

        // A translucent dialog with no title. Below, its content is sized to the whole display.
        final Dialog homeDialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar);

        View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_layout, null);
        final ImageView imageView = view.findViewById(R.id.home_dialog_image);
        imageView.setImageBitmap(bitmap);
        ImageView cancelBtn = view.findViewById(R.id.home_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                homeDialog.dismiss();
            }
        });
        // Without a link, clicking the image does nothing, and only the cancel button closes the
        // dialog.
        if (!TextUtils.isEmpty(dialogResult.getLink_url())) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (homeDialog.isShowing()) {
                        homeDialog.dismiss();
                    }
                    // The dialog is dismissed before the link opens, so it does not stay on top of
                    // the page the link leads to.
                    openUri(dialogResult.getLink_url());
                }
            });
        }

        // The size comes from the display of the activity in front, which the check above
        // confirmed is a HomeActivity.
        final Display defaultDisplay = curActivity.getWindowManager().getDefaultDisplay();
        final int displayWidth = defaultDisplay.getWidth();
        final int displayHeight = defaultDisplay.getHeight();

        homeDialog.setContentView(view, new ViewGroup.LayoutParams(displayWidth, displayHeight));
        // The image can arrive after this activity has started finishing. The dialog is not shown
        // then.
        if (!isFinishing()) {
            homeDialog.show();
        }
    }

    private void checkForceUpdate() {
        if (mNeedCheckForceUpdate) {
            VersionChecker.checkForceVersion(new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    // The answer can arrive after the activity began finishing. Nothing is changed
                    // then, and the flag stays set.
                    if (isFinishing()) {
                        return;
                    }

                    mNeedCheckForceUpdate = false;
                    // A null result or a result that is not a success falls through to the
                    // optional version check below.
                    if (response.result != null) {
                        final VersionResult versionResult = (VersionResult) response.result;
                        if (versionResult.isSuccess()) {
                            if (ApkUpdater.isUpdateRequired(HomeActivity.this, getPackageName(), versionResult.versionCode)) {
                                final Bundle bundle = new Bundle(2);
                                bundle.putString("apk_update_url", versionResult.downloadUrl);
                                bundle.putString("dialog_message", versionResult.whatIsNew);
                                showDialogWithBundle("force_update_apk_dialog_tag", bundle);
                                // Returning here skips the normal version check while a forced
                                // update is pending.
                                return;
                            }

                        }
                    }

                    // The answer goes to onRequestResult, whose VersionResult branch offers the
                    // optional update.
                    VersionChecker.checkVersion(mResponseCallback);
                }
            });
        }
    }

    private void saveMainViewHeight() {
        final View rootLayout = findViewById(android.R.id.content);
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Application application = HomeActivity.this.getApplication();
                // The listener stays registered and runs on every layout pass, but it writes only
                // while the stored height is 0. So the first non-zero root height is kept, and a
                // first pass that measures 0 is simply retried on the next pass.
                if (UserSettings.getIntPref(application, "main_view_height") == 0) {
                    UserSettings.setIntPref(application, "main_view_height", rootLayout.getHeight());
                }
            }
        });
    }

    private void requestSystemMessages() {
        // Both requests answer through mResponseCallback, so their results reach onRequestResult.
        ReadingApi.fetchNotice(SystemMessageProvider.getLatestMessageId(), mResponseCallback);
        ReadingApi.fetchItemIfValid(UserSettings.getMangaMessageId(this), mResponseCallback);
    }

    /**
     * The intent type marks the detail page as a new-user recommendation. It is started for a
     * result with request code 1000, with a slide-in transition.
     */
    private void openDetail(int comicID) {
        Intent intent = new Intent();
        intent.setClass(this, DetailActivity.class);
        intent.putExtra("detail_id", comicID);
        intent.putExtra("is_book", false);
        intent.setType("new_user_recommend_type");
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    private void handleNewUserRecommend() {
        Intent intent = getIntent();
        String type = intent.getType();
        int detailId = intent.getIntExtra("detail_id", -1);
        // The detail page opens only when the intent has both the marker type and a detail id
        // other than -1.
        if (type != null && type.equals("new_user_recommend_type") && detailId != -1) {
            openDetail(detailId);
        }
    }

    private void handlePushUrl(String pushUrl) {
        openUri(pushUrl);
    }

    @Override
    public Fragment createDialogFragmentWithBundle(String tag, Bundle bundle) {
        // Only the forced update dialog gets a fragment that neither back nor a touch outside can
        // dismiss. Every other tag goes to the base activity.
        if ("force_update_apk_dialog_tag".equals(tag)) {

            View dialogView = buildDialogView(tag, bundle);

            ViewDialogFragment dialog = ViewDialogFragment.newInstance();
            dialog.setContentView(dialogView);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }
        return super.createDialogFragmentWithBundle(tag, bundle);
    }

    @Override
    public View buildDialogView(String tag, Bundle bundle) {
        // Optional update dialog. The bundle is kept as the confirm tag, and
        // mUpdateConfirmClickListener reads the URL and message back from it. A null bundle gives
        // an empty message.
        if ("update_apk_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            String message = "";
            if (bundle != null) {
                message = bundle.getString("dialog_message", "");
            }

            view.setMessage(message);
            view.setConfirmTag(bundle);

            view.setCancelClickListener(mUpdateCancelClickListener);
            view.setConfirmText(R.string.cmui_all_update_tem);
            view.setConfirmClickListener(mUpdateConfirmClickListener);
            return view;
        } else if ("force_update_apk_dialog_tag".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            // The bundle is read without a null check, so this tag needs a bundle.
            // checkForceUpdate always supplies one.
            String message = bundle.getString("dialog_message", "");
            final String apkUrl = bundle.getString("apk_update_url", "");

            view.setMessage(message);
            view.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Exiting goes through the router service registered under app_operation. When
                    // none is found, the dialog just closes.
                    dismissDialog("force_update_apk_dialog_tag");
                    AppExitOperation operation = (AppExitOperation)
                            RouterFacade.getService(AppExitOperation.class, "app_operation");
                    if (operation != null) {
                        operation.exit(HomeActivity.this);
                    }
                }
            });
            view.setConfirmText(R.string.cmui_all_update_tem);
            view.setCancelText(R.string.cmui_all_exit);
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The forced update opens its URL in the browser. The dialog stays open, since
                    // it cannot be cancelled.
                    ApkUpdater.openInBrowser(getApplicationContext(), apkUrl);
                }
            });
            return view;
        } else if ("SERVER_MAINTENANCE_ANNOUNCEMENT".equals(tag)) {
            DialogMessageConfirmView view = new DialogMessageConfirmView(this);
            String message = bundle.getString("dialog_message");
            view.setMessage(message);
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialog("SERVER_MAINTENANCE_ANNOUNCEMENT");
                }
            });
            // The maintenance notice shows only its confirm button, which closes it.
            view.setCancelViewVisible(false);
            return view;
        }
        return super.buildDialogView(tag, bundle);
    }


    public SlidingTabLayout getTabLayout() {
        return mTabLayout;
    }


    public void requestNewUserInfo() {
        // Asks the server only while the stored status is pending.
        int status = UserPrefs.getIsNewUser(this);

        // Only asked while the status is still pending, so a stored answer is never refreshed
        // here.
        if (RequestCodes.IS_NEW_USER_PENDING == status) {
            AccountInfoApi.fetchAccountInfo(new ResponseCallback() {

                @Override
                public void onResponse(WebResponse response) {
                    if (response == null || response.result == null) {
                        return;
                    }
                    CheckStatusResult newUserResult = (CheckStatusResult) response.result;
                    if (newUserResult.isSuccess() && newUserResult.data != null) {
                        // New users are marked NEW_USER; known users are marked done and the
                        // new-user guide flag is switched off.
                        if (newUserResult.data.checkStatus) {
                            UserPrefs.setIsNewUser(HomeActivity.this, RequestCodes.NEW_USER);
                        } else {
                            UserPrefs.setIsNewUser(HomeActivity.this, RequestCodes.IS_NEW_USER_DONE);
                            UserSettings.setBooleanPref(HomeActivity.this, RequestCodes.CHANNEL_SHOW_PUBLISH, false);
                        }
                    }

                }
            });
        }
    }

    public void requestAppConfig() {
        // Runs only while UrlConfig has no listener. Once an answer stores one, later instances
        // skip the request.
        if (UrlConfig.getListener() == null) {
            UserApi.loadUserInfoRefresh(new ResponseCallback() {

                @Override
                public void onResponse(WebResponse response) {
                    if (response.result != null) {
                        ConfigResult result = (ConfigResult) response.result;
                        // A failed or empty answer stores nothing, so the next HomeActivity
                        // created asks again.
                        if (result.isSuccess() && result.data != null) {
                            UrlConfig.setListener(result.data);
                        }
                    }
                }
            });
        }
    }

    private void requestApiConfiguration() {
        if (sApiConfigurationEnabled) {
            UserApi.loadUserInfo(new ResponseCallback() {

                @Override
                public void onResponse(WebResponse response) {
                    // Any other result type leaves the flag set. A non-empty maintenance
                    // announcement in the configuration opens its dialog.
                    if (response.result instanceof ApiConfiguration) {
                        sApiConfigurationEnabled = false;
                        final ApiConfiguration configuration = (ApiConfiguration) response.result;
                        UrlConfig.initUrls(getApplicationContext(), configuration);
                        if (!TextUtils.isEmpty(configuration.server_maintenance_announcement)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_message", configuration.server_maintenance_announcement);
                            showDialogWithBundle("SERVER_MAINTENANCE_ANNOUNCEMENT", bundle);
                        }
                    }
                }
            });
        }
    }
}
