/*
 * Shows the bookcase screen: a sign-in banner above a tab strip and a pager holding history,
 * favorite and download fragments, each cached by page type in fragmentCache so onRestart and the
 * edit button can reach them. onCreate reads the launch intent for the starting tab and inner
 * sub-tab, sizes the banner from the screen width, then builds the pager, clamping the starting
 * tab into range. Sign-in data comes either from a cache or through an EventBus event on the main
 * thread, and both paths end in setSignInDays. A page-show report is posted two seconds after a
 * page is selected and is cancelled if another selection or destroy comes first.
 */
package com.sysato.comic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k;
import androidx.viewpager.widget.ViewPager;

import com.flyco.tablayout.SlidingTabLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sysato.comic.R;
import com.sysato.comic.apps.BaseActivity;
import com.sysato.comic.apps.fragments.bookcase.BookCaseTabFragment;
import com.sysato.comic.apps.fragments.bookcase.DownloadFragment;
import com.sysato.comic.apps.fragments.bookcase.FavoriteFragment;
import com.sysato.comic.apps.fragments.bookcase.HistoryFragment;
import com.sysato.comic.audio.log.Logger;
import com.sysato.comic.layouts.trend.DockBarItem;
import com.sysato.comic.logics.bookcase.BookCaseLogic;
import com.sysato.comic.logics.favorite.UnreadCountLogic;
import com.sysato.comic.stats.AnalyticsHelper;
import com.sysato.comic.models.GetBookCaseBannerDataResult;
import com.sysato.comic.models.UserManager;
import com.sysato.comic.utils.DeviceUtils;
import com.sysato.comic.utils.LocaleUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BookCaseActivity extends BaseActivity {
    private static final String TAG = Logger.tag("BookCaseActivity");
    // 历史、收藏、下载
    private static final int[] tabTitles = new int[]{R.string.cmui_all_history, R.string.cmui_all_favorite, R.string.cmui_all_download};

    /**
     * Static, so the last selected page outlives this instance: readIntentArgs falls back to it
     * when the intent has no "type", and resetSelectedPage puts it back to 0.
     */
    private static int currentPage = 0;
    // 签到天数文字离右边的比率
    private static final float[] bannerRightMarginRatios = new float[]{0.087f, 0.067f, 0.056999996f, 0.040999997f};
    /**
     * Both ratio arrays and signInTextSizes are indexed by the digit-count bucket from
     * setSignInDays, 0 for one digit up to 3 for four, and each ratio is multiplied by the screen
     * width in pixels to give a margin.
     */
    private static final float[] bannerBottomMarginRatios = new float[]{0.047f, 0.047f, 0.055999998f, 0.058000002f};
    /**
     * Text sizes in sp, so a longer day count is drawn smaller.
     */
    private static final int[] signInTextSizes = new int[]{24, 24, 20, 20};
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private RelativeLayout signInLayout;
    private ImageView editView;
    private ImageView signInStatusView;
    private TextView signInDaysView;
    private View bannerLayout;

    /**
     * Filled lazily by the adapter, which appends only when the lookup for that type returns null,
     * so it holds at most one fragment per type 0 to 2.
     */
    private SparseArray<BookCaseTabFragment> fragmentCache = new SparseArray<>();
    private BookCasePagerAdapter pagerAdapter;
    /**
     * -1 means no tab was requested; setupViewPager clamps it into 0..2.
     */
    private int initialTab = -1;
    /**
     * Sub-tab index given only to the fragment on the initial tab; the other pages get
     * defaultPosition().
     */
    private int initialPosition = -1;
    /**
     * Forwarded to HistoryFragment.newInstance when the history page is first created.
     */
    private boolean shortCutHistory = false;

    /**
     * "type" picks the top tab and "position" the sub-tab inside it; FLAG_ACTIVITY_CLEAR_TOP
     * removes activities above an existing instance of this screen in the task instead of stacking
     * a new one over them.
     */
    public static void start(Context context, int type, int position) {
        Intent intent = new Intent(context, BookCaseActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("position", position);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    /**
     * Banner click handler: the click is reported to analytics whether it led to sign-in or to
     * login.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserManager.isLoggedIn()) {
                // 已经登录,可签到
                openSignIn();
            } else {
                // 未登录,去登录
                openLogin();
            }
            AnalyticsHelper.reportBannerClick(BookCaseActivity.this);
        }
    };

    /**
     * Maps the current page to an analytics label; a page type of -1 or any other value outside
     * 0..2 is reported as "unknown".
     */
    private Runnable pageShowRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.debug("PAGE_SHOW_UPLOAD", "run: UploadBookCaseFeatureShow");
            // Runs two seconds after it was posted, so the activity may already be finishing by
            // then.
            if (!isFinishing() && pagerAdapter != null) {
                int type = pagerAdapter.pageType(currentPage);
                String pt = "unknown";
                switch (type) {
                    case 0:
                        pt = "history";
                        break;
                    case 1:
                        pt = "collect";
                        break;
                    case 2:
                        pt = "download";
                        break;
                }
                AnalyticsHelper.reportPageShow(BookCaseActivity.this, pt);
            }
        }
    };

    /**
     * Index 2 is the download tab in tabTitles; which tabLayout call is made depends on clickable.
     */
    @Override
    protected synchronized void setTabsEnabled(boolean clickable) {
        super.setTabsEnabled(clickable);
        if (clickable) {
            tabLayout.b(2);
        } else {
            tabLayout.c(2);
        }
    }
    /**
     * Index 1 is the favorite tab; the result decides which tabLayout call it gets.
     */
    private void refreshTabState() {
        UnreadCountLogic.queryCount(this, new UnreadCountLogic.UnreadCountListener() {
            @Override
            public void onResult(Object result) {
                // A count of zero or below takes the else branch.
                Integer integer = (Integer) result;
                if (integer > 0) {
                    tabLayout.b(1);
                } else {
                    tabLayout.c(1);
                }
            }
        });
    }

    /**
     * Order matters: views are bound after setContentView, banner sizing needs the views from
     * initViews, and readIntentArgs must run before setupViewPager because the adapter reads
     * initialTab and initialPosition when it creates fragments.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_book_case);
        setDockBarItem(DockBarItem.DOCK_BAR_ITEM_BOOK_CASE);
        registerEventBus();
        readIntentArgs();
        initViews();
        adjustBannerSize();
        setupViewPager();
        refreshSignInState();
        setEditEnabled(true);
    }


    /**
     * Re-queries the unread count each time the screen becomes visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refreshTabState();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // Drops a pending page-show report so it cannot run for a destroyed screen.
        handler.removeCallbacks(pageShowRunnable);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        refreshSignInState();
        refreshTabState();
        // Pages the adapter has not created yet have no cache entry and are skipped.
        if (pagerAdapter != null) {
            for (int i = 0; i < tabTitles.length; i++) {
                int type = pagerAdapter.pageType(i);
                BookCaseTabFragment fragment = fragmentCache.get(type);
                if (fragment != null) {
                    fragment.refresh();
                }
            }
        }
    }

    /**
     * Example: an intent with no extras sets initialTab to the static currentPage, say 2 from the
     * last visit, and initialPosition to defaultPosition(). With no intent, initialTab stays -1
     * and later becomes 0.
     */
    private void readIntentArgs() {
        Intent intent = getIntent();
        if (intent != null) {
            initialTab = intent.getIntExtra("type", -1);
            initialPosition = intent.getIntExtra("position", defaultPosition());
            if (initialTab == -1) {
                initialTab = currentPage;
            }
        }
    }

    /**
     * Sub-tab used when none was requested: 1 when DeviceUtils.isSecondTabDefault() is true,
     * otherwise 0.
     */
    private int defaultPosition() {
        return DeviceUtils.isSecondTabDefault() ? 1 : 0;
    }

    private void initViews() {
        ImmersionBar.with(this)
                .transparentStatusBar()
                .statusBarDarkFont(true)
                .init();

        tabLayout = (SlidingTabLayout) findViewById(R.id.book_case_tab_layout);
        viewPager = (ViewPager) findViewById(R.id.book_case_view_pager);
        signInLayout = (RelativeLayout) findViewById(R.id.user_sign_in_layout);
        signInStatusView = (ImageView) findViewById(R.id.user_sign_in_status);
        signInDaysView = (TextView) findViewById(R.id.user_sign_in_days);
        bannerLayout = findViewById(R.id.book_case_banner_layout);

        AppBarLayout appBarLayout = (AppBarLayout) findViewById(R.id.appbar);
        // Switches the status bar between transparent and colored as the app bar collapses.
        appBarLayout.addOnOffsetChangedListener(new OffsetChangedListener());

        viewPager.a(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                // Removing before posting keeps a single pending report, so fast swiping reports
                // only the page that stays selected for 2000 ms.
                handler.removeCallbacks(pageShowRunnable);
                handler.postDelayed(pageShowRunnable, 2000);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        editView = (ImageView) findViewById(R.id.bookcase_edit_view);
        editView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the manager activity that matches the current page's type, passing the
                // fragment's selected sub-tab as "type".
                int item = viewPager.getCurrentItem();

                int type = pagerAdapter.pageType(item);
                // If that page's fragment is not cached yet, the click does nothing.
                BookCaseTabFragment fragment = fragmentCache.get(type, null);
                if (fragment != null) {
                    int tab = fragment.getSelectedType();
                    Intent intent;
                    switch (type) {
                        case 0:
                            intent = new Intent(BookCaseActivity.this, HistoryManagerActivity.class);
                            intent.putExtra("type", tab);
                            startActivity(intent);
                            break;
                        case 1:
                            intent = new Intent(BookCaseActivity.this, FavoriteManagerActivity.class);
                            intent.putExtra("type", tab);
                            startActivity(intent);
                            break;
                        case 2:
                            intent = new Intent(BookCaseActivity.this, DownloadManagerActivity.class);
                            intent.putExtra("type", tab);
                            startActivity(intent);
                            break;
                    }
                }
            }
        });
        bannerLayout.setOnClickListener(tabClickListener);
    }

    private void adjustBannerSize() {
        float v = getResources().getDisplayMetrics().widthPixels;
        int width = (int) v;
        // Example: with a width of 1080 px, h = (int)(1080 / 2.4615386) = 438.
        int h = (int) (v / 2.4615386f);// 宽高比
        // banner高度
        int bannerHeight = h - (int) (getResources().getDimension(R.dimen.size_25));
        ViewGroup.LayoutParams bp = bannerLayout.getLayoutParams();
        bp.width = width;
        bp.height = bannerHeight;
        bannerLayout.setLayoutParams(bp);

        // 签到布局高度比banner大
        ViewGroup.LayoutParams sp = signInLayout.getLayoutParams();
        sp.width = width;
        sp.height = h;
        signInLayout.setLayoutParams(sp);
    }

    private void refreshSignInState() {
        // 显示默认背景图
        setBannerImage(UserManager.isLoggedIn(), false);
        if (UserManager.isLoggedIn()) {
            // Cached data is applied through the same handler that EventBus events use.
            GetBookCaseBannerDataResult cacheData = BookCaseLogic.getCachedBannerData(userId);
            if (cacheData != null) {
                getUserSignInDays(cacheData);
            }
        }
    }

    /**
     * Picks one of six drawables by login state, sign-in state and English locale; signedIn is
     * ignored when loggedIn is false.
     */
    private void setBannerImage(boolean loggedIn, boolean signedIn) {
        if (loggedIn) {
            // 已登录
            if (signedIn) {
                // 已签到
                if (LocaleUtils.INSTANCE.isEnglish()) {
                    signInStatusView.setImageResource(R.drawable.bookcase_banner_signed_in_en);
                } else {
                    signInStatusView.setImageResource(R.drawable.bookcase_banner_signed_in);
                }
            } else {
                // 未签到
                if (LocaleUtils.INSTANCE.isEnglish()) {
                    signInStatusView.setImageResource(R.drawable.bookcase_banner_default_en);
                } else {
                    signInStatusView.setImageResource(R.drawable.bookcase_banner_default);
                }
            }
        } else {
            if (LocaleUtils.INSTANCE.isEnglish()) {
                signInStatusView.setImageResource(R.drawable.bookcase_banner_not_login_en);
            } else {
                signInStatusView.setImageResource(R.drawable.bookcase_banner_not_login);
            }
        }
    }

    /**
     * EventBus delivers results here on the main thread; failed results or null data leave the
     * banner unchanged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getUserSignInDays(GetBookCaseBannerDataResult dataResult) {
        if (dataResult.isSuccess() && (dataResult.data != null)) {
            setSignInDays(dataResult.data.days, dataResult.data.isSignedIn());
        }
    }

    private void setSignInDays(int days, boolean signedIn) {
        // Buckets the count by digit count; zero and negative values fall into bucket 0.
        int textLengthType;// 0,1,2,3
        if (days > 9999) {
            // Values above 9999 are shown as 9999 so they fit the four-digit layout.
            days = 9999;
            textLengthType = 3;
        } else if (days > 999) {
            textLengthType = 3;
        } else if (days > 99) {
            textLengthType = 2;
        } else if (days > 9) {
            textLengthType = 1;
        } else {
            textLengthType = 0;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) signInDaysView.getLayoutParams();
        // Example: 150 days gives bucket 2, so on a 1080 px screen the right margin is (int)(1080
        // * 0.057) = 61 px, the bottom margin 60 px and the text 20 sp.
        layoutParams.rightMargin = (int) (width * bannerRightMarginRatios[textLengthType]);
        layoutParams.bottomMargin = (int) (width * bannerBottomMarginRatios[textLengthType]);
        signInDaysView.setLayoutParams(layoutParams);
        signInDaysView.setTextSize(TypedValue.COMPLEX_UNIT_SP, signInTextSizes[textLengthType]);
        signInDaysView.setText(String.valueOf(days));
        // Only reached with sign-in data, so the logged-in images are used.
        setBannerImage(true, signedIn);
    }

    private void setupViewPager() {
        pagerAdapter = new BookCasePagerAdapter(getSupportFragmentManager());
        // A limit of 2 with three pages keeps all three fragments alive whichever page is shown.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        tabLayout.setViewPager(viewPager);

        // Example: a requested type of 5 becomes 2, and -3 becomes 0.
        if (initialTab < 0) {
            initialTab = 0;
        } else if (initialTab >= tabTitles.length) {
            initialTab = tabTitles.length - 1;
        }
        tabLayout.setCurrentTab(initialTab);

        // When starting on tab 0, the page-show report is scheduled here with the same two-second
        // delay used on page selection.
        if (initialTab == 0) {
            handler.removeCallbacks(pageShowRunnable);
            handler.postDelayed(pageShowRunnable, 2000);
        }
    }

    public void setEditEnabled(boolean enable) {
        // Turns off clicks on the edit button and swaps its background to the disabled image.
        editView.setClickable(enable);
        if (enable) {
            editView.setBackgroundResource(R.drawable.ic_edit_default);
        } else {
            editView.setBackgroundResource(R.drawable.ic_edit_disable);
        }
    }

    @Override
    protected void resetSelectedPage() {
        super.resetSelectedPage();
        // Resetting the static page makes the next instance opened without a "type" start on tab
        // 0.
        currentPage = 0;
    }

    /**
     * Pager adapter over the three tab pages; the fragments it returns are stored in and reused
     * from fragmentCache.
     */
    private class BookCasePagerAdapter extends k {
        public BookCasePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        /**
         * Creates and caches the fragment for this position's type on first request; for a cached
         * fragment it calls selectTab with the sub-tab index instead.
         */
        @Override
        public Fragment a(int position) {
            int idx;
            switch (pageType(position)) {
                case 0:
                    // Example: launched with type 1 and position 2, page 1 opens on sub-tab 2,
                    // while pages 0 and 2 get defaultPosition().
                    idx = position == initialTab ? initialPosition : defaultPosition();

                    HistoryFragment fragment = (HistoryFragment) fragmentCache.get(0);
                    if (fragment == null) {
                        Logger.debug(TAG, "getItem: mShortCutHistory = " + shortCutHistory);
                        fragment = HistoryFragment.newInstance(idx, shortCutHistory);
                        fragmentCache.append(0, fragment);
                    } else {
                        fragment.selectTab(fragment, idx);
                    }
                    return fragment;
                case 1:
                    idx = position == initialTab ? initialPosition : defaultPosition();

                    FavoriteFragment fragment1 = (FavoriteFragment) fragmentCache.get(1);
                    if (fragment1 == null) {
                        fragment1 = FavoriteFragment.newInstance(idx);
                        fragmentCache.append(1, fragment1);
                    } else {
                        fragment1.selectTab(fragment1, idx);
                    }
                    return fragment1;
                case 2:
                    idx = position == initialTab ? initialPosition : defaultPosition();

                    DownloadFragment fragment2 = (DownloadFragment) fragmentCache.get(2);
                    if (fragment2 == null) {
                        fragment2 = DownloadFragment.newInstance(idx);
                        fragmentCache.append(2, fragment2);
                    } else {
                        fragment2.selectTab(fragment2, idx);
                    }
                    return fragment2;
                default:
                    return null;
            }
        }

        @Nullable
        @Override
        public CharSequence c(int position) {
            // Title comes from tabTitles, whose order fixes the tab order.
            return getResources().getString(tabTitles[position]);
        }

        @Override
        public int b() {
            return tabTitles.length;
        }

        /**
         * Positions 0 to 2 map to the same type; anything else gives -1, which matches no switch
         * case and finds no cache entry.
         */
        private int pageType(int position) {
            switch (position) {
                case 0:
                    return 0;
                case 1:
                    return 1;
                case 2:
                    return 2;
                default:
                    return -1;
            }
        }
    }

    /**
     * Colors the status bar once the app bar is fully collapsed and makes it transparent again
     * when it expands; the flag reconfigures ImmersionBar only when that state changes, not on
     * every offset callback.
     */
    private class OffsetChangedListener implements AppBarLayout.OnOffsetChangedListener {
        private boolean statusBarTransparent = true;

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            // verticalOffset is zero or negative while collapsing, so its absolute value is
            // compared with the total scroll range.
            if (Math.abs(verticalOffset) >= appBarLayout.getTotalScrollRange()) {
                // 显示状态栏
                if (statusBarTransparent) {
                    Logger.debug(TAG, "show status bar, verticalOffset = " + verticalOffset + ": max = " + appBarLayout.getTotalScrollRange());
                    TypedValue colorPrimary = new TypedValue();
                    // The resolved resourceId of colorPrimaryDark is passed as the status bar
                    // color resource.
                    BookCaseActivity.this.getTheme().resolveAttribute(R.attr.colorPrimaryDark, colorPrimary, true);
                    ImmersionBar.with(BookCaseActivity.this)
                            .statusBarDarkFont(true)
                            .statusBarColor(colorPrimary.resourceId)
                            .init();
                    statusBarTransparent = false;
                }
            } else {
                // 隐藏状态栏
                if (!statusBarTransparent) {
                    Logger.debug(TAG, "hide status bar,  verticalOffset = " + verticalOffset + ": max = " + appBarLayout.getTotalScrollRange());
                    ImmersionBar.with(BookCaseActivity.this)
                            .statusBarDarkFont(true)
                            .transparentStatusBar()
                            .init();
                    statusBarTransparent = true;
                }
            }
        }
    }
}
