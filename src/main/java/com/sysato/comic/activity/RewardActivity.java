/*
 * Shows a reward screen for one item, named by a non-negative "detail_id" extra, with two pager
 * tabs of RewardFragment pages and a button that sends a reward amount. With an access token, the
 * button opens a bottom picker offering 10, 100, 1000 or a custom amount. Custom amounts come from
 * a RewardAmountPicker dialog, and any above 1000 pass through a confirmation dialog first. Each
 * send shows a non-cancelable progress dialog and calls RewardApi. The EventBus handlers close
 * that dialog, show a toast and, on success, add the amount to every cached page; fragmentCache is
 * what lets the adapter and these handlers reach the same page instances.
 */
package com.sysato.comic.activity;

import org.greenrobot.eventbus.Subscribe;

import app.dialog.ClickTagDialog;
import app.dialog.IndexChangeListener;

import app.activity.BaseToolbarActivity;

import app.args.ActivityExtras;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.flyco.tablayout.SlidingTabLayout;
import com.gyf.immersionbar.ImmersionBar;
import com.sysato.comic.apps.fragments.reward.RewardFragment;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.reward.R;
import com.bravovio.web.ServiceError;

import app.account2.UserSession;

import app.ui.picker.RewardAmountPicker;

import app.comic.util2.AnalyticsEvents;
import app.comic.util2.DraweeStyleUtils;
import app.comic.util2.NumberFormatter;
import app.comic.util2.SpmReporter;

import app.analytics.ShareTrackerHub;

import app.api2.RewardApi;

import api.RequestCodes;

import app.font.LanguageUtils;

import app.home.model.SpendCurrencyResult;

import app.dialog4.CancelableDialogFragment;
import app.dialog4.ViewDialogFragment;

import extras.PageSource;

import com.sysato.comic.page.lifecycle.PageObserver;

import org.greenrobot.eventbus.ThreadMode;

public class RewardActivity extends BaseToolbarActivity implements PageSource {
    /**
     * Tag under which the custom-amount dialog is added; the confirm listener looks the dialog up
     * by the same string, so the two must match.
     */
    private static final String SELF_REWARD_DIALOG_TAG = "self_reward_dialog_tag";
    private static final String CONFIRM_REWARD_DIALOG_TAG = "CONFIRM_REWARD_DIALOG_TAG";
    /**
     * Bundle key used both for the confirmation dialog arguments and for reading the sent amount
     * back from a successful result's params.
     */
    private static final String REWARD_COUNT_KEY = "REWARD_COUNT";
    /**
     * Tag of the progress dialog; createDialogFragment turns it into a dialog that cannot be
     * canceled, so only the reply handlers close it.
     */
    private static final String DIALOG_PROGRESS_BAR = "show_loading";

    // Each entry: {tab title string, reward type}
    private static final int[][] rewardOptions = {{R.string.reward_tab_one, 1}, {R.string.reward_tab_two, 2}};
    /**
     * Amount-line format strings indexed by the current pager position, so this array must have
     * one entry per tab in rewardOptions.
     */
    private static final int[] rewardTitleIds = {R.string.reward_amount_format_one, R.string.reward_amount_format_two};
    private RewardPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    private ViewPager viewPager;
    private TextView titleView;
    /**
     * Time in milliseconds of the last accepted click; it starts at zero, so the first click
     * always passes the one-second check.
     */
    private long lastClickTime;

    private LinearLayout rewardButton;
    private SimpleDraweeView coverImage;
    private SimpleDraweeView bannerImage;
    private TextView amountView;

