package com.sysato.comic.apps;

import android.app.Activity;
import android.app.Application;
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
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.blankj.utilcode.util.SPUtils;
import com.debug.log.DebugLog;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sysato.comic.AppLauncher;
import com.sysato.comic.R;
import com.sysato.comic.activity.BookCaseActivity;
import com.sysato.comic.analytics.AnalyticsHelper;
import com.sysato.comic.apps.fragments.home.HomeCategoryFragment;
import com.sysato.comic.apps.fragments.home.custom.HomeCustomFragment;
import com.sysato.comic.audio.util.Logger;
import com.sysato.comic.config.Language;
import com.sysato.comic.constants.ApiCodes;
import com.sysato.comic.constants.UserStatusCodes;
import com.sysato.comic.db.SystemMessageProvider;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.dialog.ConfirmDialog;
import com.sysato.comic.layouts.dialog.FavoriteUpdateDialog;
import com.sysato.comic.layouts.dialog.ForceUpdateDialog;
import com.sysato.comic.layouts.dialog.HomeDialog;
import com.sysato.comic.layouts.push.PushMessageFrameLayout;
import com.sysato.comic.layouts.trend.DockBarItem;
import com.sysato.comic.logics.AppConfigLogic;
import com.sysato.comic.logics.FavoriteLogic;
import com.sysato.comic.logics.FavoriteSyncLogic;
import com.sysato.comic.logics.PointLogic;
import com.sysato.comic.logics.UserSettings;
import com.sysato.comic.logics.request.BookCaseLogic;
import com.sysato.comic.models.ApiConfiguration;
import com.sysato.comic.models.AppConfigResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.FavoriteUpdateResult;
import com.sysato.comic.models.ForceVersionResult;
import com.sysato.comic.models.HomeCategoryResult;
import com.sysato.comic.models.HomeDialogResult;
import com.sysato.comic.models.MangaMessageResult;
import com.sysato.comic.models.NewUserResult;
import com.sysato.comic.models.NoticeResult;
import com.sysato.comic.models.UserManager;
import com.sysato.comic.models.UserProfileResult;
import com.sysato.comic.models.VersionResult;
import com.sysato.comic.utils.DeviceUtils;
import com.sysato.comic.utils.DialogUtils;
import com.sysato.comic.utils.LocaleUtils;
import com.sysato.comic.utils.MessageUtils;
import com.bravovio.AppConstants;
import com.bravovio.image.ImageLoader;
import com.bravovio.point.PointCallback;
import com.bravovio.point.PointService;
import com.bravovio.web.RequestError;
import com.bravovio.web.Response;
import com.bravovio.web.ResponseCallback;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeActivity extends BaseActivity {

    private static final String TAG = Logger.getTag(HomeActivity.class);


    /**
     * -1 means no category remembered. These statics outlive the activity, so each check guarded
     * by them runs once per process.
     */
    public static int sHomeCategoryId = -1;
    public static boolean hasCheckedUpdateFavorites = false;
    private static boolean sHasCheckedUserProfile = false;

    private SlidingTabLayout mTabLayout;
    private ViewPager mViewPager;
    private ImageView mMineView;
    private TextView mMissionHintView;
    private ImageView mGenderView;
    private LoadingView mLoadingView;
    private LinearLayout mErrorView;




    private HomeCategoryResult mCategoryResult;
    private CategoryPagerAdapter mPagerAdapter;
    private int mCurrentCategoryId = -1;
    private boolean mNeedCheckForceUpdate = true;

    private ViewPager.OnPageChangeListener mPageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int i, float v, int i1) {
        }

        @Override
        public void onPageSelected(int i) {
            if (mCategoryResult == null || mCategoryResult.categories == null) {
                return;
            }
            // Pager positions index the same categories array handed to the adapter, so both must
            // come from the same result.
            HomeCategoryResult.HomeCategoryItem categoryItem = mCategoryResult.categories[i];
            Logger.d(TAG, "onPageSelected: position = " + i + " | categoryItem = " + categoryItem.toString());

            mCurrentCategoryId = categoryItem.id;
            mHandler.removeCallbacks(mUploadPageShowRunnable);
            // Debounce: each selection cancels the pending upload and schedules a new one, so fast
            // swiping reports only the page that stays selected for 2000 ms.
            mHandler.postDelayed(mUploadPageShowRunnable, 2000);
        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    };
    private View.OnClickListener mErrorClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Retrying shows the loading view and starts again from the cached categories.
            loadCachedCategory();
        }
    };

    private View.OnClickListener mMineClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            openMinePage();
            AnalyticsHelper.onMineClick(HomeActivity.this);
        }
    };

    private View.OnClickListener mUpdateCancelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissDialogFragment("update_apk_dialog_tag");
        }
    };

    private View.OnClickListener mUpdateConfirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the Bundle set with setConfirmTag in createDialogView, carrying the
            // download url and message.
            Object obj = v.getTag();
            if (obj != null) {
                Bundle bundle = (Bundle) obj;
                String updateUrl = bundle.getString("apk_update_url", null);
                String message = bundle.getString("dialog_message", null);
                DialogUtils.downloadApk(HomeActivity.this, updateUrl, getString(R.string.manga_app_name), message);
            }
        }

    };

    private Runnable mUploadPageShowRunnable = new Runnable() {

        @Override
        public void run() {
            // Skips the upload if the activity is finishing when the delay ends.
            Logger.d("PAGE_SHOW_UPLOAD", "run: UploadPageShow :" + mCurrentCategoryId);
            if (!isFinishing()) {
                AnalyticsHelper.uploadPageShow(HomeActivity.this, mCurrentCategoryId);
            }
        }
    };

    @Override
    protected void onBroadcastReceived(Context context, Intent intent) {
        super.onBroadcastReceived(context, intent);

        final String action = intent.getAction();
        // Download updates and deletions both refresh the download status; a finished favorite
        // sync triggers the update check.
        if ("download_update_comic_broadcast".equals(action)
                || "download_delete_comic_broadcast".equals(action)) {
            refreshDownloadStatus();
        } else if ("broadcast_action_favorite_sync_finish".equals(action)) {
            checkFavoriteUpdates();
        }
    }

    @Override
    protected void onRequestResult(Response response) {
        if (response.requestType == ApiCodes.HOME_DIALOG) {
            if (response.result != null) {
                final HomeDialogResult homeDialogResult = (HomeDialogResult) response.result;
                if ("success".equals(homeDialogResult.status)) {
                    final HomeDialogResult.DialogResult dialogResult = homeDialogResult.dialog;
                    if (dialogResult != null) {
                        int today = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
                        ArrayList<HomeDialogResult.DialogResult> dialogs = UserSettings.getHomeDialogs(HomeActivity.this);
                        int showCount = 0;
                        // Skip the dialog once it reached its show limit or was already shown today
                        if (dialogs != null && dialogs.size() > 0) {
                            for (HomeDialogResult.DialogResult history : dialogs) {
                                if (history.id == dialogResult.id) {
                                    if (history.showCount >= dialogResult.maxShowCount) {
                                        return;
                                    }

                                    if (history.isOncePerDay() && today == history.lastShowDay) {
                                        return;
                                    }

                                    showCount = history.showCount;
                                    break;
                                }
                            }
                        }

                        // endTime is compared in seconds since the epoch, hence the division of
                        // the millisecond clock by 1000.
                        final long now = System.currentTimeMillis() / 1000L;
                        if (dialogResult.endTime > now) {
                            // The count and day are saved before the image loads, so a failed or
                            // null image load still counts as one show.
                            showCount++;
                            dialogResult.showCount = showCount;
                            dialogResult.lastShowDay = today;
                            UserSettings.saveHomeDialog(HomeActivity.this, dialogResult, dialogs);
                            ImageLoader.load(dialogResult.imageUrl, new ImageLoader.ImageLoadCallback() {
                                @Override
                                public void onLoaded(String key, Bitmap bitmap) {
                                    if (bitmap != null) {
                                        showHomeDialog(dialogResult, bitmap);
                                    }
                                }
                            });
                        }
                    }
                }
            }
        } else if (response.requestType == ApiCodes.MANGA_MESSAGE) {
            if (response.result != null) {
                MangaMessageResult messageResult = (MangaMessageResult) response.result;
                // Empty or missing message lists are not saved.
                if (messageResult.messages != null && messageResult.messages.length > 0) {
                    MessageUtils.saveMessages(this, messageResult.timestamp, messageResult.messages);
                }
            }
        } else if (ApiCodes.APP_VERSION == response.requestType) {
            if (response.result != null) {
                VersionResult versionResult = (VersionResult) response.result;
                // The optional update dialog shows only when needUpdate reports the server version
                // as newer than the installed one.
                if (DialogUtils.needUpdate(this, AppConstants.versionName, versionResult.version)) {
                    final Bundle bundle = new Bundle(2);
                    bundle.putString("apk_update_url", versionResult.url);
                    bundle.putString("dialog_message", versionResult.message);
                    showDialogFragment("update_apk_dialog_tag", bundle);
                }
            }
        } else if (ApiCodes.SYSTEM_NOTICE == response.requestType) {
            if (response.result != null) {
                NoticeResult noticeResult = (NoticeResult) response.result;
                if (noticeResult.notices != null && noticeResult.notices.length > 0) {
                    SystemMessageProvider.insertNotices(noticeResult.notices);
                }
            }
        } else if (ApiCodes.COMIC_DETAIL == response.requestType) {
            // The loading dialog is hidden for any detail response, including one without data.
            hideLoadingDialog();
            if (response.result != null) {
                ComicDetailResult cdr = (ComicDetailResult) response.result;
                if (cdr.data != null) {
                    openComic(cdr.data.id);
                }
            }
        }

        // The base class handles every response after the cases above, including types not listed
        // here.
        super.onRequestResult(response);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getHomeCategoryResult(HomeCategoryResult result) {
        if (result.isSuccess()) {
            mCategoryResult = result;
            mMineView.setVisibility(View.VISIBLE);
            // The gender toggle stays hidden for locales where shouldHideGender is true, even
            // after a successful load.
            if (LocaleUtils.ComicDeviceUtils.shouldHideGender()) {
                mGenderView.setVisibility(View.GONE);
            } else {
                mGenderView.setVisibility(View.VISIBLE);
            }
            showCategories();
        } else {
            showError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestErrorEvent(RequestError error) {
        // Only failures of the home category request switch to the error view; other request
        // errors are ignored here.
        if (error != null && ApiCodes.HOME_CATEGORY == error.requestType) {
            showError();
        }
    }

    private void showCategories() {
        hideLoadingAndError();
        final int defaultSelectedPos = getDefaultTabPosition();
        Logger.d(TAG, "showCategory: defaultSelectedPos = " + defaultSelectedPos);
        mPagerAdapter.setData(mCategoryResult.categories);

        mTabLayout.setViewPager(mViewPager);
        mViewPager.setCurrentItem(defaultSelectedPos);
        mTabLayout.setCurrentTab(defaultSelectedPos);
        // Position 0 is often already the current item, so selecting it may not fire
        // onPageSelected; the delayed page-show upload is scheduled here instead.
        if (defaultSelectedPos == 0) {
            mHandler.removeCallbacks(mUploadPageShowRunnable);
            mHandler.postDelayed(mUploadPageShowRunnable, 2000);
        }
    }

    private int getDefaultTabPosition() {
        // The remembered id is taken as the current category even when no tab matches it, until a
        // page is selected.
        mCurrentCategoryId = sHomeCategoryId;
        Logger.d(TAG, "checkTabSelectedPos: sHomeCategoryId = " + sHomeCategoryId);
        int defaultSelectPos = -1;
        if (mCategoryResult.categories != null) {
            final int length = mCategoryResult.categories.length;
            for (int i = 0; i < length; i++) {
                final HomeCategoryResult.HomeCategoryItem categoryItem = mCategoryResult.categories[i];
                if (categoryItem.id == mCurrentCategoryId) {
                    defaultSelectPos = i;
                    break;
                }
            }
        }

        // Falls back to the first tab for English and the second otherwise. Example: tab ids 5, 7,
        // 9 with remembered id 7 give position 1; with id -1 the result is 0 or 1 by language.
        if (defaultSelectPos != -1) {
            return defaultSelectPos;
        } else if (ComicApps.currentLanguage == Language.EN) {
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
        mMineView.setVisibility(View.GONE);
        mGenderView.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mLoadingView.setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_home_view);
        ImmersionBar.with(this).init();

        registerReceivers();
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
        loadCachedCategory();
        requestApiConfiguration();

        // Everything above runs before super.onCreate, so the layout, view fields and first
        // requests already exist when the base class creates itself; moving this call up changes
        // what state it sees.
        super.onCreate(savedInstanceState);

        checkUserProfile();

        checkInstallReferrer();
    }

    private void checkInstallReferrer() {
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
                                final String referrer = client.getInstallReferrer().getInstallReferrer();
                                AppConstants.setInstallReferrer(HomeActivity.this, referrer);
                                DebugLog.d("checkInstallReferrer referrer: " + referrer);
                                // The connection is ended only on the OK path.
                                client.endConnection();
                            } catch (RemoteException e) {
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
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceivers();
        // Removes a pending page-show upload so it cannot run after destruction.
        mHandler.removeCallbacks(mUploadPageShowRunnable);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onResume() {
        super.onResume();
        refreshPointBadge();
        refreshDownloadStatus();
        checkFavoriteUpdates();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.d(TAG, "onPause: ");
        // Kept in a static so a recreated HomeActivity in the same process reopens the last
        // selected category.
        sHomeCategoryId = mCurrentCategoryId;
    }

    private void checkFavoriteUpdates() {
        DebugLog.d("hasCheckedUpdateFavorites = " + hasCheckedUpdateFavorites);
        if (!FavoriteSyncLogic.isSyncEnabled())
            return;

        // The first call asks for updates; once getLatestFavorites has run in this process, later
        // calls only refresh the favorite status.
        if (!hasCheckedUpdateFavorites) {
            FavoriteLogic.checkUpdates(this, mEventBus);
        } else {
            refreshFavoriteStatus();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getLatestFavorites(FavoriteUpdateResult result) {
        DebugLog.d("result: " + result.toString());
        // Set before inspecting the result, so even an empty update list counts as checked.
        hasCheckedUpdateFavorites = true;
        final ArrayList<FavoriteUpdateResult.FavoriteUpdateItem> updateItems = FavoriteLogic.getUpdateItems(result);
        DebugLog.d("updateItems: " + Arrays.toString(updateItems.toArray()));
        if (!updateItems.isEmpty()) {
            FavoriteUpdateDialog dialog = new FavoriteUpdateDialog(this);
            for (FavoriteUpdateResult.FavoriteUpdateItem item : updateItems) {
                // Each item gets its local state before the dialog receives the list.
                item.localState = FavoriteLogic.getLocalState(this, item.type, item.id);
            }
            dialog.setItems(updateItems);
            dialog.show();
        } else {
            refreshFavoriteStatus();
        }
    }

    private void loadCachedCategory() {
        showLoading();
        // Get cache data first
        mCategoryResult = BookCaseLogic.getHomeCategories(mEventBus);
        if (mCategoryResult != null) {
            showCategories();
        }
    }

    private class CategoryPagerAdapter extends FragmentPagerAdapter {
        private HomeCategoryResult.HomeCategoryItem[] categoryItems;

        public CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setData(HomeCategoryResult.HomeCategoryItem[] categories) {
            categoryItems = categories;
            Logger.d(TAG, "setData: ", Arrays.toString(categories));
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null category array gives an empty pager.
            return categoryItems == null ? 0 : categoryItems.length;
        }

        @Override
        public Fragment getItem(int position) {
            final HomeCategoryResult.HomeCategoryItem categoryItem = categoryItems[position];
            if (categoryItem.isCustomTab()) {
                // Custom tabs also need tabInfo; all other tabs are built from the category id
                // alone.
                return HomeCustomFragment.Companion.newInstance(categoryItem.id, categoryItem.tabInfo.type, categoryItem.tabInfo.value);
            } else {
                return HomeCategoryFragment.newInstance(categoryItem.id);
            }
        }

        /**
         * FragmentPagerAdapter keys its fragments by this id, so a fragment already created for a
         * position is reused even if setData puts a different category there.
         */
        @Override
        public long getItemId(int index) {
            return index;
        }

        @Nullable
        @Override
        public CharSequence getPageTitle(int position) {
            return categoryItems[position].title;
        }
    }

    private void checkUserProfile() {
        // The flag is set before the request, so a failed request is not retried in this process.
        if (sHasCheckedUserProfile)
            return;
        sHasCheckedUserProfile = true;
        if (UserManager.isLoggedIn())
            BookCaseLogic.requestUserProfile(new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    if (response != null && response.result != null) {
                        final UserProfileResult profileResult = (UserProfileResult) response.result;
                        // A -1001 code clears the stored user profile; other codes leave it
                        // unchanged.
                        if (profileResult.code == -1001) {
                            UserSettings.clearUserProfile(HomeActivity.this);
                        }
                    }
                }
            });
    }

    private void refreshFavoriteStatus() {
        if (ComicApps.isPushEnabled) {
            // XOR with true turns the flag from true to false, so this request runs at most once
            // until the flag is set again.
            ComicApps.isPushEnabled ^= true;
            BookCaseLogic.requestFavoriteStatus(mResponseCallback);
        }
    }


    private void initViews() {
        mMissionHintView = (TextView) findViewById(R.id.mission_hint_view);
        mMineView = (ImageView) findViewById(R.id.mine_view);
        mMineView.setOnClickListener(mMineClickListener);
        mLoadingView = (LoadingView) findViewById(R.id.home_loading);

        mErrorView = (LinearLayout) findViewById(R.id.home_error);
        mErrorView.setOnClickListener(mErrorClickListener);

        mPushMessageView = (PushMessageFrameLayout) findViewById(R.id.push_message_view);

        mTabLayout = (SlidingTabLayout) findViewById(R.id.category_tabs);
        mViewPager = (ViewPager) findViewById(R.id.home_view_pager);
        mPagerAdapter = new CategoryPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);
        // Keeps up to 4 pages on each side of the current one alive.
        mViewPager.setOffscreenPageLimit(4);
        mViewPager.addOnPageChangeListener(mPageChangeListener);

        mGenderView = findViewById(R.id.gender_view);

        View top_view = findViewById(R.id.home_title_view);
        // Below KitKat the title has no top margin; from KitKat on it is pushed down by the status
        // bar height when that height is known.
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
            if (!TextUtils.isEmpty(pushLink)) {
                handlePushUrl(pushLink);
            }

            int favoriteTag = intent.getIntExtra("favorite_comic_notify_tag", -1);
            // A missing extra reads as -1, so any tag of 0 or more opens the book case.
            if (favoriteTag > -1) {
                // Open the book case from a favorite notification
                final Intent bookCaseIntent = new Intent(this, BookCaseActivity.class);
                bookCaseIntent.putExtra("type", 1);
                bookCaseIntent.putExtra("position", 0);
                // NEW_TASK with CLEAR_TASK clears the existing task before the book case starts.
                bookCaseIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivity(bookCaseIntent);
                Logger.d(TAG, "initData: favoriteTag = " + favoriteTag);
            }
        }
    }

    private void initGenderView() {
        int gender = UserSettings.getGender(this);
        // Gender 1 shows the boy icon; any other value, including 0, shows the girl icon.
        if (gender == 1) {
            mGenderView.setImageResource(R.drawable.ic_gender_boy_24);
        } else {
            mGenderView.setImageResource(R.drawable.ic_gender_girl_24);
        }
        // The tag holds the current gender; the click handler reads it to decide the next one.
        mGenderView.setTag(gender);
        mGenderView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o instanceof Integer) {
                    final int lastGender = (int) o;
                    int newGender = 0;
                    // Toggles 1 to 2 and any other value to 1, then stores it and broadcasts the
                    // new value locally.
                    if (lastGender == 1) {
                        newGender = 2;
                        mGenderView.setImageResource(R.drawable.ic_gender_girl_24);
                        AnalyticsHelper.onGenderChanged(HomeActivity.this, "female");
                        showToast(HomeActivity.this, R.string.cmui_all_change_user_gender_to_woman);
                    } else {
                        newGender = 1;
                        mGenderView.setImageResource(R.drawable.ic_gender_boy_24);
                        AnalyticsHelper.onGenderChanged(HomeActivity.this, "male");
                        showToast(HomeActivity.this, R.string.cmui_all_change_user_gender_to_man);
                    }
                    mGenderView.setTag(newGender);
                    UserSettings.setGender(HomeActivity.this, newGender);
                    final Intent intent = new Intent("broadcast_action_gender_changed");
                    intent.putExtra("user_gender", newGender);
                    LocalBroadcastManager.getInstance(HomeActivity.this).sendBroadcast(intent);
                }
            }
        });
    }


    private void refreshPointBadge() {
        final UserManager mgr = UserManager.getInstance();
        // Points are only queried when a token exists; otherwise the badge keeps its last state.
        if (!TextUtils.isEmpty(mgr.token)) {
            PointService.queryPoints(mgr.userId, "manka", String.valueOf(PointLogic.getChannelId()), new PointCallback() {
                @Override
                public void onError() {

                }

                @Override
                public void onResult(int remoteStatus, boolean show, int points) {
                    // Zero or negative points hide the badge; the count is stored either way.
                    if (points > 0) {
                        mMissionHintView.setText(String.valueOf(points));
                        mMissionHintView.setVisibility(View.VISIBLE);
                    } else {
                        mMissionHintView.setVisibility(View.GONE);
                    }
                    UserSettings.setPointCount(HomeActivity.this, points);
                }
            });
        }
    }


    private void showHomeDialog(final HomeDialogResult.DialogResult dialogResult, final Bitmap bitmap) {
        // Skipped unless getCurrentActivity returns a HomeActivity, so an image that finishes
        // loading after the user moves to another screen shows nothing.
        final Activity curActivity = getCurrentActivity();
        if (!(curActivity instanceof HomeActivity))
            return;

        final HomeDialog homeDialog = new HomeDialog(this);

        View view = LayoutInflater.from(this).inflate(R.layout.home_dialog_layout, null);
        final ImageView imageView = (ImageView) view.findViewById(R.id.home_dialog_image);
        imageView.setImageBitmap(bitmap);
        ImageView cancelBtn = (ImageView) view.findViewById(R.id.home_dialog_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                homeDialog.dismiss();
            }
        });
        if (!TextUtils.isEmpty(dialogResult.linkUrl)) {
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (homeDialog.isShowing()) {
                        homeDialog.dismiss();
                    }
                    openUrl(dialogResult.linkUrl);
                }
            });
        }

        final Display defaultDisplay = curActivity.getWindowManager().getDefaultDisplay();
        final int displayWidth = defaultDisplay.getWidth();
        final int displayHeight = defaultDisplay.getHeight();

        // The dialog content is sized to the full display width and height.
        homeDialog.setContentView(view, new ViewGroup.LayoutParams(displayWidth, displayHeight));
        if (!isFinishing()) {
            homeDialog.show();
        }
    }

    /**
     * mNeedCheckForceUpdate is cleared only when a response arrives while the activity is not
     * finishing; until then a later call would request again.
     */
    private void checkForceUpdate() {
        if (mNeedCheckForceUpdate) {
            BookCaseLogic.requestForceVersion(new ResponseCallback() {
                @Override
                public void onResponse(Response response) {
                    if (isFinishing()) {
                        return;
                    }

                    mNeedCheckForceUpdate = false;
                    if (response.result != null) {
                        final ForceVersionResult versionResult = (ForceVersionResult) response.result;
                        if (versionResult.isForceUpdate()) {
                            if (DialogUtils.needUpdate(HomeActivity.this, AppConstants.versionName, versionResult.version)) {
                                final Bundle bundle = new Bundle(2);
                                bundle.putString("apk_update_url", versionResult.url);
                                bundle.putString("dialog_message", versionResult.message);
                                showDialogFragment("force_update_apk_dialog_tag", bundle);
                                // Returning here skips AppLauncher.launch and the normal version
                                // check while a forced update is pending.
                                return;
                            }

                        }
                    }

                    // Reached when there is no result, no forced update, or the installed version
                    // is already current.
                    AppLauncher.launch(HomeActivity.this);
                    BookCaseLogic.requestAppVersion(mResponseCallback);
                }
            });
        }
    }

    private void saveMainViewHeight() {
        // The listener stays registered and fires on every layout pass; it writes only while the
        // stored height is still 0.
        getRootLayout().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Application application = HomeActivity.this.getApplication();
                if (UserSettings.getMainViewHeight(application) == 0) {
                    DeviceUtils.saveMainViewHeight(application, getRootLayout().getHeight());
                }
            }
        });
    }

    private void requestSystemMessages() {
        BookCaseLogic.requestSystemNotices(SystemMessageProvider.getLastNoticeId(), mResponseCallback);
        BookCaseLogic.requestMangaMessages(UserSettings.getLastMessageTime(this), mResponseCallback);
    }

    private void openDetail(int comicID) {
        Intent intent = new Intent();
        intent.setClass(this, DetailActivity.class);
        intent.putExtra("detail_id", comicID);
        intent.putExtra("is_book", false);
        intent.setType("new_user_recommend_type");
        // Started with request code 1000 and a slide-in animation.
        startActivityForResult(intent, 1000);
        overridePendingTransition(R.anim.right_in, R.anim.left_out);
    }


    private void handleNewUserRecommend() {
        Intent intent = getIntent();
        String type = intent.getType();
        int detailId = intent.getIntExtra("detail_id", -1);
        // Opens the detail page only when both the recommend type and a detail id are present on
        // the launching intent.
        if (type != null && type.equals("new_user_recommend_type") && detailId != -1) {
            openDetail(detailId);
        }
    }

    private void handlePushUrl(String pushUrl) {
        openUrl(pushUrl);
    }

    @Override
    protected Fragment createDialogFragment(String tag, Bundle bundle) {
        if ("force_update_apk_dialog_tag".equals(tag)) {

            View dialogView = createDialogView(tag, bundle);

            ForceUpdateDialog dialog = ForceUpdateDialog.newInstance();
            dialog.setDialogView(dialogView);
            // Cannot be dismissed by touch or back; the only ways out are the update link or the
            // exit button.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);

            return dialog;
        }
        return super.createDialogFragment(tag, bundle);
    }

    @Override
    protected View createDialogView(String tag, Bundle bundle) {
        if ("update_apk_dialog_tag".equals(tag)) {
            ConfirmDialog view = new ConfirmDialog(this);
            String message = "";
            // A null bundle gives an empty message rather than a missing one.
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
            ConfirmDialog view = new ConfirmDialog(this);
            String message = bundle.getString("dialog_message", "");
            final String apkUrl = bundle.getString("apk_update_url", "");

            view.setMessage(message);
            view.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialogFragment("force_update_apk_dialog_tag");
                    // Declining a forced update leaves the app instead of continuing.
                    exitApp();
                }
            });
            view.setConfirmText(R.string.cmui_all_update_tem);
            view.setCancelText(R.string.cmui_all_exit);
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    DialogUtils.openDownloadUrl(HomeActivity.this, apkUrl);
                }
            });
            return view;
        } else if ("SERVER_MAINTENANCE_ANNOUNCEMENT".equals(tag)) {
            ConfirmDialog view = new ConfirmDialog(this);
            String message = bundle.getString("dialog_message");
            view.setMessage(message);
            view.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dismissDialogFragment("SERVER_MAINTENANCE_ANNOUNCEMENT");
                }
            });
            view.setCancelViewVisible(false);
            return view;
        }
        return super.createDialogView(tag, bundle);
    }


    public SlidingTabLayout getTabLayout() {
        return mTabLayout;
    }


    public void requestNewUserInfo() {
        int status = UserSettings.getNewUserStatus(this);

        // Only asked while the status is still UNCHECKED, so a stored answer is never refreshed
        // here.
        if (UserStatusCodes.UNCHECKED == status) {
            BookCaseLogic.requestNewUserInfo(new ResponseCallback() {

                @Override
                public void onResponse(Response response) {
                    if (response == null || response.result == null) {
                        return;
                    }
                    NewUserResult newUserResult = (NewUserResult) response.result;
                    if (newUserResult.isSuccess() && newUserResult.data != null) {
                        // New users are marked NEW_USER; known users are marked OLD_USER and the
                        // new-user guide flag is switched off.
                        if (newUserResult.data.isNewUser) {
                            UserSettings.setNewUserStatus(HomeActivity.this, UserStatusCodes.NEW_USER);
                        } else {
                            UserSettings.setNewUserStatus(HomeActivity.this, UserStatusCodes.OLD_USER);
                            UserSettings.setNewUserFlag(HomeActivity.this, UserStatusCodes.NEW_USER_GUIDE, false);
                        }
                    }

                }
            });
        }
    }

    public void requestAppConfig() {
        // Requested only while no configuration is held; a failed or unsuccessful result leaves it
        // null for the next attempt.
        if (AppConfigLogic.getConfig() == null) {
            BookCaseLogic.requestAppConfig(new ResponseCallback() {

                @Override
                public void onResponse(Response response) {
                    if (response.result != null) {
                        AppConfigResult result = (AppConfigResult) response.result;
                        if (result.isSuccess() && result.config != null) {
                            AppConfigLogic.setConfig(result.config);
                        }
                    }
                }
            });
        }
    }

    private void requestApiConfiguration() {
        if (ComicApps.isAnalyticsEnabled) {
            BookCaseLogic.requestApiConfiguration(new ResponseCallback() {

                @Override
                public void onResponse(Response response) {
                    if (response.result instanceof ApiConfiguration) {
                        // Cleared once a configuration arrives, so later creations skip the
                        // request while the flag stays false.
                        ComicApps.isAnalyticsEnabled = false;
                        final ApiConfiguration configuration = (ApiConfiguration) response.result;
                        ApiCodes.applyConfiguration(ComicApps.getInstance(), configuration);
                        // An empty announcement shows no dialog.
                        if (!TextUtils.isEmpty(configuration.announcement)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("dialog_message", configuration.announcement);
                            showDialogFragment("SERVER_MAINTENANCE_ANNOUNCEMENT", bundle);
                        }
                    }
                }
            });
        }
    }
}
