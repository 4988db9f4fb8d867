/*
 * Shows one work's detail page: a header with cover and counts, action buttons, and a three-tab
 * pager of info, episodes and comments. It also holds a comment input, a banner and a floating ad
 * entrance, an update tip beside the tab strip, and scroll shortcuts. onCreate resolves
 * comicDetail from the live result or the cache, and finishes when neither has it. It then binds
 * views in an order that matters: history and the stored episode order decide initialPage and
 * lastReadEpisode before the pager, fragments and shortcut view are built. Tab clicks and pager
 * swipes share currentPage so a tab change's effects are not applied twice. Results from the
 * download selection and readers launched with request 1000 come back through onActivityResult and
 * update history, comments or the detail.
 */
package com.sysato.comic.apps;

import android.annotation.TargetApi;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import com.google.android.material.appbar.AppBarLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.activity.RewardActivity;
import ui.appbar.AppBarStateListener;
import com.sysato.comic.apps.detail.CommentListFragment;
import com.sysato.comic.apps.detail.ComicDetailFragment;
import com.sysato.comic.apps.detail.EpisodeListFragment;
import api.RequestCodes;
import com.sysato.comic.layouts.CommentEditView;
import com.sysato.comic.layouts.detail.DetailBehaviorView;
import com.sysato.comic.layouts.detail.DetailContentView;
import com.sysato.comic.layouts.detail.DetailSwitchView;
import com.sysato.comic.logics.ActionHelper;
import com.sysato.comic.logics.AppPreferences;
import app.dormenix.ComicCache;
import app.dormenix.FavoriteManager;
import com.sysato.comic.logics.HistoryRepository;
import app.comic.util.CartoonApi;
import app.track2.WatchTrackApi;
import com.sysato.comic.models.ApiCommentsList;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.models.player.VideoPlayOptions;
import app.api.AppRouter;
import app.comic.util2.SpmReporter;
import app.navigation2.RouteLauncher;
import app.dormenix.HistoryDb;
import access.AccessChecker;
import app.args.ActivityExtras;
import com.blankj.utilcode.util.KeyboardUtils;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.BannerAdView;
import com.bravovio.ad.AdEventListener;
import com.bravovio.ad.AdCacheManager;
import com.bravovio.ad.adqxun.AdIpEntranceView;
import ads.api.ApiIpEntranceResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;

