/*
 * Shows comic categories as channel tabs in a ViewPager whose positions wrap endlessly, with a
 * title strip kept in step with it. onCreate asks BookCaseLogic for the channel tabs. Results
 * arrive through EventBus in getChannelTabs, or in onRequestError, which falls back to cached
 * tabs. showContent then fills the adapter and picks the page. The pager's positions map to
 * channels by modulo in getRealPosition. Title taps, page scrolls and page selections all convert
 * between raw and real positions. The chosen channel id is saved in onStop and read back by
 * findChannelIndex, so the last channel is restored on the next load.
 */
package com.sysato.comic.apps;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.k;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.sysato.comic.R;
import com.sysato.comic.analytics.AnalyticsHelper;
import com.sysato.comic.apps.fragments.category.CategoryChannelFragment;
import com.sysato.comic.audio.log.Logger;
import com.sysato.comic.config.RequestIds;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.category.CategoryTitleView;
import com.sysato.comic.layouts.trend.DockBarItem;
import com.sysato.comic.logics.AppSettings;
import com.sysato.comic.logics.bookcase.BookCaseLogic;
import com.sysato.comic.models.channel.ChannelTabResult;
import com.sysato.comic.search.NewSearchActivity;
import com.sysato.comic.utils.LocaleUtils;
import com.bravovio.web.RequestError;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CategoryActivity extends BaseActivity {

    private CategoryTitleView titleView;
    private ViewPager viewPager;
    private LoadingView loadingView;
    private View errorView;

    private ChannelPagerAdapter pagerAdapter;
    /**
     * Stays -1 until a page is selected or findChannelIndex loads the stored id. This value is
     * what onStop persists.
     */
    private int selectedChannelId = -1;

    @Override
    protected void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
        String action = intent.getAction();

        // Download update and delete broadcasts trigger the same reloadData that runs in onResume.
        if ("download_update_comic_broadcast".equals(action) ||
            "download_delete_comic_broadcast".equals(action)) {
            reloadData();
        }
    }

    /**
     * Runs on the main thread. It shows content only once initViews has created the title view and
     * adapter. A null result or null items shows the error view instead.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getChannelTabs(ChannelTabResult result) {
        if (result != null && result.items != null) {
            channelTabs = result.items;

            if (titleView != null && pagerAdapter != null) {
                showContent();
            }
        } else {
            showError();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(RequestError error) {
        // Only a failed CHANNEL_TABS request is handled here. Any cached tab list is shown in
        // place of an error.
        if (error.requestId == RequestIds.CHANNEL_TABS) {
            ChannelTabResult result = BookCaseLogic.getCachedChannelTabs();

            if (result != null && result.items != null) {
                channelTabs = result.items;
                showContent();
            } else {
                showError();
            }
        }
    }

    /**
     * Null until the first tab result arrives. It is shared by the adapter setup, the title strip
     * and the page listeners.
     */
    private ChannelTabResult.ChannelTabItem[] channelTabs;
    private View.OnClickListener searchClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NewSearchActivity.Companion.start(CategoryActivity.this, null);
        }
    };
    CategoryTitleView.OnTitleSelectedListener titleSelectedListener = new CategoryTitleView.OnTitleSelectedListener() {
        @Override
        public void onTitleSelected(int position) {
            // The tapped title index is applied as an offset from the current raw position, so the
            // pager moves to the nearest copy of that channel. Example: with 3 channels and
            // current item 52 (real 1), tapping title 2 gives offset 1 and selects 53.
            int currentItem = viewPager.getCurrentItem();
            int bPosition = pagerAdapter.getRealPosition(currentItem);

            int offset = position - bPosition;
            int selectItem = currentItem + offset;
            viewPager.setCurrentItem(selectItem, true);
        }
    };

    private ViewPager.e pageChangeListener = new ViewPager.e() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // The indicator is given the wrapped channel index plus the scroll fraction, not the
            // raw pager position.
            int bPosition = pagerAdapter.getRealPosition(position);
            titleView.updateIndicator(bPosition, positionOffset);
        }

        @Override
        public void onPageSelected(int position) {
            // The first and last pages jump back towards the middle so paging looks endless
            if (position == 0) {
                // The jump is made without animation. With 3 channels the start position is 48, so
                // page 0 is replaced by 48, which also maps to channel 0.
                viewPager.setCurrentItem(getStartPosition(), false);
            } else if (position == 99) {
                // Page 99 is replaced by the page one full channel cycle after the start position,
                // for example 51 with 3 channels.
                viewPager.setCurrentItem(getStartPosition() + channelTabs.length, false);
            } else {
                int bPosition = pagerAdapter.getRealPosition(position);

                // The guard keeps selectedChannelId unchanged while no tabs are loaded.
                if (channelTabs != null && channelTabs.length > 0) {
                    selectedChannelId = channelTabs[bPosition].id;
                }

                titleView.setSelectedPosition(bPosition);
                // Tells local receivers the newly selected channel index.
                sendResetStatus(bPosition);

                // Removing the pending runnable before posting means only a selection that stays
                // for 2 seconds is reported. Fast swipes report just the last channel.
                handler.removeCallbacks(uploadShowRunnable);
                handler.postDelayed(uploadShowRunnable, 2000);
            }
        }

        @Override
        public void onPageScrollStateChanged(int i) {}
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Tapping the error view shows the spinner again and repeats the same tab request made
            // in onCreate.
            showLoading();
            BookCaseLogic.requestChannelTabs(pageId);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Views must be found after setContentView and before readIntentParams, initGenderView and
        // showLoading, which all use them. The tab request comes last, so its result finds the
        // adapter ready.
        initBase();

        setContentView(R.layout.activity_category_view);
        setDockBarItem(DockBarItem.DOCK_BAR_ITEM_CATEGORY);

        initViews();
        readIntentParams();
        initGenderView();
        showLoading();

        BookCaseLogic.requestChannelTabs(pageId);

        super.onCreate(savedInstanceState);
    }

    private void initGenderView() {
        titleView.setUserGender(AppSettings.getUserGender(this));
        titleView.setGenderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's tag carries the current gender: 1 switches to 2 and reports "female",
                // and any other value switches to 1.
                Object obj = v.getTag();

                if (obj instanceof Integer) {
                    int gender = (Integer) obj;

                    if (gender == 1) {
                        gender = 2;
                        AnalyticsHelper.onGenderChanged(CategoryActivity.this, "female");
                        showToast(CategoryActivity.this, R.string.cmui_all_change_user_gender_to_woman);

                    } else {
                        gender = 1;
                        AnalyticsHelper.onGenderChanged(CategoryActivity.this, "male");
                        showToast(CategoryActivity.this, R.string.cmui_all_change_user_gender_to_man);
                    }

                    // The new gender is saved before the local broadcast, so receivers reading
                    // AppSettings see the new value.
                    AppSettings.setUserGender(CategoryActivity.this, gender);

                    titleView.setUserGender(gender);

                    Intent intent = new Intent("broadcast_action_gender_changed");
                    intent.putExtra("user_gender", gender);
                    LocalBroadcastManager.getInstance(CategoryActivity.this).sendBroadcast(intent);
                }
            }
        });

        // For English the gender switch is hidden.
        if (LocaleUtils.INSTANCE.isEnglish()) {
            titleView.setGenderVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
        }
    }

    private Runnable uploadShowRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("PAGE_SHOW_UPLOAD", "run: UploadCategoryPageShow :" + selectedChannelId);

            // A report still pending when the activity is finishing is dropped.
            if (!isFinishing()) {
                AnalyticsHelper.uploadCategoryPageShow(CategoryActivity.this, selectedChannelId);
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseBase();

        // Removes any page-show report still waiting in the handler queue.
        handler.removeCallbacks(uploadShowRunnable);
    }

    @Override
    protected void onResume() {
        super.onResume();

        reloadData();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stores the channel in the application settings, so findChannelIndex can restore it in
        // showContent.
        AppSettings.setCategoryChannelId(this.getApplication(), this.selectedChannelId);
    }

    private void initViews() {
        titleView = (CategoryTitleView) findViewById(R.id.category_title);
        viewPager = (ViewPager) findViewById(R.id.category_viewpager);
        loadingView = (LoadingView) findViewById(R.id.category_loading_view);

        ViewGroup.LayoutParams params = loadingView.getLayoutParams();
        params.width = getResources().getDisplayMetrics().widthPixels;
        // The loading view fills the screen minus the status bar, dock bar and action bar heights.
        params.height = getResources().getDisplayMetrics().heightPixels
                - AppSettings.getStatusBarHeight(this) - AppSettings.getDockBarHeight(this) - getActionBarHeight();
        loadingView.setLayoutParams(params);
        errorView = findViewById(R.id.category_loading_error_view);
        errorView.setOnClickListener(retryClickListener);

        FragmentManager fragmentManager = getSupportFragmentManager();
        pagerAdapter = new ChannelPagerAdapter(fragmentManager);
        viewPager.setAdapter(pagerAdapter);
        viewPager.a(pageChangeListener);

        titleView.setTitleSelectedListener(titleSelectedListener);
        titleView.setSearchClickListener(searchClickListener);
    }

    /**
     * Broadcasts locally with the channel index under "category_position".
     */
    public void sendResetStatus(int index) {
        Intent intent = new Intent("broadcast_action_reset_status");
        intent.putExtra("category_position", index);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // If the theme does not resolve actionBarSize, the height stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return actionBarHeight;
    }

    private int findChannelIndex() {
        // Overwrites selectedChannelId with the stored value. If no tab has that id, it falls back
        // to index 0. channelTabs must already be set.
        selectedChannelId = AppSettings.getCategoryChannelId(getApplication());

        for (int i = 0; i < channelTabs.length; i++) {
            if (channelTabs[i].id == selectedChannelId) {
                return i;
            }
        }

        return 0;
    }

    private String[] getChannelTitles() {
        // A null tab list yields an empty title array.
        int length = channelTabs == null ? 0 : channelTabs.length;
        String[] titles = new String[length];

        for (int i = 0; i < length; i++) {
            titles[i] = channelTabs[i].title;
        }

        return titles;
    }

    private void showLoading() {
        viewPager.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void showContent() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // The channels are set before getStartPosition, because the start depends on the channel
        // count. Example: 3 channels with the stored channel at index 2 gives 48 + 2 = 50.
        pagerAdapter.setChannels(channelTabs);

        int index = findChannelIndex();
        int start = getStartPosition();
        int currentPosition = start + index;
        viewPager.setCurrentItem(currentPosition);
        titleView.setTitles(getChannelTitles(), index);
    }

    // Page near the middle of the pager that shows the first channel
    private int getStartPosition() {
        // This picks the page at or below 50 whose real position is 0. With 3 channels, 50 % 3 = 2
        // gives 48. With no channels it gives 50.
        int bPosition = pagerAdapter != null ? pagerAdapter.getRealPosition(50) : 0;
        return 50 - bPosition;
    }

    private void showError() {
        viewPager.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }

    private void readIntentParams() {
        Intent intent = getIntent();

        if (intent != null) {
            String channelIdStr = intent.getStringExtra("intent_extra_first_param");
            if (!TextUtils.isEmpty(channelIdStr)) {
                // The extras arrive as strings. A non-numeric value makes Integer.parseInt throw
                // NumberFormatException. A valid id is stored and later picked up by
                // findChannelIndex.
                int channelId = Integer.parseInt(channelIdStr);
                AppSettings.setCategoryChannelId(this.getApplication(), channelId);
            }

            String cartoonTypeStr = intent.getStringExtra("intent_extra_second_param");
            if (!TextUtils.isEmpty(cartoonTypeStr)) {
                int cartoonType = Integer.parseInt(cartoonTypeStr);
                AppSettings.setCategoryCartoonType(this.getApplication(), cartoonType);
            }
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        // Only the back key's down event is consumed, to show the exit dialog. All other events
        // pass to the superclass.
        if (event.getAction() == KeyEvent.ACTION_DOWN &&
                event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            showDialog("exit_dialog_tag");
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    /**
     * Maps raw pager positions to channels through getRealPosition. b() returns a fixed 100, which
     * matches the 0 and 99 checks in onPageSelected.
     */
    private class ChannelPagerAdapter extends k {

        private ChannelTabResult.ChannelTabItem[] channels;

        public ChannelPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        public void setChannels(ChannelTabResult.ChannelTabItem[] channels) {
            this.channels = channels;
            c();
        }

        @Override
        public Fragment a(int position) {
            // Each fragment gets the channel id, its wrapped index and the raw pager position.
            int bPosition = getRealPosition(position);
            return CategoryChannelFragment.newInstance(channels[bPosition].id, bPosition, position);
        }

        @Override
        public CharSequence c(int position) {
            return channels[getRealPosition(position)].title;
        }

        @Override
        public int b() {
            return 100;
        }

        /**
         * Example: position 52 with 3 channels gives 1. A null or empty channel array always gives
         * 0, which avoids a modulo by zero.
         */
        public int getRealPosition(int position) {
            if (channels == null || channels.length == 0) {
                return 0;
            }
            return position % channels.length;
        }

        // No pager state is kept
        @Override
        public Parcelable a() {
            return null;
        }
    }
}