    /**
     * Pages keyed by pager position, filled by getItem and instantiateItem and read when a reward
     * succeeds or the user state changes.
     */
    private SparseArray fragmentCache = new SparseArray();
    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Without an access token the login prompt is shown instead of the picker.
            if (UserSession.hasAccessToken()) {
                ClickTagDialog.factory
                        .newInstance(
                                new IndexChangeListener() {
                                    @Override
                                    public void onIndexChanged(int newIndex) {
                                        // Options 0, 1 and 2 send 10, 100 and 1000 directly, so
                                        // 1000 skips the large-amount confirmation; option 3 opens
                                        // the custom amount dialog; any other index does nothing.
                                        switch (newIndex) {
                                            case 0:
                                                sendRewardCount(10);
                                                break;
                                            case 1:
                                                sendRewardCount(100);
                                                break;
                                            case 2:
                                                sendRewardCount(1000);
                                                break;
                                            case 3:
                                                showSelfRewardDialog();
                                                break;
                                        }
                                    }
                                })
                        .show(getSupportFragmentManager(), "reward_bottom");
            } else {
                showLoginPrompt();
            }
        }
    };
    /**
     * Lets pages update the shared header: a page passes a plural word for the title text and a
     * count that becomes the highlighted amount line.
     */
    private RewardFragment.RewardListener rewardCallback =
            new RewardFragment.RewardListener() {
                @Override
                public void onHeaderTextChanged(String pluralStr) {
                    titleView.setText(getResources().getString(R.string.reward_header_format, pluralStr));
                }

                @Override
                public void onCountChanged(int count) {
                    amountView.setText(createRewardSpannable(count));
                }
            };
    private View.OnClickListener selfRewardConfirmListener =
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Repeat taps within a second are dropped, so one tap sends at most one
                    // reward.
                    if (isClickAllowed()) {
                        Fragment fragment =
                                getSupportFragmentManager().findFragmentByTag(SELF_REWARD_DIALOG_TAG);
                        // If the dialog is gone or its content is not the picker, the tap is
                        // ignored without a message.
                        if (fragment == null) {
                            return;
                        }
                        View contentView = ((ViewDialogFragment) fragment).getContentView();
                        RewardAmountPicker picker;
                        if (contentView instanceof RewardAmountPicker) {
                            picker = (RewardAmountPicker) contentView;
                        } else {
                            return;
                        }

                        String selfRewardStr = picker.getSelfRewardStr();
                        // An empty entry leaves the count at -1, so it reaches the invalid-amount
                        // toast below, as zero does.
                        int rewardCount = -1;
                        if (!TextUtils.isEmpty(selfRewardStr)) {
                            rewardCount = Integer.parseInt(selfRewardStr);
                        }

                        if (rewardCount > 0) {
                            // The custom dialog is closed before either path. For example 500 is
                            // sent at once, while 5000 is put in a bundle and shown in the
                            // confirmation dialog, whose confirm button sends it.
                            RewardActivity.this.dismissDialog(SELF_REWARD_DIALOG_TAG);

                            // Large amounts need an extra confirmation
                            if (rewardCount > 1000) {
                                Bundle args = new Bundle(1);
                                args.putInt(REWARD_COUNT_KEY, rewardCount);
                                showDialogWithArgs(CONFIRM_REWARD_DIALOG_TAG, args);
                            } else {
                                sendRewardCount(rewardCount);
                            }
                        } else {
                            ToastUtils.showShort(getString(R.string.reward_invalid_amount));
                        }
                    }
                }
            };

    // Allows at most one click per second.
    private boolean isClickAllowed() {
        long curTime = System.currentTimeMillis();
        boolean flag = curTime - lastClickTime > 1000;
        // Only an accepted click moves lastClickTime, so rejected taps do not extend the
        // one-second wait.
        if (flag) {
            lastClickTime = curTime;
        }
        return flag;
    }

    @Override
    public boolean enable() {
        return true;
    }

    /**
     * Builds the amount line from the current tab's format string and colors the count by counting
     * back from the end. With a 2-character suffix, a 4-character count and a 12-character string,
     * end is 10 and start is 6, so characters 6 to 9 are highlighted. A count of zero or less
     * shows the fixed no-amount text instead.
     */
    private SpannableString createRewardSpannable(int count) {
        SpannableString sp;
        if (count > 0) {
            String strCount = NumberFormatter.formatCount(RewardActivity.this, count);
            String strAll = getResources().getString(rewardTitleIds[viewPager.getCurrentItem()], strCount);
            // The formatted count is followed by a suffix of 2 or 3 characters
            int num = LanguageUtils.helper.usesLongSuffix() ?3:2;
            int end = strAll.length() - num;
            int start = end - strCount.length();
            sp = new SpannableString(strAll);
            sp.setSpan(new ForegroundColorSpan(getResources().getColor(com.sysato.comic.base.ui.R.color.reward_highlight)), start, end,
                    Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        } else {
            sp = new SpannableString(getResources().getString(R.string.reward_amount_none));
        }
        return sp;
    }

    /**
     * Looks up the views, connects the pager, tab strip and reward button, and loads images from
     * the session. The cover frame is made invisible, keeping its space, when no URL is set, and
     * the banner falls back to a default drawable.
     */
    private void initViews() {
        tabLayout = (SlidingTabLayout) findViewById(R.id.tab_layout);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        coverImage = (SimpleDraweeView) findViewById(R.id.cover_image);
        bannerImage = (SimpleDraweeView) findViewById(R.id.banner_image);
        amountView = (TextView) findViewById(R.id.amount_text);
        rewardButton = (LinearLayout) findViewById(R.id.reward_button);
        titleView = (TextView) findViewById(R.id.title_text);
        pagerAdapter = new RewardPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The tab strip reads its titles from the pager's adapter, so the adapter is set first.
        tabLayout.setViewPager(viewPager);
        rewardButton.setOnClickListener(rewardClickListener);

        DraweeStyleUtils.applyRoundedImageStyle(bannerImage);
        if (!TextUtils.isEmpty(UserSession.getInstance().coverFrameUrl)) {
            coverImage.setVisibility(View.VISIBLE);
            coverImage.setImageURI(UserSession.getInstance().coverFrameUrl);
        } else {
            coverImage.setVisibility(View.INVISIBLE);
        }
        if (!TextUtils.isEmpty(UserSession.getInstance().imageUrl)) {
            bannerImage.setImageURI(UserSession.getInstance().imageUrl);
        } else {
            bannerImage.setImageResource(com.sysato.comic.base.ui.R.drawable.default_banner);
        }
    }

    /**
     * Adds a successful amount to every page created so far; positions with no cached page are
     * skipped.
     */
    private void refreshRewardFragments(int newRewardCount) {
        for (int i = 0; i < rewardOptions.length; i++) {
            RewardFragment fragment = (RewardFragment) fragmentCache.get(i);
            if (fragment != null) {
                fragment.addRewardAmount(newRewardCount);
            }
        }
    }

    /**
     * Shows the blocking progress dialog, then asks RewardApi to send the amount for
     * lastRequestCode; onRewardPostEvent and onRequestError are the handlers that close the dialog
     * again.
     */
    private void sendRewardCount(int rewardCount) {
        showDialog(DIALOG_PROGRESS_BAR);
        RewardApi.sendReward(
                getApplicationContext(), lastRequestCode, rewardCount, helper);
    }

    /**
     * Removes any earlier custom-amount dialog and adds the new one in a single transaction, so
     * only one exists under the tag. Nothing happens once the activity is finishing, and the
     * commit allows state loss so a call after state saving does not throw.
     */
    private void showSelfRewardDialog() {
        if (!isFinishing()) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            Fragment prev = fm.findFragmentByTag(SELF_REWARD_DIALOG_TAG);
            if (prev != null) {
                ft.remove(prev);
            }

            ViewDialogFragment dialog = ViewDialogFragment.newInstance();
            Bundle args = new Bundle(2);
            args.putInt("self_dialog_tag", 100);
            args.putInt(
                    "self_dialog_show_y",
                    (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.self_reward_dialog_y));
            dialog.setArguments(args);

            RewardAmountPicker contentView = new RewardAmountPicker(this);
            contentView.initHandler();
            // The picker's confirm button goes to selfRewardConfirmListener, which finds this
            // dialog again by SELF_REWARD_DIALOG_TAG.
            contentView.setConfirmClickListener(selfRewardConfirmListener);
            dialog.setContentView(contentView);

            ft.add(dialog, SELF_REWARD_DIALOG_TAG);
            ft.commitAllowingStateLoss();
        }
    }

    @Override
    protected Fragment createDialogFragment(String tag) {
        // Back presses and outside taps cannot close the progress dialog, so it stays until a
        // reply handler dismisses it; other tags go to the base class.
        if (DIALOG_PROGRESS_BAR.equals(tag)) {
            final DialogFragment dialog = new CancelableDialogFragment();
            dialog.setCancelable(false);
            return dialog;
        }
        return super.createDialogFragment(tag);
    }

    @Override
    protected View createDialogViewWithArgs(String tag, Bundle args) {
        // Builds the confirmation view for large custom amounts. The count is read with 0 as
        // default and captured, so confirm sends exactly the amount in the message; cancel only
        // closes the dialog.
        if (CONFIRM_REWARD_DIALOG_TAG.equals(tag)) {
            final int rewardCount = args.getInt(REWARD_COUNT_KEY, 0);
            DialogMessageConfirmView contentView = new DialogMessageConfirmView(this);
            contentView.setMessage(getString(R.string.reward_confirm_message, rewardCount));
            contentView.setCancelClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog(CONFIRM_REWARD_DIALOG_TAG);
                        }
                    });
            contentView.setConfirmClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            dismissDialog(CONFIRM_REWARD_DIALOG_TAG);
                            sendRewardCount(rewardCount);
                        }
                    });
            return contentView;
        }
        return super.createDialogViewWithArgs(tag, args);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(com.bravovio.comic.base.res.R.string.reward_title);
        setContentView(R.layout.activity_reward);
        ImmersionBar.with(this)
                .statusBarColor(R.color.reward_bar_color)
                .statusBarDarkFont(false)
                .init();

        placeholderView.setFitsSystemWindows(true);
        toolbar.setBackgroundResource(R.color.reward_bar_color);
        setupBackIcon();
        toolbar.setElevation(0);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setElevation(0f);
        }

        if (getIntent() != null) {
            // A missing or negative id finishes the activity before any view setup. The id must be
            // read before initViews, since pages are created with lastRequestCode.
            lastRequestCode = ActivityExtras.getIntExtra(this, savedInstanceState, "detail_id", -1);
            if (lastRequestCode < 0) {
                finish();
                return;
            }
        }

        initHelper();
        initViews();

        ShareTrackerHub.trackRewardShow(this, lastRequestCode);

        PageObserver o = new PageObserver(this, "20");
        getLifecycle().addObserver(o);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the helper that onCreate set up with initHelper before the views.
        releaseHelper();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        // Only errors carrying the reward request code are handled; other errors posted on the bus
        // are ignored here.
        if (RequestCodes.REWARD == error.code) {
            dismissDialog(DIALOG_PROGRESS_BAR);
            ToastUtils.showShort(getString(R.string.reward_request_failed));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRewardPostEvent(SpendCurrencyResult result) {
        // The progress dialog is dismissed first, then only results with the reward code are
        // handled. On success it toasts, adds the amount from params to the cached pages when
        // params exist, and logs the currency spend when a currency name is present; otherwise it
        // shows the result's message.
        dismissDialog(DIALOG_PROGRESS_BAR);
        if (result != null && RequestCodes.REWARD == result.serviceCode) {
            if (result.isSuccess()) {
                ToastUtils.showShort(getString(R.string.reward_success));
                if (result.params != null) {
                    int rewardCount = result.params.getInt(REWARD_COUNT_KEY);
                    refreshRewardFragments(rewardCount);
                }
                if (result.spendVirtualCurrency != null
                        && result.spendVirtualCurrency.virtualCurrencyName != null) {
                    AnalyticsEvents.logSpendVirtualCurrency(
                            result.spendVirtualCurrency.virtualCurrencyName,
                            result.spendVirtualCurrency.value);
                }
            } else {
                ToastUtils.showShort(result.message);
            }
        }
    }

    /**
     * Reloads each cached page; the state value itself is not used.
     */
    public void onUserStateChanged(int state) {
        for (int i = 0; i < rewardOptions.length; i++) {
            RewardFragment fragment = (RewardFragment) fragmentCache.get(i);
            if (fragment != null) {
                fragment.refresh();
            }
        }
    }

    /**
     * Pages are indexed by position in rewardOptions. The second constructor argument is
     * FragmentPagerAdapter's behavior flag; 1 is BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, so only
     * the visible page is resumed.
     */
    private class RewardPagerAdapter extends FragmentPagerAdapter {
        private RewardPagerAdapter(FragmentManager fm) {
            super(fm, 1);
        }

        @Override
        public Fragment getItem(int position) {
            // Reuses the cached page for the position or creates one for the tab's reward type and
            // the current request code. The listener is set again on every call.
            RewardFragment rewardFragment = (RewardFragment) fragmentCache.get(position);
            if (rewardFragment == null) {
                rewardFragment = RewardFragment.newInstance(
                        rewardOptions[position][1], lastRequestCode);
                fragmentCache.append(position, rewardFragment);
            }
            rewardFragment.setRewardListener(rewardCallback);
            return rewardFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Restored pages skip getItem, so they are cached and given the listener here too.
            RewardFragment rewardFragment = (RewardFragment) super.instantiateItem(container, position);
            fragmentCache.put(position, rewardFragment);
            rewardFragment.setRewardListener(rewardCallback);
            return rewardFragment;
        }

        @Override
        public int getCount() {
            // The page count follows rewardOptions, which also bounds the refresh loops over
            // fragmentCache.
            return rewardOptions.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return getResources().getString(rewardOptions[position][0]);
        }
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("reward.0.0");
    }

    @Override
    public Bundle getExtras() {
        // No extra parameters are reported; each call returns a new empty bundle.
        return new Bundle();
    }

    @Override
    protected Fragment wrapViewAsFragment(View view) {
        // Wraps a content view in a full-width ViewDialogFragment; a null view yields no fragment.
        if (view != null) {
            ViewDialogFragment fragment = ViewDialogFragment.newInstance();
            fragment.setContentView(view);
            fragment.setFullWidth(true);
            return fragment;
        }
        return null;
    }
}