import lib.comic.base.detail.DetailService;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailActivity extends ComicDetailActivity implements DetailService {

    /**
     * Indexed by comicDetail.type in fillEpisodePrice. It has five entries, so only types 0 to 4
     * map to a title.
     */
    private static final int[] titleResIds = {R.string.manga_app_name,
            R.string.comic_detail_title,
            R.string.video_detail_title,
            R.string.book_detail_title,
            R.string.audio_detail_title};
    /**
     * The page whose tab effects were last applied. The tab click listeners set it before calling
     * setCurrentItem, so the onPageSelected that follows sees no change and does not repeat the
     * work.
     */
    private int currentPage = 0;
    private ViewPager viewPager;
    private DetailPagerAdapter pagerAdapter;
    /**
     * The page the pager opens on. It is 0 by default and 1 when an episode order is stored for
     * this work or when reading or watch history exists. animateSliderTo measures its offsets from
     * this slot, because buildUnlockFlags put the slider there.
     */
    private int initialPage = 0;
    private AppBarLayout appBarLayout;
    private RelativeLayout rootLayout;
    /**
     * updateTime of the resolved detail, handed to the fragments as detail_new_episode_time.
     */
    private long newEpisodeTime;
    /**
     * Makes the banner view report go out once, whether the first banner callback is a shown ad or
     * an error.
     */
    private boolean bannerShown;
    /**
     * 0-->漫画信息
     * 1-->分集列表
     * 2-->评论列表
     */
    private ComicDetailFragment infoFragment;
    private CommentListFragment interactFragment;
    private EpisodeListFragment episodesFragment;

    private DetailSwitchView switchView;
    private ImageView sliderView;
    /**
     * true lists episodes ascending. It is loaded from the stored order (0 means ascending) and
     * flipped by tapping the episodes tab while that tab is selected; the page listener pushes it
     * into the episodes fragment.
     */
    public boolean episodesAscending = true;

    private DetailBehaviorView behaviorView;
    /**
     * Favorite state as drawn by the behavior view. It is read from FavoriteManager at setup and
     * flipped on each tap.
     */
    private boolean favorited;
    private DetailContentView detailContentView;
    private CommentEditView commentInputView;
    private EditText commentEditText;
    /**
     * List position of the last read episode, or -1 when there is none. It is derived as
     * episodesCount minus the last read natural episode: 20 episodes with episode 5 last read give
     * 15. The shortcut view, the args bundle and the episodes fragment depend on it.
     */
    private int lastReadEpisode = -1;
    /**
     * Ids of episodes already read or watched. getCurrentEpisodeId reloads them and pushes them to
     * the episodes fragment when it exists.
     */
    private ArrayList<Integer> episodeIndexes;
    /**
     * Guide overlay, present only when the preference asked for it at create time.
     */
    private View guideView;

    /**
     * Main-thread handler for the delayed scale animation and the ad pulse loop; onDestroy removes
     * all its callbacks.
     */
    private Handler uiHandler = new Handler();
    /**
     * Display size in pixels, filled by initPurchaseModel before setupEpisodePopup places the tip
     * from the width.
     */
    public int screenWidth;
    public int screenHeight;
    /**
     * Set whenever a loaded or refreshed detail object replaces comicDetail.
     */
    public boolean detailChanged = false;
    /**
     * Set when a refresh replaced the detail. The next updateHistoryProgress consumes it by
     * scrolling the episode list back to the last read episode.
     */
    private boolean pendingDetailReload = false;
    /**
     * Set when login returns to request 1016 with a token. onDetailLoaded consumes it and opens
     * the download selection once the detail is reloaded.
     */
    private boolean pendingDownload = false;

    /**
     * Update tip beside the tab strip. It is null when the tip was skipped or after
     * removeEpisodePopup, and its users check for that.
     */
    private LinearLayout episodePopup;
    /**
     * Top padding that places the tip inside rootLayout, in pixels; updatePopupPosition keeps it
     * in step with the tab strip.
     */
    private int popupTop;
    /**
     * Measured height of the tip with both of its texts, used to center it on the strip.
     */
    private int popupHeight;
    private TextView popupTopText;
    private TextView popupBottomText;
    private BannerAdView adBanner;
    private AdIpEntranceView adEntranceView;
    private ScrollShortcutView shortcutView;
    RelativeLayout.LayoutParams shortcutParams;
    /**
     * Left padding of the tip, fixed at 5/9 of the screen width.
     */
    private int popupLeft;
    /**
     * Holds the interstitial ad. It is shown at create, on restart when none is present and from
     * checkLoginAndReward, and removed before a reader or player opens.
     */
    private FrameLayout interstitialContainer;
    /**
     * Loaded once in loadSlideAnimations and reused by every show and hide of the comment input.
     */
    private Animation slideUpAnim;
    private Animation slideDownAnim;

    /**
     * 分页切换监听器.
     */
    private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        // Runs for swipes and for setCurrentItem calls alike. Leaving for the info or episodes tab
        // hides the comment input. The episodes tab swaps the ad entrance for the scroll shortcuts
        // and pushes read ids and order into its fragment. The info and comments tabs do the
        // reverse and play an ad animation that was deferred.
        @Override
        public void onPageSelected(int position) {
            if (currentPage != position) {
                if (position == 0) {
                    hideCommentInput();
                    switchView.selectDetailTab();
                    showAdHideShortcut();
                    showPendingAd();
                } else if (position == 1) {
                    hideCommentInput();
                    switchView.selectEpisodeTab();
                    showShortcutHideAd();
                    if (episodesFragment != null) {
                        episodesFragment.setReadEpisodes(episodeIndexes);
                        episodesFragment.setAscending(episodesAscending);
                    }
                    // Visiting the episodes tab retires the update tip and records that this
                    // episode count has been seen.
                    removeEpisodePopup();
                } else if (position == 2) {
                    // The comments tab shows the input and reloads comments without forcing. It
                    // also calls onCenterTap, which issues the episode-list request for this work.
                    showCommentInput();
                    interactFragment.refreshComments(false);
                    switchView.selectInteractTab();
                    showPendingAd();
                    showAdHideShortcut();
                    onCenterTap();
                }
                // The slider animates before currentPage changes, because animateSliderTo reads
                // the old value as its start.
                animateSliderTo(position);
                currentPage = position;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Last detected keyboard state. Only a change of state touches the tip and the ad entrance.
     */
    private boolean keyboardVisible = false;
    /**
     * -1 until the first layout pass records the height difference without a keyboard.
     */
    private int keyboardBaseline = -1;
    private View contentRoot;

    /**
     * Detects the soft keyboard from layout changes, using the difference between the root view
     * height and the content height. The first measurement is the baseline. A later difference of
     * more than twice the baseline counts as the keyboard shown: with a 150 px baseline, a 900 px
     * difference exceeds 300. While the keyboard is up, the update tip and the ad entrance's
     * ripple and title are hidden. They return when it goes down, and the tip is repositioned.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            //layout和keyboard的差别
            int heightDiff = contentRoot.getRootView().getHeight() - contentRoot.getHeight();
            // Only the first layout sets the baseline. A baseline of 0 makes any later positive
            // difference count as a keyboard.
            if (keyboardBaseline < 0) {
                keyboardBaseline = heightDiff;
            }
            //如果高度差显著大于键盘的基线高度，则认为键盘显示
            if (heightDiff > keyboardBaseline * 2) {
                // Hiding happens on the transition alone, not on every layout pass while the
                // keyboard stays up.
                if (!keyboardVisible) {
                    //收缩提示
                    if (episodePopup != null) {
                        episodePopup.setVisibility(View.GONE);
                    }
                    //收缩广告
                    if (adEntranceView != null) {
                        adEntranceView.rippleView.setVisibility(View.GONE);
                        adEntranceView.titleView.setVisibility(View.GONE);
                    }
                }
                keyboardVisible = true;
            } else {
                if (keyboardVisible) {
                    keyboardVisible = false;
                    //显示收缩提示
                    if (episodePopup != null) {
                        episodePopup.setVisibility(View.VISIBLE);
                        updatePopupPosition();
                    }
                    //显示收缩广告
                    if (adEntranceView != null) {
                        adEntranceView.rippleView.setVisibility(View.VISIBLE);
                        adEntranceView.titleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    };

    /**
     * Delivered by EventBus on the main thread. A null event shows a count of 0 on the comments
     * tab.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommentEvent(ApiCommentsList event) {
        switchView.setInteractTabView(getResources().getString(R.string.detail_interact_switch_number_text, event != null ? event.total : 0));
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Back on the page, read episode ids are reloaded only while the episodes tab is current,
        // since other tabs do not show them.
        if (currentPage == 1) {
            getCurrentEpisodeId();
        }
        // The interstitial is shown again when isAdAbsent reports that none is present.
        if (isAdAbsent()) {
            showAd(interstitialContainer);
        }
    }

    /**
     * Handles the answer to a posted comment. It dismisses the progress dialog first. A success
     * status clears the box, shows a toast and forces a comment reload; any other status shows a
     * failure toast; no data shows a network error.
     */
    private void onDetailMessage(WebResponse message) {
        dismissDialog();
        if (message.data != null) {
            // Only commentCallback routes here, for SEND_COMMENT responses, and their data is read
            // as a PostResult.
            if ("success".equals(((PostResult) message.data).status)) {
                commentEditText.setText(null);
                Toast.makeText(this, R.string.detail_comment_send_success_text, Toast.LENGTH_SHORT).show();
                interactFragment.refreshComments(true);
            } else {
                Toast.makeText(this, R.string.detail_comment_send_fail_text, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.network_error, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated activity keeps its work id in the saved bundle. resolveDetail falls back to
        // it when the intent carries none.
        if (savedInstanceState != null) {
            pendingDetailId = savedInstanceState.getInt("detail_id", -1);
        }

        // Without a detail the activity is already finishing, so nothing else is built.
        if (!resolveDetail()) {
            return;
        }

        loadSlideAnimations();

        // Sets the title from titleResIds[comicDetail.type], so type must be between 0 and 4 (4 an audio book).
        fillEpisodePrice();

        setContentView(R.layout.activity_detail_view);

        registerEventBus();

        // Loads read episode ids before the episodes fragment exists. The fragment receives them
        // later through the page listener and the episodes tab click.
        getCurrentEpisodeId();

        // Fills the header content view with authors, title, cover, counts and the optional
        // free-time and update prompts.
        stopAd();

        // Builds the comment input, hidden, before the pager, whose page listener shows and hides
        // it.
        shareToFacebook();

        // Binds the action buttons and reads history for the work's type. This can set initialPage
        // to 1 and set lastReadEpisode, which the args bundle, pager and shortcut view below rely
        // on.
        shareToMore();

        // Binds the tab strip. switchView must exist before the pager and the page listener use
        // it. A stored episode order also makes the page open on the episodes tab.
        openFeedback();

        // One bundle is shared by all three fragments; detail_info carries the serialized detail
        // object.
        Bundle args = new Bundle();
        args.putSerializable("detail_info", comicDetail);
        // The comments tab asks for the comments of the work under detail_id.
        args.putInt("detail_id", comicDetail.id);
        args.putLong("detail_new_episode_time", newEpisodeTime);
        // lastReadEpisode is final at this point because the button setup above has already run.
        args.putInt("detail_last_page", lastReadEpisode);

        infoFragment = createInfoFragment(args);

        episodesFragment = createEpisodesFragment(args);

        interactFragment = createInteractFragment(args);

        // Reads the screen size needed later by setupEpisodePopup.
        initPurchaseModel();

        // Builds the pager over the three fragments and opens initialPage.
        buildUnlockFlags();

        rootLayout = (RelativeLayout) findViewById(R.id.detail_root);

        adBanner = (BannerAdView) findViewById(R.id.detail_ad_banner);
        interstitialContainer = (FrameLayout) findViewById(R.id.detail_ad_interstitial_container);

        appBarLayout = (AppBarLayout) findViewById(R.id.detail_app_bar);
        // Keeps the tip aligned and toggles the history shortcut as the app bar collapses; the
        // listener is removed in onDestroy.
        appBarLayout.addOnOffsetChangedListener(appBarListener);

        setupBanner();

        setHostActivity(this);

        // Starts keyboard detection for the tip and the ad entrance.
        registerLayoutListener();

        showAd(interstitialContainer);

        // The tip is measured and placed from current screen positions, so it needs rootLayout,
        // switchView and screenWidth to be ready.
        setupEpisodePopup();

        // The ad entrance stays GONE until onApiIpEntranceResult brings data.
        setupAdEntrance();

        // Built after the history was read, because the shortcut view's constructor reads
        // lastReadEpisode.
        setupShortcutView();

        // The guide overlay is added to rootFrame while the preference asks for it; tapping it
        // clears the preference.
        if (AppPreferences.shouldShowDetailGuide(getApplicationContext())) {
            guideView = LayoutInflater.from(this).inflate(R.layout.detail_guide_view, rootFrame, false);
            guideView.setOnClickListener(guideClickListener);
            rootFrame.addView(guideView);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the work id so a recreated activity can resolve the detail when its intent lacks
        // one.
        outState.putInt("detail_id", comicDetail.id);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The episode-list request goes out on every start. When the detail is no longer cached,
        // it is resolved again and handed to the episodes fragment; that resolution may finish the
        // activity.
        onCenterTap();
        if (!ComicCache.isCached(comicDetail.id) && resolveDetail()) {
            episodesFragment.setDetail(comicDetail);
        }

        // Videos re-read watch history on every start, so the position and the history button
        // follow what was watched in the player. Quality 4 with 20 episodes gives position 20 - 4
        // - 1 = 15 and a button count of 5.
        if (2 == comicDetail.type) {
            VideoPlayOptions playOptions = HistoryRepository.getVideoHistory(comicDetail.videoId, -1);
            if (playOptions != null) {
                lastReadEpisode = comicDetail.episodesCount - playOptions.quality - 1;
                if (episodesFragment != null) {
                    episodesFragment.setLastPage(lastReadEpisode);
                }
                behaviorView.setHistoryState(comicDetail.type, true, playOptions.quality + 1);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterEventBus();
        // The null checks cover an onCreate that returned early after finish, before these views
        // were found.
        if (appBarLayout != null) {
            appBarLayout.removeOnOffsetChangedListener(appBarListener);
        }
        if (detailContentView != null) {
            detailContentView.releaseIcons();
        }
        removeAd(interstitialContainer);
        // Drops the pending scale animation and stops the ad pulse loop, which otherwise reposts
        // itself.
        uiHandler.removeCallbacksAndMessages(null);
        unregisterLayoutListener();
    }

    private void loadSlideAnimations() {
        slideDownAnim = AnimationUtils.loadAnimation(this, R.anim.move_down);
        slideUpAnim = AnimationUtils.loadAnimation(this, R.anim.move_up);
    }

    /**
     * Reads the default display's size in pixels into screenWidth and screenHeight.
     */
    private void initPurchaseModel() {
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metric = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(metric);
        screenWidth = metric.widthPixels;
        screenHeight = metric.heightPixels;
    }

    /**
     * Creates the pager. The page listener is set before the current item, so the selection of
     * initialPage reaches it. An offscreen limit of 3 keeps all three fragments alive. The initial
     * page and the slider slot then match.
     */
    private void buildUnlockFlags() {
        viewPager = (ViewPager) findViewById(R.id.detail_pager);
        pagerAdapter = new DetailPagerAdapter(getSupportFragmentManager());
        viewPager.setOnPageChangeListener(pageChangeListener);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOffscreenPageLimit(3);
        viewPager.setCurrentItem(initialPage);
        switchView.setSliderPos(initialPage);
    }

    /**
     * Slides the tab indicator with a 200 ms translation that keeps its end position. Offsets are
     * counted from initialPage. With initialPage 1 and a 120 px item, moving from page 1 to 0
     * animates from 0 to -120 px, and then from 0 to 2 animates from -120 to 120 px.
     */
    private void animateSliderTo(int position) {
        int itemWidth = sliderView.getMeasuredWidth();
        final int offSet = (currentPage - initialPage) * itemWidth;
        final int offSet1 = itemWidth * (position - initialPage);
        TranslateAnimation animation = new TranslateAnimation(offSet, offSet1, 0, 0);
        animation.setDuration(200);
        animation.setFillAfter(true);
        sliderView.startAnimation(animation);
    }

    /**
     * Loads ids of episodes already read. Type 1 reads the comic history, type 2 reads watched
     * video episodes keyed by videoId, and every other type reads the book history.
     */
    private void getCurrentEpisodeId() {
        if (comicDetail.type == 1) {
            episodeIndexes = HistoryDb.queryComicEpisodeIds(this, comicDetail.id);
        } else if (comicDetail.type == 2) {
            episodeIndexes = HistoryRepository.getWatchedVideoEpisodes(comicDetail.videoId);
        } else {
            episodeIndexes = HistoryDb.queryBookEpisodeIds(this, comicDetail.id);
        }
        if (episodesFragment != null) {
            episodesFragment.setReadEpisodes(episodeIndexes);
        }
    }

    /**
     * Sets the toolbar title for the work's type.
     */
    private void fillEpisodePrice() {
        setTitleRes(titleResIds[comicDetail.type]);
    }

    @Override
    public void initViews() {

    }

    /**
     * Finds the work id in the intent, falling back to the saved id, and then the detail. The live
     * result comes first and is also written to the cache; the cached result comes second. It
     * returns false after finishing when there is no id or no detail.
     */
    private boolean resolveDetail() {
        int detailId = -1;
        Intent intent = getIntent();
        if (intent != null) {
            // -1 is the default for a missing extra and the only value treated as missing.
            detailId = ActivityExtras.getIntExtra(this, intent.getExtras(), "detail_id", -1);
            if (detailId == -1 && pendingDetailId != -1) {
                detailId = pendingDetailId;
            }
        }
        if (detailId == -1) {
            finish();
            return false;
        } else {
            ComicDetailResult detailResult = CartoonApi.getDetailResult(detailId);
            // Either source also records updateTime for the fragments.
            if (detailResult != null) {
                comicDetail = detailResult.data;
                newEpisodeTime = detailResult.data.updateTime;
                ComicCache.put(detailResult);
            } else {
                detailResult = ComicCache.getCached(detailId);
                if (detailResult != null) {
                    comicDetail = detailResult.data;
                    newEpisodeTime = detailResult.data.updateTime;
                }
            }
            if (comicDetail == null) {
                // Nothing has fetched the work yet (a list or a link opened the page): it is asked
                // for, and its answer opens the page again with it in hand (detailOrderCallback).
                openEpisodeByRequest(detailId, -1, 1, detailOrderCallback);
                finish();
                return false;
            }
        }
        return true;
    }

    private void stopAd() {

        detailContentView = (DetailContentView) findViewById(R.id.detail_content_view);

        detailContentView.addAuthors(comicDetail.author, comicDetail.id, this);
        detailContentView.setTitle(comicDetail.title);
        detailContentView.setDetailCover(comicDetail.imgUrl);
        detailContentView.setDetailReadCount(comicDetail.watchCount);
        detailContentView.setUpvoteCount(comicDetail.likeCount);

        // An empty or null prompt hides its row instead of showing blank text.
        if (!TextUtils.isEmpty(comicDetail.freePrompt)) {
            detailContentView.setTimeLimitOff(comicDetail.freePrompt);
        } else {
            detailContentView.hideTimeLimit();
        }
        if (!TextUtils.isEmpty(comicDetail.updateInfo)) {
            detailContentView.setMoreUpdate(comicDetail.updateInfo);
        } else {
            detailContentView.hideMoreUpdate();
        }
    }

    private void openFeedback() {
        switchView = (DetailSwitchView) findViewById(R.id.detail_switch_episode_view);
        switchView.setDetailTabView(R.string.detail_info_text);
        switchView.setEpisodeTabView(R.string.detail_episodes_switch_text);
        switchView.setInteractTabView(getResources().getString(R.string.detail_interact_switch_number_text, 0));
        switchView.selectDetailTab();
        sliderView = switchView.getSliderView();

        switchView.setEpisodeTabClick(episodeTabClickListener);
        switchView.setDetailTabClick(detailTabClickListener);
        switchView.setInteractTabClick(interactTabClickListener);

        // Stored order: -1 means none, 0 means ascending and any other value means descending. Any
        // stored value also makes the page open on the episodes tab.
        int order = HistoryRepository.getEpisodesOrder(this, comicDetail.id);
        if (order != -1) {
            initialPage = 1;
            episodesAscending = order == 0;
        }
        switchView.setEpisodesOrder(episodesAscending);
    }

    private void shareToFacebook() {
        commentInputView = (CommentEditView) findViewById(R.id.detail_comment_input_view);
        // Measured with unspecified specs, so getMeasuredHeight is known before the first layout;
        // showCommentInput pads the pager by that height.
        commentInputView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        commentEditText = commentInputView.getEditView();
        commentInputView.setSendClickListener(sendClickListener);
        // Starts hidden; only the comments tab shows it.
        commentInputView.setVisibility(View.GONE);
        commentEditText.setVisibility(View.GONE);
    }

    /**
     * Binds the favorite, history, reward and download buttons. It reads the history that matches
     * the work's type to set lastReadEpisode, initialPage and the count on the history button.
     */
    private void shareToMore() {
        behaviorView = (DetailBehaviorView) findViewById(R.id.detail_behavior_view);
        favorited = FavoriteManager.isFavorited(this, comicDetail);
        behaviorView.setFavoriteText(favorited);
        behaviorView.setFavoriteSelected(favorited);

        // Books and comics enable download mode. With no book history, the history button shows no
        // history and a count of 1.
        if (AccessChecker.isBookItem(comicDetail)) {
            behaviorView.enableDownloadMode();
            boolean hasEpisodeHistory = HistoryDb.hasBookHistory(this, comicDetail.id);
            if (hasEpisodeHistory) {
                ComicDetailResult.ComicDetail history = HistoryDb.queryBookHistory(this, comicDetail.id, -1);
                if (history != null) {
                    // With 20 episodes and episode 5 last read, the position is 15.
                    lastReadEpisode = comicDetail.episodesCount - history.lastNaturalEpisode;
                    behaviorView.setHistoryState(comicDetail.type, true, history.lastNaturalEpisode);
                    initialPage = 1;
                    // The scale animation plays only when the last read episode is not the final
                    // one.
                    waitForWindowFocus(history.lastNaturalEpisode < comicDetail.episodesCount);
                }
            } else {
                behaviorView.setHistoryState(comicDetail.type, hasEpisodeHistory, 1);
            }
        } else if (AccessChecker.isVideoItem(comicDetail)) {//视频播放
            // Video history holds a zero-based value in quality. Quality 4 shows 5 on the button
            // and gives position 20 - 4 - 1 = 15, the same as book or comic history for episode 5.
            VideoPlayOptions history = HistoryRepository.getVideoHistory(comicDetail.videoId, comicDetail.lastEpisode);
            if (history != null) {
                initialPage = 1;
                behaviorView.setHistoryState(comicDetail.type, true, history.quality + 1);
                waitForWindowFocus(history.quality < comicDetail.episodesCount - 1);
                lastReadEpisode = comicDetail.episodesCount - history.quality - 1;
            } else {
                behaviorView.setHistoryState(comicDetail.type, false, 1);
            }
        } else if (AccessChecker.isCartoonItem(comicDetail)) {//漫画阅读
            behaviorView.enableDownloadMode();
            ComicDetailResult.ComicDetail history = HistoryDb.queryComicHistory(this, comicDetail.id);
            if (history != null) {
                initialPage = 1;
                waitForWindowFocus(history.lastNaturalEpisode < comicDetail.episodesCount);
                lastReadEpisode = comicDetail.episodesCount - history.lastNaturalEpisode;
                behaviorView.setHistoryState(comicDetail.type, true, history.lastNaturalEpisode);
            } else {
                behaviorView.setHistoryState(comicDetail.type, false, 1);
            }
        }
        behaviorView.setFavoriteText(favorited);
        behaviorView.setFavoriteSelected(favorited);
        behaviorView.setHistoryClickListener(historyClickListener);
        behaviorView.setFavoriteClickListener(favoriteClickListener);
        behaviorView.setRewardClickListener(rewardClickListener);
        behaviorView.setDownloadClickListener(downloadClickListener);
    }

    /**
     * Waits for the first window focus change, on API 18 and up; below that nothing happens. Then
     * the list scrolls to the last read episode and, when asked, the history button scales after
     * 400 ms. The listener removes itself so this runs once. Focus arrives after onCreate, so
     * episodesFragment exists by then.
     */
    private void waitForWindowFocus(final boolean playAnimation) {
        if (Build.VERSION.SDK_INT >= 18) {
            behaviorView.getHistoryView().getViewTreeObserver().addOnWindowFocusChangeListener(new ViewTreeObserver.OnWindowFocusChangeListener() {
                @Override
                public void onWindowFocusChanged(boolean hasFocus) {
                    if (playAnimation) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                behaviorView.playScaleAnimation();
                            }
                        }, 400);
                    }
                    if (Build.VERSION.SDK_INT >= 18) {
                        behaviorView.getHistoryView().getViewTreeObserver().removeOnWindowFocusChangeListener(this);
                    }
                    scrollToHistory();
                }
            });
        }
    }

    /**
     * With banner ads enabled, the first shown or error callback reports a banner view for this
     * work with the vendor key. Only a shown ad makes the banner visible. Link callbacks open the
     * text in a dialog. Otherwise the banner is disabled.
     */
    private void setupBanner() {
        if (AppPreferences.isBannerAdEnabled(getApplicationContext())) {
            bannerShown = false;
            adBanner.setListener(new AdEventListener() {
                @Override
                public void onAdShown(int platform) {
                    if (!bannerShown) {
                        bannerShown = true;
                        CartoonApi.reportCartoonView(comicDetail.id, AdManager.getVendorKey(platform), "banner");
                        adBanner.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void onAdError(int platform) {
                    if (!bannerShown) {
                        bannerShown = true;
                        CartoonApi.reportCartoonView(comicDetail.id, AdManager.getVendorKey(platform), "banner");
                    }
                }

                @Override
                public void onAdLink(String text) {
                    showDialog(text);
                }

                @Override
                public void onAdClicked(int platform) {

                }

                @Override
                public void onAdProgress(int platform, int progress) {
                }

                @Override
                public void onAdClosed(int platform) {

                }
            });
        } else {
            adBanner.setDisabled(true);
        }
    }

    /**
     * Reads the box and hides the keyboard. It posts only text that is non-empty and not blank by
     * isBlankString. The box is cleared at once and the answer goes to commentCallback. Empty text
     * or a missing detail shows one toast; whitespace-only text shows another.
     */
    private void sendComment() {
        String commentContent = commentEditText.getText().toString();
        KeyboardUtils.hideSoftInput(commentInputView);
        if (!TextUtils.isEmpty(commentContent) && comicDetail != null) {
            if (!isBlankString(commentContent)) {
                CartoonApi.postComment(comicDetail.id, commentContent, commentCallback);
                commentEditText.setText("");
            } else {
                Toast.makeText(this, R.string.detail_comment_send_content_all_blank_text, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.detail_comment_content_null_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Registers only on API 16 and up, where removeOnGlobalLayoutListener exists. Below that
     * contentRoot stays null, and unregisterLayoutListener checks for it.
     */
    private void registerLayoutListener() {
        if (Build.VERSION.SDK_INT >= 16) {
            contentRoot = getWindow().getDecorView().findViewById(android.R.id.content);
            contentRoot.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private void unregisterLayoutListener() {
        if (Build.VERSION.SDK_INT >= 16 && contentRoot != null) {
            contentRoot.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    /**
     * Drops focus and hides the keyboard. A visible input slides down and slideOutListener hides
     * it when the slide ends; an input already hidden is set GONE at once. The pager's bottom
     * padding returns to 0.
     */
    private void hideCommentInput() {
        commentEditText.clearFocus();
        KeyboardUtils.hideSoftInput(commentInputView);
        if (commentInputView.getVisibility() == View.VISIBLE) {
            commentInputView.startAnimation(slideDownAnim);
            slideDownAnim.setAnimationListener(slideOutListener);
        } else {
            commentEditText.setVisibility(View.GONE);
            commentInputView.setVisibility(View.GONE);
        }
        viewPager.setPadding(0, 0, 0, 0);
    }

    /**
     * 评论输入框滑出动画监听器
     */
    private Animation.AnimationListener slideOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            commentInputView.setVisibility(View.GONE);
            commentEditText.setVisibility(View.GONE);
        }
    };

    /**
     * Shows the keyboard and, if the input is GONE, makes it visible and slides it up. The pager
     * gets bottom padding equal to the input's measured height so the last comments are not
     * covered by it.
     */
    private void showCommentInput() {
        KeyboardUtils.showSoftInput(commentInputView);
        if (commentInputView.getVisibility() == View.GONE) {
            commentEditText.setVisibility(View.VISIBLE);
            commentInputView.setVisibility(View.VISIBLE);
            commentInputView.startAnimation(slideUpAnim);
            slideDownAnim.setAnimationListener(slideInListener);
        }
        viewPager.setPadding(0, 0, 0, commentInputView.getMeasuredHeight());
    }

    /**
     * 评论输入框滑入动画监听器
     */
    private Animation.AnimationListener slideInListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            commentInputView.setVisibility(View.VISIBLE);
            commentEditText.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Builds the update tip: two stacked texts showing the new episode count on different
     * backgrounds. The lower text is INVISIBLE and still takes space. The tip is skipped when the
     * stored tip episode for this title already equals episodesCount - 1, or when there is no
     * update info. The tip is placed by padding inside rootLayout, and tapping either text opens
     * the episodes tab.
     */
    private void setupEpisodePopup() {
        if (AppPreferences.getUpdateTipEpisode(this, comicDetail.title) == comicDetail.episodesCount - 1
                || comicDetail.updateInfo == null) {
            return;
        }
        //自定义提示View
        episodePopup = new LinearLayout(this);
        episodePopup.setOrientation(LinearLayout.VERTICAL);
        episodePopup.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        popupTopText = new TextView(this);
        popupTopText.setTextColor(Color.WHITE);
        popupTopText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_extra_smaller_size));
        popupTopText.setText(getResources().getString(R.string.detail_update_to, comicDetail.episodesCount));
        popupTopText.setTextColor(getResources().getColor(R.color.white));
        popupTopText.setBackgroundResource(R.drawable.episode_pop_upside_bg);
        popupTopText.setGravity(Gravity.CENTER);
        ViewGroup.LayoutParams popupParam = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        episodePopup.addView(popupTopText, popupParam);

        popupBottomText = new TextView(this);
        popupBottomText.setTextColor(Color.WHITE);
        popupBottomText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimension(R.dimen.text_extra_smaller_size));
        popupBottomText.setText(getResources().getString(R.string.detail_update_to, comicDetail.episodesCount));
        popupBottomText.setBackgroundResource(R.drawable.episode_pop_downside_bg);
        popupBottomText.setTextColor(getResources().getColor(R.color.white));
        popupBottomText.setVisibility(View.INVISIBLE);
        popupBottomText.setGravity(Gravity.CENTER);
        episodePopup.addView(popupBottomText, popupParam);

        // Both texts are measured, since INVISIBLE keeps its space, so popupHeight covers the two.
        episodePopup.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        popupHeight = episodePopup.getMeasuredHeight();
        int[] location = new int[2];
        switchView.getLocationOnScreen(location);
        int[] rootLoc = new int[2];
        rootLayout.getLocationOnScreen(rootLoc);
        // Centers the tip on the tab strip: strip top relative to the root, minus half the tip
        // height, plus half the strip height. A strip at 600 px with height 100, root at 0 and tip
        // height 160 give 600 - 80 + 50 = 570.
        popupTop = location[1] - rootLoc[1] - episodePopup.getMeasuredHeight() / 2 + switchView.getMeasuredHeight() / 2;
        // A 1080 px wide screen gives 600 px.
        popupLeft = screenWidth * 5 / 9;
        episodePopup.setPadding(popupLeft, popupTop, 0, 0);
        //将提示View添加到根窗口
        rootLayout.addView(episodePopup, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        popupTopText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        popupBottomText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });
    }

    /**
     * Recomputes the centered top as setupEpisodePopup does, when the app bar moves or the
     * keyboard hides. Moves under 2 px are ignored. A top at or above the root's top (y <= 0)
     * shows the lower text instead of the upper one.
     */
    private void updatePopupPosition() {
        if (episodePopup != null && episodePopup.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            switchView.getLocationOnScreen(location);//popup的中线与特定view的中线水平对齐
            int[] rootLoc = new int[2];
            rootLayout.getLocationOnScreen(rootLoc);
            int y = location[1] - rootLoc[1] - popupHeight / 2 + switchView.getMeasuredHeight() / 2;
            if (Math.abs(popupTop - y) >= 2) {
                if (y > 0) {
                    popupTopText.setVisibility(View.VISIBLE);
                    popupBottomText.setVisibility(View.INVISIBLE);
                } else {
                    popupTopText.setVisibility(View.INVISIBLE);
                    popupBottomText.setVisibility(View.VISIBLE);
                }
                popupTop = y;
                episodePopup.setPadding(popupLeft, popupTop, 0, 0);
                episodePopup.requestLayout();
            }

        }
    }

    /**
     * Removes the tip and stores episodesCount - 1 under the title. setupEpisodePopup then skips
     * the tip until the count changes.
     */
    private void removeEpisodePopup() {
        if (episodePopup != null) {
            rootLayout.removeView(episodePopup);
            episodePopup = null;
            AppPreferences.setUpdateTipEpisode(this, comicDetail.title, comicDetail.episodesCount - 1);
        }
    }

    /**
     * Adds the floating ad entrance at the right, above the comment input, styled and hidden. It
     * then asks AdCacheManager for this work's entrance config.
     */
    private void setupAdEntrance() {
        adEntranceView = new AdIpEntranceView(this);
        RelativeLayout.LayoutParams adParam = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        adParam.addRule(RelativeLayout.ABOVE, R.id.detail_comment_input_view);
        adParam.alignWithParent = true;
        adParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        adEntranceView.setVisibility(View.GONE);
        rootLayout.addView(adEntranceView, adParam);
        adEntranceView.titleView.setTextColor(getResources().getColor(R.color.white));
        adEntranceView.titleView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ad_ip_entrance_text_bg));
        adEntranceView.imageView.setBorderColor(getResources().getColor(R.color.manka_green));
        adEntranceView.rippleView.setColor(getResources().getColor(R.color.manka_green));
        AdCacheManager.fetchEntranceConfig(this, "cartoon_id", comicDetail.id, busCallback);
    }

    /**
     * Two floating buttons for the episodes tab: the upper one scrolls to the top and the lower
     * one returns to the last read episode. Each slides in or out by its own height, and its
     * visibility is set when the slide ends, so isShown reflects the end state.
     */
    private class ScrollShortcutView extends LinearLayout {

        private ImageView historyImage;
        private ImageView topImage;
        /**
         * Field initializers run before the constructor body, so the animations built there get
         * 200 ms.
         */
        private int animDuration = 200;
        private Animation.AnimationListener historyShowListener;
        private Animation.AnimationListener topShowListener;
        private Animation.AnimationListener historyHideListener;
        private TranslateAnimation slideOutToTop;
        private TranslateAnimation slideOutToBottom;
        private Animation.AnimationListener topHideListener;

        /**
         * Reads the outer lastReadEpisode, so it must be built after history is loaded. Both
         * buttons start INVISIBLE except the history button when a position exists.
         */
        public ScrollShortcutView(Context context) {
            super(context);
            setOrientation(LinearLayout.VERTICAL);
            slideInFromBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
            slideInFromBottom.setDuration(animDuration);
            slideOutToBottom = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f);
            slideOutToBottom.setDuration(animDuration);
            slideInFromTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f);
            slideInFromTop.setDuration(animDuration);
            slideOutToTop = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, -1f);
            slideOutToTop.setDuration(animDuration);
            historyShowListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    historyImage.setVisibility(View.VISIBLE);
                }
            };
            slideInFromBottom.setAnimationListener(historyShowListener);
            topShowListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topImage.setVisibility(View.VISIBLE);
                }
            };
            slideInFromTop.setAnimationListener(topShowListener);
            historyHideListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    historyImage.setVisibility(View.INVISIBLE);
                }
            };
            slideOutToBottom.setAnimationListener(historyHideListener);
            topHideListener = new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    topImage.setVisibility(View.INVISIBLE);
                }
            };
            slideOutToTop.setAnimationListener(topHideListener);
            historyImage = new ImageView(context);
            historyImage.setImageDrawable(getResources().getDrawable(R.drawable.get_to_history));
            topImage = new ImageView(context);
            topImage.setImageDrawable(getResources().getDrawable(R.drawable.get_to_top));
            addView(topImage);
            addView(historyImage);
            int padStart = (int) getResources().getDimension(R.dimen.padding_15_size);
            topImage.setPadding(0, 0,
                    padStart, (int) getResources().getDimension(R.dimen.padding_10_size));
            historyImage.setPadding(0, 0, padStart, padStart);
            topImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToTop();
                }
            });
            historyImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    scrollToHistory();
                }
            });
            topImage.setVisibility(View.INVISIBLE);
            if (lastReadEpisode == -1) {
                historyImage.setVisibility(View.INVISIBLE);
            }
        }

        /**
         * Slides the history button in only when a last read position exists. It slides the button
         * out only while none exists, so a button shown with a position stays shown.
         */
        public void setHistoryVisible(boolean show) {
            if (show) {
                if (!historyImage.isShown() && lastReadEpisode != -1) {
                    historyImage.clearAnimation();
                    historyImage.startAnimation(slideInFromBottom);
                }
            } else {
                if (historyImage.isShown() && lastReadEpisode == -1) {
                    historyImage.clearAnimation();
                    historyImage.startAnimation(slideOutToBottom);
                }
            }
        }

        /**
         * Animates only on a change of state; clearAnimation first stops any slide still running.
         */
        public void setTopVisible(boolean show) {
            if (show) {
                if (!topImage.isShown()) {
                    topImage.clearAnimation();
                    topImage.startAnimation(slideInFromTop);
                }
            } else {
                if (topImage.isShown()) {
                    topImage.clearAnimation();
                    topImage.startAnimation(slideOutToTop);
                }
            }
        }

        private TranslateAnimation slideInFromBottom;
        private TranslateAnimation slideInFromTop;
    }

    /**
     * Places the shortcuts at the bottom right of rootLayout, visible only when the page opens on
     * the episodes tab.
     */
    private void setupShortcutView() {
        shortcutView = new ScrollShortcutView(this);
        shortcutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        shortcutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        shortcutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        if (initialPage != 1) {
            shortcutView.setVisibility(View.GONE);
        }
        rootLayout.addView(shortcutView, shortcutParams);
        if (lastReadEpisode == -1) {
            shortcutView.setHistoryVisible(false);
        }
    }

    /**
     * On the episodes tab the shortcuts replace the ad entrance, and every part of the entrance is
     * hidden.
     */
    private void showShortcutHideAd() {
        if (adEntranceView != null) {
            adEntranceView.setVisibility(View.GONE);
            adEntranceView.imageView.setVisibility(View.GONE);
            adEntranceView.rippleView.setVisibility(View.GONE);
            adEntranceView.titleView.setVisibility(View.GONE);
        }
        if (shortcutView != null) {
            shortcutView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The reverse for the other tabs. An entrance that received no data is null and skipped.
     */
    private void showAdHideShortcut() {
        if (adEntranceView != null) {
            adEntranceView.imageView.setVisibility(View.VISIBLE);
            adEntranceView.titleView.setVisibility(View.VISIBLE);
            adEntranceView.rippleView.setVisibility(View.VISIBLE);
            adEntranceView.setVisibility(View.VISIBLE);
        }
        if (shortcutView != null) {
            shortcutView.setVisibility(View.GONE);
        }
    }

    /**
     * 当广告应该运行, 但是还没有运行的时候, 运行广告
     */
    private void showPendingAd() {
        // The flag clears only when the entrance's title animation ends off the episodes tab.
        if (pendingAdAnimation) {
            playAdEntranceAnimation();
        }
    }


    /**
     * Set when ad data arrives while the episodes tab is, or was opened as, the current page.
     */
    private boolean pendingAdAnimation = false;
    /**
     * 剧集列表滑动状态监听器.
     */
    private DetailActivity.OnSwipeListener sliderListener = new DetailActivity.OnSwipeListener() {

        @Override
        public void onStateChanged(boolean isTop) {
            // true hides the scroll-to-top button; false slides it in.
            shortcutView.setTopVisible(!isTop);
        }
    };

    /**
     * 顶部收缩事件监听器.
     */
    private AppBarStateListener appBarListener = new AppBarStateListener() {

        @Override
        public void onStateChanged(AppBarLayout appBarLayout, State state) {
            // A collapsed app bar shows the history shortcut; any other state asks to hide it.
            if (state == State.COLLAPSED) {
                shortcutView.setHistoryVisible(true);
            } else {
                shortcutView.setHistoryVisible(false);
            }
        }

        @Override
        public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
            super.onOffsetChanged(appBarLayout, verticalOffset);
            // The tip follows the tab strip as the bar scrolls.
            updatePopupPosition();
        }
    };


    /**
     * Entrance config, delivered on the main thread. With data, the entrance gets its listener and
     * content and stays fully hidden. Its entry animation plays now unless the page opened on, or
     * is on, the episodes tab; otherwise it waits for showPendingAd. Without data the entrance is
     * set to null, and the show and hide helpers skip it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onApiIpEntranceResult(ApiIpEntranceResult result) {
        if (result.data != null) {
            adEntranceView.setListener(adEntranceListener);
            adEntranceView.setData(result);
            adEntranceView.setVisibility(View.GONE);
            adEntranceView.rippleView.setVisibility(View.GONE);
            adEntranceView.imageView.setVisibility(View.GONE);
            adEntranceView.titleView.setVisibility(View.GONE);
            if (initialPage != 1 && currentPage != 1) {
                playAdEntranceAnimation();
            } else {
                pendingAdAnimation = true;
            }
        } else {
            adEntranceView = null;
        }
    }

    /**
     * Makes the entrance visible with its title hidden, then plays a 300 ms set. The set slides it
     * in from one own width to the right, grows it from 0.2 about its center and fades it from
     * 0.3; fillAfter keeps the end state. At the end the ripple loop starts and a spring on
     * translationX toward 0 gives a bounce. When the spring ends off the episodes tab, the title
     * slides up from its own height while fading in.
     */
    private void playAdEntranceAnimation() {
        adEntranceView.setVisibility(View.VISIBLE);
        adEntranceView.titleView.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= 16) {
            // Damping 0.4 lets the spring overshoot before it settles at 0; stiffness 200 sets its
            // speed.
            final androidx.dynamicanimation.animation.SpringForce adForce = new androidx.dynamicanimation.animation.SpringForce(0f).setDampingRatio(0.4f).setStiffness(200f);
            final androidx.dynamicanimation.animation.SpringAnimation adAnimation = new androidx.dynamicanimation.animation.SpringAnimation(adEntranceView, androidx.dynamicanimation.animation.DynamicAnimation.TRANSLATION_X).setSpring(adForce)
                    .addEndListener(new androidx.dynamicanimation.animation.DynamicAnimation.OnAnimationEndListener() {
                @Override
                public void onAnimationEnd(androidx.dynamicanimation.animation.DynamicAnimation animation, boolean canceled, float value, float velocity) {
                    if (currentPage != 1) {
                        adEntranceView.titleView.setVisibility(View.VISIBLE);
                        TranslateAnimation alignPulseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
                        alignPulseAnim.setDuration(300);
                        alphaAnimation.setDuration(300);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alignPulseAnim);
                        animationSet.addAnimation(alphaAnimation);
                        adEntranceView.titleView.startAnimation(animationSet);
                        pendingAdAnimation = false;
                    }
                }
            });
            TranslateAnimation alignAdAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            ScaleAnimation scaleAdAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAdAnim = new AlphaAnimation(0.3f, 1f);
            alphaAdAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    startAdPulse();
                    // Cancelling first restarts a spring still running from an earlier call at -70
                    // px/s.
                    adAnimation.cancel();
                    adAnimation.setStartVelocity(-70f);
                    adAnimation.start();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            alignAdAnim.setDuration(300);
            scaleAdAnim.setDuration(300);
            alphaAdAnim.setDuration(300);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alignAdAnim);
            animationSet.addAnimation(scaleAdAnim);
            animationSet.addAnimation(alphaAdAnim);
            animationSet.setFillAfter(true);
            animationSet.setFillEnabled(true);
            adEntranceView.startAnimation(animationSet);
        } else {
            // Below API 16 one 500 ms set with the damped cosine interpolator supplies the bounce.
            // The ripple loop and the title animation start when it ends, and only off the
            // episodes tab.
            TranslateAnimation alignAdAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
            ScaleAnimation scaleAdAnim = new ScaleAnimation(0.2f, 1.0f, 0.2f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            AlphaAnimation alphaAdAnim = new AlphaAnimation(0.3f, 1f);
            alphaAdAnim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    if (currentPage != 1) {
                        startAdPulse();
                        adEntranceView.titleView.setVisibility(View.VISIBLE);
                        TranslateAnimation alignPulseAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(0.3f, 1f);
                        alignPulseAnim.setDuration(300);
                        alphaAnimation.setDuration(300);
                        AnimationSet animationSet = new AnimationSet(true);
                        animationSet.addAnimation(alignPulseAnim);
                        animationSet.addAnimation(alphaAnimation);
                        adEntranceView.titleView.startAnimation(animationSet);
                        pendingAdAnimation = false;
                    }
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            alignAdAnim.setDuration(500);
            scaleAdAnim.setDuration(500);
            alphaAdAnim.setDuration(500);
            AnimationSet animationSet = new AnimationSet(true);
            animationSet.addAnimation(alignAdAnim);
            animationSet.addAnimation(scaleAdAnim);
            animationSet.addAnimation(alphaAdAnim);
            animationSet.setInterpolator(new DampedCosineInterpolator(0.3, 8));
            adEntranceView.startAnimation(animationSet);
        }
    }

    /**
     * Maps t to 1 - e^(-t/decay) * cos(frequency * t): 0 at t = 0, swinging around 1 with
     * shrinking swings. With decay 0.3 and frequency 8 it peaks near 1.27 at t of about 0.39 and
     * ends near 1.005 at t = 1. The field defaults are replaced by the constructor.
     */
    private static class DampedCosineInterpolator implements Interpolator {

        double decay = 1;
        double frequency = 10;

        DampedCosineInterpolator(double decay, double frequency) {
            this.decay = decay;
            this.frequency = frequency;
        }

        @Override
        public float getInterpolation(float input) {
            return (float) (-1 * Math.pow(Math.E, -input / decay) * Math.cos(frequency * input) + 1);
        }
    }

    /**
     * Starts the ripples, stops them after 1100 ms and calls itself again after 3000 ms. The
     * ripples thus run 1.1 s in every 3 s until onDestroy clears the handler.
     */
    private void startAdPulse() {
        adEntranceView.rippleView.startRipples();
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                adEntranceView.rippleView.stopRipples();
            }
        }, 1100);
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                startAdPulse();
            }
        }, 3000);
    }

    /**
     * Requests this work's episode list through busCallback. It is called on every start, when the
     * comments tab is selected by swipe, and from the refresh listener.
     */
    public void onCenterTap() {
        CartoonApi.requestEpisodeList(comicDetail.id, busCallback);
    }

    public void openComicEpisode(int episodeId) {
        readEpisode(episodeId);
    }

    public void openVideoEpisode(int episodeId) {
        continueReading(episodeId);
    }

    public void openBookEpisode(int episodeId) {
        buyEpisodeDirect(episodeId);
    }

    /**
     * currentEpisode is inherited. onActivityResult uses its id after a paid download, and the
     * 1016 login return resets it to null.
     */
    public ComicDetailEpisodesResult.Episode getCurrentEpisode() {
        return currentEpisode;
    }

    public void setCurrentEpisode(ComicDetailEpisodesResult.Episode episode) {
        this.currentEpisode = episode;
    }

    /**
     * A tap reports a watch event carrying the click URL, then opens that URL in a dialog.
     */
    private AdIpEntranceView.IpEntranceListener adEntranceListener = new AdIpEntranceView.IpEntranceListener() {
        @Override
        public void onEntranceClick(ApiIpEntranceResult data) {
            WatchTrackApi.reportWatchData(DetailActivity.this, 15, comicDetail.id, data.data.clickUrl, 5, null);
            if (data.data != null) {
                showDialog(data.data.clickUrl);
            }
        }
    };

    /**
     * One callback for several requests, split by request code. A sent comment goes to
     * onDetailMessage. A comment list updates the count on the comments tab, using 0 without data.
     * A share shows a toast that depends on whether data came back. Other codes are ignored.
     */
    private ResponseCallback commentCallback = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            if (RequestCodes.SEND_COMMENT == response.requestCode) {
                onDetailMessage(response);
            } else if (RequestCodes.COMMENT_LIST_REQUEST == response.requestCode) {
                ApiCommentsList data = (ApiCommentsList) response.data;
                switchView.setInteractTabView(getResources().getString(R.string.detail_interact_switch_number_text, data != null ? data.total : 0));
            } else if (RequestCodes.SHARE_CARTOON == response.requestCode) {
                if (response.data != null) {
                    Toast.makeText(DetailActivity.this, R.string.detail_share_success_text, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DetailActivity.this, R.string.detail_share_fail_text, Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    /**
     * 详情页导航点击事件.
     */
    private View.OnClickListener guideClickListener = new View.OnClickListener() {
        // Clears the preference first so the guide does not appear again, then removes the
        // overlay.
        @Override
        public void onClick(View v) {
            AppPreferences.setShowDetailGuide(getApplicationContext(), false);
            if (guideView != null) {
                rootFrame.removeView(guideView);
            }
        }
    };

    /**
     * 剧集切换项点击事件.
     */
    private View.OnClickListener episodeTabClickListener = new View.OnClickListener() {
        // Always retires the update tip first. From another tab it switches itself and sets
        // currentPage before setCurrentItem, so onPageSelected skips the same work. On the
        // selected tab a tap reverses the episode order and saves it for this work.
        @Override
        public void onClick(View v) {
            removeEpisodePopup();
            if (currentPage != 1) {
                hideCommentInput();
                switchView.selectEpisodeTab();
                showShortcutHideAd();
                animateSliderTo(1);
                currentPage = 1;
                episodesFragment.setReadEpisodes(episodeIndexes);
                episodesFragment.setAscending(episodesAscending);
                viewPager.setCurrentItem(currentPage);
            } else {
                switchView.toggleEpisodesOrder();
                episodesAscending = !episodesAscending;
                episodesFragment.setAscending(episodesAscending);
                // 0 is saved for ascending and 1 for descending, matching what the tab strip setup
                // reads.
                HistoryRepository.setEpisodesOrder(DetailActivity.this, comicDetail.id, episodesAscending ? 0 : 1);
                switchView.setEpisodesOrder(episodesAscending);
            }

        }
    };

    /**
     * 评论切换项点击事件.
     */
    private View.OnClickListener interactTabClickListener = new View.OnClickListener() {

        // The input is shown on every tap, including when the tab is already selected, so a tap
        // there brings the keyboard back.
        @Override
        public void onClick(View v) {
            if (currentPage != 2) {
                switchView.selectInteractTab();
                showAdHideShortcut();
                showPendingAd();
                animateSliderTo(2);
                interactFragment.refreshComments(false);
                currentPage = 2;
                viewPager.setCurrentItem(currentPage);
            }
            showCommentInput();
        }
    };

    /**
     * 详情页切换点击事件.
     */
    private View.OnClickListener detailTabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same pattern as the other tabs: currentPage changes before setCurrentItem so the
            // page listener sees no change.
            if (currentPage != 0) {
                hideCommentInput();
                switchView.selectDetailTab();
                showAdHideShortcut();
                showPendingAd();
                animateSliderTo(0);
                currentPage = 0;
                viewPager.setCurrentItem(currentPage);
            }
        }
    };

    /**
     * 历史按钮点击事件.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        // Reports the click, then continues at the last position. Videos and comics pass -1 to
        // their inherited openers. Other types look up the book history and open its last episode,
        // recomputing the position; without history they open the newest episode.
        @Override
        public void onClick(View v) {
            ActionHelper.reportHistoryClick(getApplicationContext(), comicDetail.id);
            if (AccessChecker.isVideoItem(comicDetail)) {
                continueReading(-1);
            } else if (AccessChecker.isCartoonItem(comicDetail)) {
                readEpisode(-1);
            } else {
                // The position is cleared first, so it stays -1 when no book history is found.
                lastReadEpisode = -1;
                ComicDetailResult.ComicDetail detail = HistoryDb.queryBookHistory(DetailActivity.this, comicDetail.id, -1);
                if (detail != null) {
                    buyEpisodeDirect(detail.lastEpisode);
                    lastReadEpisode = comicDetail.episodesCount - detail.lastNaturalEpisode;
                } else {
                    buyEpisodeDirect(latestEpisodeId());
                }
            }
        }
    };

    /**
     * 收藏点击事件.
     */
    private View.OnClickListener favoriteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The flag flips first, so the branch taken, the toast and the redrawn buttons all
            // follow the new value.
            favorited = !favorited;
            if (favorited) {
                FavoriteManager.removeFavorite(DetailActivity.this, comicDetail);
                showToastRes(DetailActivity.this, R.string.detail_favorite_success_text);
            } else {
                FavoriteManager.deleteFavorite(comicDetail);
                showToastRes(DetailActivity.this, R.string.detail_cancel_favorite_text);
            }
            behaviorView.setFavoriteText(favorited);
            behaviorView.setFavoriteSelected(favorited);
        }
    };

    /**
     * Time of the last accepted send tap, for the one-second guard.
     */
    private long lastSendTime;

    /**
     * 发送评论点击事件.
     */
    private View.OnClickListener sendClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Taps within one second of the last accepted one are ignored: taps at 0 ms and 600 ms
            // send once. A logged-out user is sent to login, and that tap still counts toward the
            // guard.
            long currentTime = System.currentTimeMillis();
            if (currentTime - lastSendTime > 1000) {
                lastSendTime = currentTime;

                if (!TextUtils.isEmpty(AppPreferences.getUserToken(DetailActivity.this))) {
                    sendComment();
                } else {
                    AppRouter.INSTANCE.openLogin(DetailActivity.this, true, -1);
                }
            }
        }
    };

    /**
     * 下载按钮点击事件.
     */
    private View.OnClickListener downloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            openDownloadSelect();
        }
    };

    /**
     * 赞赏点击事件.
     */
    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @TargetApi(5)
        @Override
        public void onClick(View v) {
            // A user token is required; without one login opens. The work id is passed as a string
            // extra.
            if (TextUtils.isEmpty(AppPreferences.getUserToken(getApplicationContext()))) {
                AppRouter.INSTANCE.openLogin(DetailActivity.this, true, -1);
            } else {
                Intent rewardIntent = new Intent();
                rewardIntent.setClass(getApplicationContext(), RewardActivity.class);
                rewardIntent.putExtra("detail_id", String.valueOf(comicDetail.id));
                startActivity(rewardIntent);
                overridePendingTransition(R.anim.bottom_in, R.anim.top_out);
            }
        }
    };

    /**
     * Each fragment gets the shared args. The info tab also gets the inherited readClickListener
     * and detailOrderCallback.
     */
    private ComicDetailFragment createInfoFragment(Bundle args) {
        ComicDetailFragment fragment = new ComicDetailFragment();
        fragment.setEpisodeClickListener(readClickListener);
        fragment.setListener(detailOrderCallback);
        fragment.setArguments(args);
        return fragment;
    }

    private EpisodeListFragment createEpisodesFragment(Bundle args) {
        EpisodeListFragment episodesFragment = new EpisodeListFragment();
        // The episode list gets readClickListener and sliderListener; the latter drives the
        // scroll-to-top shortcut.
        episodesFragment.setItemClickListener(readClickListener);
        episodesFragment.setScrollListener(sliderListener);
        episodesFragment.setArguments(args);
        return episodesFragment;
    }

    private CommentListFragment createInteractFragment(Bundle args) {
        CommentListFragment interactFragment = new CommentListFragment();
        interactFragment.setArguments(args);
        return interactFragment;
    }

    @Override
    protected void onPurchaseSuccess() {
        super.onPurchaseSuccess();
    }

    /**
     * 评论刷新监听.
     */
    private OnRefreshListener refreshListener = new OnRefreshListener() {

        @Override
        public void onRefresh() {
            // A refresh reuses the episode-list request of onCenterTap.
            onCenterTap();
        }
    };

    /** A comment deleted in the comments tab: the count on the tab is asked for again. */
    @Override
    public void onCommentDeleted() {
        refreshListener.onRefresh();
    }

    @Override
    public void checkLoginAndReward() {
        // Only shows the interstitial ad in its container.
        showAd(interstitialContainer);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_detail_activity_more, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The more item opens the menu dialog tagged detail_menu_dialog_tag; other items go to the
        // base class.
        boolean handled = false;
        if (item.getItemId() == R.id.menu_detail_activity_more) {
            showMenuDialog("detail_menu_dialog_tag");
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    protected void onMenuItemSelected(int menuId) {
        // Base handling runs first; ids 3 and 4 then copy the share link or open the newest
        // episode.
        super.onMenuItemSelected(menuId);
        switch (menuId) {
            case 3:
                copyLink();
                break;
            case 4:
                startDownload();
                break;
        }
    }

    @TargetApi(11)
    private void copyLink() {
        // Puts shareUrl on the clipboard as plain text labelled url; this ClipboardManager needs
        // API 11.
        ClipboardManager manager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText("url", comicDetail.shareUrl));
        Toast.makeText(this, R.string.copy_link_success_text, Toast.LENGTH_LONG).show();
    }

    private void startDownload() {
        // Opens the newest episode with the opener for the work's type: videos, then comics, and
        // everything else as books.
        if (AccessChecker.isVideoItem(comicDetail)) {
            continueReading(latestEpisodeId());
        } else if (AccessChecker.isCartoonItem(comicDetail)) {
            readEpisode(latestEpisodeId());
        } else {
            buyEpisodeDirect(latestEpisodeId());
        }
    }

    /**
     * Implemented by sliderListener and handed to the episodes fragment.
     */
    public interface OnSwipeListener {
        public void onStateChanged(boolean isTop);
    }

    public interface OnRefreshListener {
        public void onRefresh();
    }

    @Override
    protected void onEpisodeAccess(int episodeId, int bookType, int quality, int old) {
        // old is reduced by one before it is passed on, so 3 becomes 2.
        openPlayer(episodeId, bookType, quality, old - 1);
    }

    @Override
    protected void onUnlockResult(int episodeId, int bookType) {
        // forceUnlocked is an inherited flag passed through unchanged.
        openReadOrDetail(episodeId, bookType, forceUnlocked);
    }

    @Override
    protected void onPackPurchased(int state, int episodeId) {
        openBookReaderAtPosition(state, episodeId, 0, forceUnlocked);
    }

    /**
     * Replaces the detail and pushes it to the episodes tab, to the info tab for books only, and
     * into a forced comment reload. A download left pending by the login return is opened here,
     * once.
     */
    @Override
    protected void onDetailLoaded(ComicDetailResult.ComicDetail detail) {
        comicDetail = detail;
        detailChanged = true;
        episodesFragment.setDetail(comicDetail);
        if (AccessChecker.isBookItem(comicDetail)) {
            infoFragment.updateDetail(comicDetail);
        }
        interactFragment.refreshComments(true);
        if (pendingDownload) {
            pendingDownload = false;
            openDownloadSelect();
        }
    }

    @Override
    protected void onDetailRefreshed(ComicDetailResult.ComicDetail detail) {
        // Compares by reference. Only a new object replaces the detail and sets
        // pendingDetailReload, so the next history update scrolls to the last read episode.
        // Comments reload either way.
        if (detail != comicDetail) {
            comicDetail = detail;
            detailChanged = true;
            pendingDetailReload = true;
            episodesFragment.setDetail(comicDetail);
            if (AccessChecker.isBookItem(comicDetail)) {
                infoFragment.updateDetail(comicDetail);
            }
        }
        interactFragment.refreshComments(true);
    }

    /**
     * Download selection needs a login. Without a token, login opens with request 1016, and its
     * return restarts the download through pendingDownload. With a token, the click is reported
     * and the selection opens for request 1000.
     */
    private void openDownloadSelect() {
        if (TextUtils.isEmpty(AppPreferences.getUserToken(this))) {
            AppRouter.INSTANCE.openLogin(this, true, 1016);
        } else {
            ActionHelper.reportDownloadClick(getApplicationContext(), comicDetail.id);
            Intent downloadIntent = new Intent();
            downloadIntent.setClass(this, DownloadSelectActivity.class);
            downloadIntent.putExtra("cartoon_id", String.valueOf(comicDetail.id));
            startActivityForResult(downloadIntent, 1000);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 1000 covers the download selection and the comic reader and audio player
        // launched from this page. Each result code takes one path below, then a known position
        // slides the history shortcut in. Request 1016 is the login opened by openDownloadSelect.
        if (requestCode == 1000) {
            if (resultCode == 1005) {
                // Only a result flagged pay_success sends the request; its answer goes to
                // commentCallback.
                if (data != null && data.getBooleanExtra("pay_success", false)) {
                    requestByName(currentEpisode.id, null, commentCallback);
                }
            } else if (resultCode == 1004) {
                // 1004 re-reads comic history, 1015 book history and 1013 video history. Each
                // recomputes the position and the button count before a detail refresh that the
                // result may ask for.
                ComicDetailResult.ComicDetail history = HistoryDb.queryComicHistory(this, comicDetail.id);
                if (history != null) {
                    lastReadEpisode = comicDetail.episodesCount - history.lastNaturalEpisode;
                    updateHistoryProgress(history.lastNaturalEpisode);
                }
                refreshDetailIfNeeded(data);
            } else if (resultCode == 1015) {
                ComicDetailResult.ComicDetail history = HistoryDb.queryBookHistory(this, comicDetail.id, -1);
                if (history != null) {
                    lastReadEpisode = comicDetail.episodesCount - history.lastNaturalEpisode;
                    updateHistoryProgress(history.lastNaturalEpisode);
                }
                refreshDetailIfNeeded(data);
            } else if (resultCode == 1013) {
                VideoPlayOptions history = HistoryRepository.getVideoHistory(comicDetail.videoId, comicDetail.lastEpisode);
                if (history != null) {
                    lastReadEpisode = comicDetail.episodesCount - history.quality - 1;
                    updateHistoryProgress(history.quality + 1);
                }
                refreshDetailIfNeeded(data);
                // This branch returns early, skipping the shortcut update and
                // super.onActivityResult.
                return;
            } else if (resultCode == 1018) {
                if (data != null && data.getExtras() != null) {
                    // A missing comment_pos passes -1 on to the comments tab.
                    int idx = data.getIntExtra("comment_pos", -1);
                    interactFragment.deleteComment(idx);
                }
            } else if (resultCode == 1019) {
                if (data != null) {
                    int idx = data.getIntExtra("comment_pos", -1);
                    interactFragment.upvoteComment(idx);
                }
            } else if (resultCode == 1014) {//详情刷新
                refreshDetailIfNeeded(data);
            }
            if (lastReadEpisode != -1) {
                shortcutView.setHistoryVisible(true);
            }
        } else if (requestCode == 1016) {
            if (!TextUtils.isEmpty(AppPreferences.getUserToken(this))) {
                // With a token, the detail is requested again and the download selection waits for
                // onDetailLoaded.
                pendingDownload = true;
                currentEpisode = null;
                CartoonApi.requestSplitEpisodes(comicDetail.id, true, RequestCodes.REQUEST_DETAIL, taskListener);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Acts only when the result carries fresh_detail_flag set to true. It takes the live detail,
     * else the cached one, and applies whichever has data.
     */
    private void refreshDetailIfNeeded(Intent data) {
        if (data != null) {
            Bundle refreshBundle = data.getExtras();
            if (refreshBundle != null) {
                boolean refreshFlag = refreshBundle.getBoolean("fresh_detail_flag", false);
                if (refreshFlag) {
                    ComicDetailResult result = CartoonApi.getDetailResult(comicDetail.id);
                    if (result != null && result.data != null) {
                        applyDetailResult(result);
                    } else {
                        result = ComicCache.getCached(comicDetail.id);
                        if (result != null && result.data != null) {
                            applyDetailResult(result);
                        }
                    }
                }
            }
        }
    }

    /**
     * Sets the list's last read position and scrolls there if a refresh is pending. It then
     * updates the history button with readCount.
     */
    private void updateHistoryProgress(int readCount) {
        episodesFragment.setLastPage(lastReadEpisode);
        if (pendingDetailReload) {
            pendingDetailReload = false;
            episodesFragment.restoreLastRead();
        }
        behaviorView.setHistoryState(comicDetail.type, true, readCount);
    }

    /**
     * Replaces the detail and hands it to the episodes tab only.
     */
    private void applyDetailResult(ComicDetailResult result) {
        comicDetail = result.data;
        episodesFragment.setDetail(comicDetail);
    }

    private void scrollToTop() {
        episodesFragment.scrollToTop();
    }

    private void scrollToHistory() {
        episodesFragment.restoreLastRead();
    }

    @Override
    protected void openReadOrDetail(int detailId, int detailType, boolean forceUnlocked) {
        // Each opener override removes the interstitial before the base class launches the next
        // screen.
        removeAd(interstitialContainer);
        super.openReadOrDetail(detailId, detailType, forceUnlocked);
    }

    @Override
    protected void openBookReader(int packId, int loadPosition) {
        removeAd(interstitialContainer);
        super.openBookReader(packId, loadPosition);
    }

    @Override
    public void openBookReaderWithAd(int packId, int loadPosition,
                                     boolean forceUnlocked) {
        removeAd(interstitialContainer);
        super.openBookReaderWithAd(packId, loadPosition, forceUnlocked);
    }

    @Override
    protected void openBookReaderAtPosition(int packId, int position,
                                            int loadPosition, boolean forceUnlocked) {
        removeAd(interstitialContainer);
        super.openBookReaderAtPosition(packId, position, loadPosition,
                forceUnlocked);
    }

    @Override
    protected void openPlayer(int detailId, int bookType, int position,
                              int videoQuality) {
        removeAd(interstitialContainer);
        super.openPlayer(detailId, bookType, position, videoQuality);
    }

    /**
     * Serves the three fragments built in onCreate; getItem builds a replacement only when a field
     * is null. saveState returns null, so the adapter keeps no page state of its own.
     * POSITION_UNCHANGED keeps the existing pages on notifyDataSetChanged.
     */
    private class DetailPagerAdapter extends FragmentStatePagerAdapter {

        private DetailPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Matches the three tabs and the positions 0, 1 and 2 used by the listeners.
            return 3;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_UNCHANGED;
        }

        @Override
        public Fragment getItem(int position) {
            Fragment resultFragment = null;
            // A replacement bundle carries the detail, and for the episodes tab also the last read
            // position.
            Bundle args = new Bundle();
            args.putSerializable("detail_info", comicDetail);
            switch (position) {
                case 0:
                    if (infoFragment == null) {
                        infoFragment = createInfoFragment(args);
                    }
                    resultFragment = infoFragment;
                    break;
                case 1:
                    if (episodesFragment == null) {
                        episodesFragment = new EpisodeListFragment();
                        episodesFragment.setItemClickListener(readClickListener);
                        args.putInt("detail_last_page", lastReadEpisode);
                        episodesFragment.setArguments(args);
                    }
                    resultFragment = episodesFragment;
                    break;
                case 2:
                    if (interactFragment == null) {
                        interactFragment = createInteractFragment(args);
                    }
                    resultFragment = interactFragment;
                    break;
            }
            return resultFragment;
        }
    }

    /** An episode picked in an episode list of this page (apps/fragments/detail): a comic's opens in the comic reader. */
    public void openBookPage(int bookId, int initialChapter, String spm) {
        // Request code 1000 brings the reader's result back to onActivityResult.
        RouteLauncher.launchComicReader(this, bookId, initialChapter, spm, 1000);
    }

    /** A novel's chapter opens in the novel reader. */
    public void openCartoonPage(int cartoonId, int initialIndex, String spm) {
        // -1 asks for no result back.
        RouteLauncher.launchFictionReader(this, cartoonId, initialIndex, spm, -1);
    }

    /** An audio book's episode opens in the audio player. */
    public void openPageForResult(int albumId, int episodeIndex, String spm) {
        // 1000 again, so the player's result reaches onActivityResult.
        RouteLauncher.launchAudio(this, albumId, episodeIndex, spm, 1000);
    }

    /** A video's episode opens in the video player. */
    public void openPageWithExtras(int albumId, int displayIndex, int groupId, int episodeIndex, String spm) {
        // Launched without a request code from here.
        RouteLauncher.launchPlayer(this, albumId, displayIndex, groupId, episodeIndex, spm);
    }

    /** The page's app bar, which a hosted info tab follows as its list scrolls. */
    public AppBarLayout getAppBar() {
        return appBarLayout;
    }

    /** Reports an event of this page, such as the episode clicked, with its position. */
    public void trackPageEvent(String name, int position) {
        // Names get a detail. prefix: name episode with position 3 is reported as detail.episode
        // with position 3.
        Bundle params = new Bundle();
        params.putInt("position", position);
        SpmReporter.reportEvent("detail." + name, params);
    }
}
