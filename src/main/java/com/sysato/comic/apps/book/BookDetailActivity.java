/*
 * Runs a book's detail screen: cover, introduction, subscription, favourite, reward and share
 * controls, then a three-tab area whose content is swapped in and out of one shared
 * functionLayout. onCreate loads a cached detail by the intent id and sends the first comment and
 * reward requests, and initViews then builds each section. Tab 0 lists episodes in ranges of
 * fifty, tab 1 shows comments or rewards according to interactMode, and tab 2 shows also-liked
 * titles in rows of three. The BookApi calls here report to webListener, and static forwarding
 * methods reach the private result handlers, which check comic id, tab and sometimes page before
 * changing the layout. Built comment and reward views are cached in sparse arrays, and the stale
 * flags decide whether returning to a list reuses them or reloads page zero.
 */
package com.sysato.comic.apps.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.Layout;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.sysato.comic.R;
import com.sysato.comic.apps.AdListener;
import com.sysato.comic.apps.BaseDetailActivity;
import com.sysato.comic.apps.LoginActivity;
import com.sysato.comic.apps.book.view.BookDetailNewTitleView;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.layouts.RewardDialogView;
import com.sysato.comic.layouts.dialog.DetailDialog;
import com.sysato.comic.layouts.detail.DetailBehaviorView;
import com.sysato.comic.layouts.detail.DetailCommentEditView;
import com.sysato.comic.layouts.detail.DetailContentView;
import com.sysato.comic.layouts.detail.DetailEpisodeAdapter;
import com.sysato.comic.layouts.detail.DetailScrollListener;
import com.sysato.comic.layouts.detail.DetailScrollView;
import com.sysato.comic.layouts.detail.DetailSwitchView;
import com.sysato.comic.layouts.detail.IntroduceDialogView;
import com.sysato.comic.layouts.items.CommentItemView;
import com.sysato.comic.layouts.items.RecommendRowView;
import com.sysato.comic.logics.AppSession;
import com.sysato.comic.logics.BookFavoriteLogic;
import com.sysato.comic.logics.BookHistoryLogic;
import com.sysato.comic.logics.ContentFilter;
import com.sysato.comic.logics.api.BookApi;
import com.sysato.comic.models.ApiCartooncontentAlsoLikesResult;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.DetailCommentResult;
import com.sysato.comic.models.DetailRewardResult;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.utils.BroadcastUtils;
import com.sysato.comic.utils.Utils;
import com.bravovio.NetworkState;
import com.bravovio.ad.AdBannerView;
import com.bravovio.ad.AdCardView;
import com.bravovio.image.ImageLoader;
import com.bravovio.thirdparty.ShareInfo;
import com.bravovio.thirdparty.ShareListener;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Extends BaseDetailActivity, which supplies comicDetail, the title bar views, currentEpisode, the
 * interstitial helpers and the reading calls used below; comicDetail must be set before initViews
 * runs.
 */
public class BookDetailActivity extends BaseDetailActivity {
    private LinearLayout newEpisodeLayout;

    private TextView newIntroView;
    private TextView episodeUpdateView;

    private DetailScrollView scrollView;
    LinearLayout functionLayout, interactLayout, episodeTabLayout, episodeLayout;

    DetailBehaviorView behaviorView;
    DetailCommentEditView commentInputView;
    DetailContentView contentView;
    DetailSwitchView switchView;

    private ImageView coverImage, sliderView;
    private FrameLayout adContainer;
    /**
     * The hasMore flags come from hasMoreComments and hasMoreRewards and decide whether the
     * loading-more footer stays under a list; favorite mirrors the stored favourite state read in
     * initBehaviorView.
     */
    boolean favorite, hasMoreComments, hasMoreRewards, bannerLoaded;
    /**
     * Both are cleared at the end of the comment and reward reply handlers.
     */
    boolean commentLoading, rewardLoading;
    boolean commentsLoading = false;
    /**
     * When true, the next showComments call reloads from page zero instead of re-adding cached
     * views; it starts true in initCommentInput and is cleared once a page is actually shown.
     */
    boolean commentsStale;
    private boolean rewardsStale;
    private boolean hasLooking = false;

    /**
     * allComments gathers every item received across pages; shownComments holds those that already
     * have a view, so appendComments starts at its size and builds views only for new items.
     */
    private ArrayList<DetailCommentResult.DetailCommentItem> allComments, shownComments;
    private ArrayList<DetailRewardResult.DetailRewardItemResult> rewardItems;

    EditText commentEdit;
    ShareInfo shareInfo;
    /**
     * -1 means openEpisode calls startRead without a sub page argument.
     */
    int subPage = -1;
    /**
     * interactMode 0 shows comments and 1 shows rewards inside tab 1; selectedTab is the index of
     * the highlighted episode range tab, which is also that tab view's id.
     */
    int interactMode, selectedTab;
    /**
     * Tab indices used throughout: 0 is episodes, 1 is the comment and reward area, 2 is
     * also-likes.
     */
    int currentTab = 0;
    /**
     * Both start at 0, are raised by the loadMore methods and reset to 0 whenever the matching
     * list is reloaded from scratch.
     */
    private int commentPage, rewardPage;
    RadioButton commentRadio, rewardRadio;

    private DetailEpisodeAdapter adapter;

    /**
     * Episodes already read for this comic, fetched from BookHistoryLogic and handed to the
     * episode adapter.
     */
    private ArrayList<Integer> lookingData;
    private Animation moveDownAnim;
    Animation moveUpAnim;

    /**
     * Stays null until the first also-likes reply; an empty array means the reply held no titles
     * and the empty view is shown.
     */
    private RecommendRowView[] recommendRows;
    /**
     * Keyed by position in the list, so keys run 0 to size-1 without gaps; the loops in
     * removeComments, clearRewards and the showCached methods depend on that.
     */
    private SparseArray<CommentItemView> commentViews, rewardViews;

    /**
     * Totals from the latest comment and reward replies; their sum labels the interact tab, so
     * each reply updates both.
     */
    private int commentTotal = 0, rewardTotal = 0;

    /**
     * Registered for the update-detail action in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver receiver = new UpdateDetailReceiver(this);

    /**
     * Single callback passed to every BookApi request made here, so one listener receives comment,
     * reward, post, also-likes and episode replies.
     */
    ResponseCallback webListener = new DetailWebListener(this);
    private View.OnClickListener coverClickListener = new CustomViewClickListener(this);
    private Animation.AnimationListener animationListener = new CommentHideAnimationListener(this);

    private DetailScrollListener scrollListener = new DetailScrollHandler(this);

    private View.OnClickListener introduceClick = new IntroduceClickListener(this);
    private View.OnClickListener autoSubClick = new AutoSubscriptionClickListener(this);
    private View.OnClickListener newEpisodeClick = new NewEpisodeClickListener(this);
    private View.OnClickListener episodeItemClick = new EpisodeTabItemClickListener(this);
    private View.OnClickListener episodeTabClick = new EpisodeSwitchClickListener(this);
    private View.OnClickListener interactTabClick = new InteractSwitchClickListener(this);
    private View.OnClickListener alsoLikesTabClick = new AlsoLikesSwitchClickListener(this);
    private View.OnClickListener historyClick = new HistoryClickListener(this);
    private View.OnClickListener favoriteClick = new FavoriteClickListener(this);
    private View.OnClickListener sendCommentClick = new SendCommentClickListener(this);
    private View.OnClickListener recommendClick = new RecommendItemClickListener(this);
    private View.OnClickListener rewardClick = new RewardClickListener(this);
    private View.OnClickListener shareClick = new ShareClickListener(this);
    private View.OnClickListener backClick = new DialogBackClickListener(this);
    private View.OnClickListener retryComments = new CommentRetryClickListener(this);
    private View.OnClickListener retryRewards = new RewardRetryClickListener(this);
    private View.OnClickListener retryAlsoLikes = new AlsoLikesRetryClickListener(this);

    private View.OnClickListener rewardDialogClick = new RewardDialogClickListener(this);

    ShareListener shareListener = new ShareResultListener(this);
    RewardDialogView rewardDialogView;

    private CompoundButton.OnCheckedChangeListener commentRadioChanged = new CommentRadioCheckedListener(this);
    private CompoundButton.OnCheckedChangeListener rewardRadioChanged = new RewardRadioCheckedListener(this);
    private AdListener adListener = new InterstitialAdListener(this);

    private LoadingView loadingView;
    private View loadingEmptyView, loadingErrorView, loadingMoreView;
    private TextView errorText;

    /**
     * Creates the full-height spinner on first use and reuses the same instance afterwards, so its
     * size is computed only once.
     */
    private void addLoading() {
        if (loadingView == null) {
            int loadingHeight = computeLoadingHeight();
            loadingView = new LoadingView(this);
            loadingView.setSize(getResources().getDisplayMetrics().widthPixels, loadingHeight);
        }
        functionLayout.addView(loadingView);
    }

    /**
     * Gives the spinner the height left below the fixed sections. Example: screen 1920 minus
     * status 60, title 150, content 700, switch padding 30, switch 120 and comment input 140
     * leaves 720. Measured heights read 0 before layout, so a call made earlier yields a larger
     * value.
     */
    private int computeLoadingHeight() {
        int statusHeight = AppSession.getStatusBarHeight(this);
        int screenHeight = getResources().getDisplayMetrics().heightPixels;
        return (int) (screenHeight - statusHeight - titleBar.getMeasuredHeight()
                - contentView.getMeasuredHeight()
                - getResources().getDimension(R.dimen.detail_switch_padding_top)
                - switchView.getMeasuredHeight() - commentInputView.getMeasuredHeight());
    }

    private void addLoadingMore() {
        functionLayout.addView(loadingMoreView);
    }

    /**
     * Removes both kinds of spinner; removing a view that is not a child of functionLayout does
     * nothing, so either may be absent.
     */
    private void removeLoading() {
        functionLayout.removeView(loadingView);
        functionLayout.removeView(loadingMoreView);
    }

    private void removeEmptyView() {
        functionLayout.removeView(loadingEmptyView);
    }

    /**
     * The error row is removed before being added again so it never appears twice; its retry text
     * is wired to retryComments.
     */
    private void showRetryView() {
        functionLayout.removeView(loadingErrorView);
        errorText.setOnClickListener(retryComments);
        functionLayout.addView(loadingErrorView);
    }

    /**
     * Re-reads read history; when whether anything has been read changes, the range tabs are
     * rebuilt because buildEpisodeTabs orders them differently in the two cases, and the adapter
     * is told afterwards.
     */
    private void refreshLookingState() {
        hasLooking = BookHistoryLogic.hasHistory(this, comicDetail.id);
        lookingData = BookHistoryLogic.getReadEpisodes(this, comicDetail.id);
        if (adapter != null) {
            adapter.setHasLookingData(lookingData);
            if (adapter.hasLooking() != hasLooking) {
                episodeTabLayout.removeAllViews();
                buildEpisodeTabs();
                adapter.setHasLooking(hasLooking);
            }
        }
    }

    private void hideViews() {
        titleActionView.setVisibility(View.GONE);
        titleMenuView.setVisibility(View.GONE);
    }

    private void initScrollView() {
        scrollView = (DetailScrollView) findViewById(R.id.detail_scroll_view);
        scrollView.setOnScrollChangedListener(scrollListener);
    }

    /**
     * Fills the header from comicDetail; an empty introduction is replaced by an empty string. A
     * global layout listener is attached so work can run after the content view has been laid out.
     */
    private void initContentView() {
        contentView = (DetailContentView) findViewById(R.id.detail_content_view);
        contentView.setIntroduceClickListener(introduceClick);
        contentView.setAutoSubscriptionClickListener(autoSubClick);
        contentView.setSubscriptionText(comicDetail.subscription);
        contentView.setAuthors(comicDetail.authors, comicDetail.id, this);
        contentView.setDetailCover(comicDetail.cover);
        if (!TextUtils.isEmpty(comicDetail.introduction)) contentView.setDetailContent(comicDetail.introduction);
        else contentView.setDetailContent("");
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ContentLayoutListener(this));
        contentView.setDetailReadCount(comicDetail.readCount);
    }

    /**
     * Reads history and favourite state for the buttons; when the comic is a favourite the stored
     * favourite record is refreshed with the current detail.
     */
    private void initBehaviorView() {
        behaviorView = (DetailBehaviorView) findViewById(R.id.detail_behavior_view);
        boolean historyLooked = BookHistoryLogic.hasHistory(this, comicDetail.id);
        behaviorView.setHistoryText(historyLooked);
        favorite = BookFavoriteLogic.isFavorite(this, comicDetail);
        behaviorView.setFavoriteText(favorite);
        behaviorView.setFavoriteSelected(favorite);
        if(favorite) BookFavoriteLogic.updateFavorite(this, comicDetail);
        behaviorView.setHistoryClickListener(historyClick);
        behaviorView.setFavoriteClickListener(favoriteClick);
        behaviorView.setRewardClickListener(rewardClick);
        behaviorView.setShareClickListener(shareClick);
    }

    /**
     * Runs on every resume: builds a new interstitial, attaches it to the container and clears
     * interstitialShown, which onLeave sets and onPause reads.
     */
    private void initAdContainer() {
        adContainer = (FrameLayout) findViewById(R.id.detail_ad_interstitial_container);
        createInterstitial();
        setInterstitialContainer(adContainer);
        setInterstitialListener(adListener);
        interstitialShown = false;
    }

    /**
     * The episode tab label carries the episode count; the interact tab label set here is replaced
     * with the reply totals once comments or rewards arrive.
     */
    private void initSwitchView() {
        switchView = (DetailSwitchView) findViewById(R.id.detail_book_switch_episode_view);
        switchView.setEpisodeTabView(getResources().getString(R.string.detail_episode_text, comicDetail.episodeCount));
        switchView.setAlsoLikesTabView(R.string.detail_also_likes_cartoon_text);
        switchView.setInteractTabView(R.string.detail_interact_switch_number_text);
        switchView.selectEpisodeTab();
        sliderView = switchView.getSliderView();
        switchView.setEpisodeTabClick(episodeTabClick);
        switchView.setAlsoLikesTabClick(alsoLikesTabClick);
        switchView.setInteractTabClick(interactTabClick);
    }

    /**
     * Shows the newest episode title and the update count. The first entry of episodes supplies
     * the id given to the clickable layout, so episodes must hold at least one slot; when that
     * slot is null the layout gets no click listener.
     */
    private void initNewEpisodeView() {
        newEpisodeLayout = (LinearLayout) findViewById(R.id.book_new_episode_layout);
        BookDetailNewTitleView newTitleView = (BookDetailNewTitleView) findViewById(R.id.book_detail_new_title_layout);
        newTitleView.setNewTitle(comicDetail.newEpisode.title);
        newIntroView = (TextView) findViewById(R.id.book_detail_new_intro_view);
        ComicDetailEpisodesResult.Episode episode = comicDetail.episodes[0];
        if (episode != null) {
            newEpisodeLayout.setId(episode.id);
            newEpisodeLayout.setOnClickListener(newEpisodeClick);
        }
        episodeUpdateView = (TextView) findViewById(R.id.detail_book_episode_update_view);
        episodeUpdateView.setText(getString(R.string.book_update_episode_text, comicDetail.episodeCount));
    }

    private void updateNewIntro() {
        newIntroView.setText(comicDetail.newEpisode.intro);
    }

    /**
     * The range tab strip is registered with the scroll view's intercept views, and episodeLayout
     * is kept so hideEpisodes can hide it.
     */
    private void initEpisodeTabLayout() {
        episodeTabLayout = (LinearLayout) findViewById(R.id.detail_book_episode_tab_layout);
        scrollView.addInterceptView(episodeTabLayout);
        episodeLayout = (LinearLayout) findViewById(R.id.detail_book_episode_layout);
    }

    private void initInteractLayout() {
        interactLayout = (LinearLayout) findViewById(R.id.book_detail_interact_radio_button_view);
        interactLayout.setVisibility(View.GONE);
    }

    private void initFunctionLayout() {
        functionLayout = (LinearLayout) findViewById(R.id.detail_book_function_view);
    }

    /**
     * Wires the comment input and the comment/reward radio buttons; commentsStale starts true so
     * the first visit to the comment list loads page zero.
     */
    private void initCommentInput() {
        commentInputView = (DetailCommentEditView) findViewById(R.id.book_detail_comment_input_view);
        commentEdit = commentInputView.getEditView();
        commentRadio = (RadioButton) findViewById(R.id.book_detail_interact_radio_button_comment);
        rewardRadio = (RadioButton) findViewById(R.id.book_detail_interact_radio_button_reward);
        commentInputView.setSendCommentClick(sendCommentClick);
        commentViews = new SparseArray<>();
        commentRadio.setOnCheckedChangeListener(commentRadioChanged);
        rewardRadio.setOnCheckedChangeListener(rewardRadioChanged);
        commentsStale = true;
    }

    private void loadAnimations() {
        moveDownAnim = AnimationUtils.loadAnimation(this, R.anim.move_down);
        moveUpAnim = AnimationUtils.loadAnimation(this, R.anim.move_up);
    }

    private void initCommentLists() {
        shownComments = new ArrayList<>();
        allComments = new ArrayList<>();
    }

    private void initRewardList() {
        rewardItems = new ArrayList<>();
    }

    /**
     * Makes one tab per fifty episodes. With history the labels count down from the newest: 120
     * episodes gives 120~71, 70~21 and 20~1. Without history they count up: 1~50, 51~100, 101~120.
     * Each tab's id is its index.
     */
    private void buildEpisodeTabs() {
         int episodes = comicDetail.episodeCount;
         if (episodes > 0) {
            int paddingLeft = (int) getResources().getDimension(R.dimen.detail_episode_tab_padding_left), paddingRight = (int) getResources().getDimension(R.dimen.detail_episode_tab_padding_right), paddingTop = (int) getResources().getDimension(R.dimen.detail_episode_tab_padding_top), paddingBottom = (int) getResources().getDimension(R.dimen.detail_episode_tab_padding_top);
             LayoutInflater inflater = LayoutInflater.from(this);
             if (hasLooking) {
                 int k = 0;
                 while (episodes > 0) {
                     TextView v = (TextView) inflater.inflate(R.layout.activity_book_episode_item_tab_view, episodeTabLayout, false);
                     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                     params.leftMargin = paddingLeft;
                     params.rightMargin = paddingRight;
                     params.topMargin = paddingTop;
                     params.bottomMargin = paddingBottom;
                     v.setLayoutParams(params);
                     v.setId(k);
                    v.setOnClickListener(episodeItemClick);
                     // Lower bound of a descending range, clamped at 1 when fewer than fifty
                     // episodes remain (20 gives 20-49 = -29, so 1).
                     int temp = (episodes - 49) < 1 ? 1 : (episodes - 49);
                    v.setText(getString(R.string.detail_episode_tab_text, episodes, temp));
                    episodeTabLayout.addView(v);
                     episodes -= 50;
                     k++;
                 }
             } else {
                 for (int k = 0, i = 0; i < episodes; i += 50, k++) {
                     TextView v = (TextView) inflater.inflate(R.layout.activity_book_episode_item_tab_view, episodeTabLayout, false);
                     LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                     params.leftMargin = paddingLeft;
                     params.rightMargin = paddingRight;
                     params.topMargin = paddingTop;
                     params.bottomMargin = paddingBottom;
                     v.setLayoutParams(params);
                     v.setId(k);
                    v.setOnClickListener(episodeItemClick);
                     // Upper bound is clamped to the episode count, so the last range may be
                     // shorter than fifty.
                     int firstRange = k == 0 ? 1 : k * 50 + 1;
                     int secondRange = (k + 1) * 50;
                    secondRange = secondRange > episodes? episodes : secondRange;
                    v.setText(getString(R.string.detail_episode_tab_text, firstRange, secondRange));
                    episodeTabLayout.addView(v);
                }
            }
            // selectedTab must be a valid child index here, otherwise getChildAt returns null.
            episodeTabLayout.getChildAt(selectedTab).setSelected(true);
        }
    }

    private void initRewardFlags() {
        rewardViews = new SparseArray<>();
        rewardsStale = true;
    }

    /**
     * Rebuilds tab 0. The selected tab label is split on "~", so the label format must put its two
     * numbers around that sign; the larger becomes itemA and the smaller itemB whatever the order,
     * so "120~71" and "71~120" both give 120 and 71. The adapter is created on first use only.
     */
    final void refreshEpisodeList() {
        functionLayout.removeAllViews();
        if (comicDetail != null && comicDetail.episodes != null) {
            TextView episodeTabText = (TextView) episodeTabLayout.getChildAt(selectedTab);
            String splitStr = episodeTabText.getText().toString();
            String[] split = splitStr.split("~");
            int itemA = Integer.parseInt(split[0]) > Integer.parseInt(split[1]) ? Integer.parseInt(split[0]) : Integer.parseInt(split[1]);
            int itemB = Integer.parseInt(split[0]) > Integer.parseInt(split[1]) ? Integer.parseInt(split[1]) : Integer.parseInt(split[0]);
            if (adapter == null) {
                createEpisodeAdapter();
                showEpisodes(itemA, itemB);
            } else {
               updateEpisodes(itemA, itemB);
            }
        }
    }

    /**
     * Type 1 passes an extra argument of 5 to the adapter; types 2 and 3 use the shorter
     * constructor.
     */
    private void createEpisodeAdapter() {

        if (comicDetail.type == 1) {
            adapter = new DetailEpisodeAdapter(this, comicDetail, hasLooking, lookingData, 5);
        } else if (comicDetail.type == 3) {
            adapter = new DetailEpisodeAdapter(this, comicDetail, hasLooking, lookingData);
       } else if (comicDetail.type == 2) {
            adapter  = new DetailEpisodeAdapter(this, comicDetail, hasLooking, lookingData);
        }
    }

    /**
     * Same label parsing as refreshEpisodeList but always adds the adapter again after clearing
     * functionLayout; the adapter must already exist.
     */
    final void showEpisodeRange() {
        TextView episodeTabText = (TextView) episodeTabLayout.getChildAt(selectedTab);
        String epTabs = episodeTabText.getText().toString();
        String[] splitArr = epTabs.split("~");
        int itemA = Integer.parseInt(splitArr[0]) > Integer.parseInt(splitArr[1]) ? Integer.parseInt(splitArr[0]) : Integer.parseInt(splitArr[1]);
        int itemB = Integer.parseInt(splitArr[0]) > Integer.parseInt(splitArr[1]) ? Integer.parseInt(splitArr[1]) : Integer.parseInt(splitArr[0]);
        functionLayout.removeAllViews();
        showEpisodes(itemA, itemB);
    }

    /**
     * Both initial requests use the current page, which is 0 on creation, so the totals for the
     * radio buttons and interact tab arrive before the tab is opened.
     */
    private void loadComments() {
        BookApi.requestComments(comicDetail.id, commentPage, webListener);
    }

    private void loadRewards(){
        BookApi.requestRewards(comicDetail.id, rewardPage, webListener);
    }

    /**
     * Falls back to a fixed page URL when the detail has no share URL of its own.
     */
    private void initShareInfo() {
        shareInfo = new ShareInfo();
        shareInfo.url = comicDetail.shareUrl != null? comicDetail.shareUrl: "https://www.facebook.com/example.comic.page/";
        shareInfo.title = comicDetail.title;
        shareInfo.imageUrl = comicDetail.cover;
    }

    /**
     * Totals and labels update for any successful reply for this comic, but the list only changes
     * when the comment list is on screen (tab 1, mode 0); otherwise the reply only refreshes
     * counts and commentsStale stays true. A reply without data shows the comment retry row if tab
     * 1 is open.
     */
    private void onCommentResult(Bundle bundle, WebResponse webResult) {
        if (webResult.data != null) {
            int comicId = bundle.getInt("id", -1);
            DetailCommentResult result = (DetailCommentResult) webResult.data;
            if ("success".equals(result.status)) {
                if (comicDetail.id == comicId) {
                    DetailCommentResult.DetailCommentItem[] items = result.items;
                    commentTotal = result.total;
                    commentRadio.setText(getString(R.string.detail_comment_number_text, commentTotal));
                    switchView.setInteractTabView(getString(R.string.detail_interact_switch_number_text, commentTotal + rewardTotal));
                    if(currentTab == 1 && interactMode == 0) {
                        commentsStale = false;
                        removeLoading();
                        hasMoreComments = hasMoreComments(result);
                        removeEmptyView();
                        addComments(items);
                    }
                }

            }
        } else {
            if (currentTab == 1) {
                removeLoading();
                showRetryView();
            }
        }
        commentLoading = false;
    }

    /**
     * Shortens the introduction when it exceeds maxLine lines: it keeps the text from index 3 up
     * to six characters before the end of the last allowed line and appends "...". Example:
     * maxLine 3 ending at offset 120 keeps characters 3 to 113. The result goes to contentView,
     * not to the given view.
     */
    private void ellipsizeContent(TextView textView, int maxLine) {

        Layout layout = textView.getLayout();
        int lines = layout.getLineCount();
        if (lines > maxLine) {
            int end = layout.getLineEnd(maxLine - 1);
            CharSequence textSequence = textView.getText().subSequence(3, end - 6);
            String tempStr = textSequence + "...";
            contentView.setDetailContent(tempStr);
        }
    }

    /**
     * Static entry point that forwards a comment reply to the private handler.
     */
    static void access$9000(BookDetailActivity activity, Bundle bundle, WebResponse result) {
        activity.onCommentResult(bundle, result);
    }

    /**
     * Static entry point for the private ellipsizing method.
     */
    static void access$9100(BookDetailActivity activity, TextView view, int maxLine) {
        activity.ellipsizeContent(view, maxLine);
    }

    /**
     * Static entry point for the private subscription handler.
     */
    static void access$9200(BookDetailActivity activity, PostResult result) {
        activity.onSubscribeResult(result);
    }

    /**
     * Static entry point for the private reward-sent handler.
     */
    static void access$9300(BookDetailActivity activity, WebResponse result) {
        activity.onRewardSent(result);
    }

    /**
     * On success flips subscription between 0 and 1 and toasts the new state; any other stored
     * value is left unchanged and no state toast is shown.
     */
    private void onSubscribeResult(PostResult result) {
        if (result.mStatus.equals("success")) {
            if (comicDetail.subscription == 1) {
                comicDetail.subscription = 0;
            } else if (comicDetail.subscription == 0) {
                comicDetail.subscription = 1;
            }
            contentView.setSubscriptionText(comicDetail.subscription);
            if (comicDetail.subscription == 0) {
                Toast.makeText(this, R.string.cancel_subscription, Toast.LENGTH_SHORT).show();
            } else if (comicDetail.subscription == 1) {
                Toast.makeText(this, R.string.open_subscription, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.fail_subscription, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds views only for items past those already shown, stores each under its index and
     * records the item at the same index so both stay aligned. Views are cached in either mode but
     * only attached while comments are on screen. The loading-more footer is added afterwards and
     * removed by addComments when no pages remain.
     */
    private void appendComments(ArrayList<DetailCommentResult.DetailCommentItem> allComments) {
        int shownCount = shownComments.size();
        int comCount = allComments.size();
        int j = shownCount;
        while (j < comCount) {
            CommentItemView commentView = new CommentItemView(this);
            DetailCommentResult.DetailCommentItem item = allComments.get(j);
            commentView.setAvatar(this, item.avatar);
            commentView.setUserName(item.userName);
            commentView.setContent(item.content);
            commentView.setContentColor(item.contentType);
            if (item.contentType == 1) {
                commentView.setRewardImage(item.rewardImage);
            } else if (item.contentType == 2) {
                commentView.setHighlightStyle();
            }
            commentView.setVipStatus(item.vipStatus);
            String date = Utils.formatDate(item.date);
            commentView.setDate(date);
            if (interactMode == 0) functionLayout.addView(commentView);
            commentViews.put(j, commentView);
            shownComments.add(j, item);
            j++;
        }
        addLoadingMore();
    }

    /**
     * Same pattern as appendComments, using the number of cached reward views as the starting
     * index; every reward row gets the reward content colour and image.
     */
    private void appendRewards(List<DetailRewardResult.DetailRewardItemResult> allRewards){
        int shownCount = rewardViews.size();
        int comCount = allRewards.size();
        int j = shownCount;
        while (j < comCount) {
            CommentItemView rewardItemView = new CommentItemView(this);
            DetailRewardResult.DetailRewardItemResult result = allRewards.get(j);
            rewardItemView.setAvatar(this, result.avatar);
            rewardItemView.setUserName(result.userName);
            rewardItemView.setContent(result.content);
            rewardItemView.setContentColor(1);
            rewardItemView.setRewardImage(result.rewardImage);
            rewardItemView.setVipStatus(result.vipStatus);
            rewardItemView.setDonateView(result.donate);
            String date = Utils.formatDate(result.date);
            rewardItemView.setDate(date);
            if (interactMode == 1) functionLayout.addView(rewardItemView);
            rewardViews.put(j, rewardItemView);
            j++;
        }
        addLoadingMore();
    }

    /**
     * The empty view appears only when nothing at all is in functionLayout and no comments have
     * ever been received; otherwise new items are appended and the footer dropped on the last
     * page.
     */
    private void addComments(DetailCommentResult.DetailCommentItem[] items) {
        commentsLoading = false;
        Collections.addAll(allComments, items);
        if (functionLayout.getChildCount() == 0 && allComments.size() == 0)  {
            showCommentEmpty();
        } else {
            appendComments(allComments);
            if (!hasMoreComments) {
               removeLoading();
            }
        }
    }

    /**
     * Mirror of addComments for rewards, using the reward item list and reward empty text.
     */
    private void addRewards(DetailRewardResult.DetailRewardItemResult[] rewardItems) {
        Collections.addAll(this.rewardItems, rewardItems);
        if (functionLayout.getChildCount() == 0 && this.rewardItems.size() == 0)  {
            showRewardEmpty();
        } else {
            appendRewards(this.rewardItems);
            if (!hasMoreRewards) {
                removeLoading();
            }
        }
    }

    /**
     * More pages exist only when fewer items are held than the total and the total is above 20.
     * Example: total 45 with 20 held gives true; total 15 gives false even with none held.
     */
    private boolean hasMoreComments(DetailCommentResult result) {
        return (allComments.size() < result.total && result.total > 20);
    }
    private boolean hasMoreRewards(DetailRewardResult result) {
        return (rewardItems.size() < result.total && result.total > 20);
    }

    /**
     * Despite its name this shows the error row wired to retryRewards; it is the reward failure
     * path.
     */
    private void showCommentRetry() {
        functionLayout.removeView(loadingErrorView);
        errorText.setOnClickListener(retryRewards);
        functionLayout.addView(loadingErrorView);
    }

    /**
     * Only changes the layout while tab 1 is open, whichever interact mode is active.
     */
    private void onRewardFailed() {
        if (currentTab == 1) {
            removeLoading();
            showCommentRetry();
        }
    }

    private void showAlsoLikesRetry() {
        functionLayout.removeView(loadingErrorView);
        errorText.setOnClickListener(retryAlsoLikes);
        functionLayout.addView(loadingErrorView);
    }

    /**
     * Sets the comment empty text and adds the shared empty view.
     */
    private void showCommentEmpty() {
        TextView commentEmptyRes = (TextView) loadingEmptyView.findViewById(R.id.loading_empty_text);
        commentEmptyRes.setText(R.string.detail_comment_null_text);
        functionLayout.addView(loadingEmptyView);
    }

    /**
     * Shared empty view is removed first so it is never added twice, then relabelled for rewards.
     */
    private void showRewardEmpty() {
        functionLayout.removeView(loadingEmptyView);
        TextView rewardEmptyRes = (TextView) loadingEmptyView.findViewById(R.id.loading_empty_text);
        rewardEmptyRes.setText(R.string.detail_reward_null_text);
        functionLayout.addView(loadingEmptyView);
    }

    private void showAlsoLikesEmpty() {
        functionLayout.removeView(loadingEmptyView);
        TextView alsoLikesEmptyRes = (TextView) loadingEmptyView.findViewById(R.id.loading_empty_text);
        alsoLikesEmptyRes.setText(R.string.detail_also_likes_null_text);
        functionLayout.addView(loadingEmptyView);
    }

    /**
     * Looks up the cached detail for the book_detail_id extra and finishes the activity when no
     * detail or no episode array is found; returns true only when the screen can be built.
     */
    private boolean loadIntentDetail() {
        boolean itemDetailFlag = false;
        Intent intent = getIntent();
        if (intent != null) {
            int bookId = intent.getIntExtra("book_detail_id", -1);
            ComicDetailResult result = null;
            if (bookId != -1) {
                result = BookApi.getCachedDetail(bookId);
                 if(result != null) comicDetail = result.data;
            }
        }
        if (comicDetail == null) {
            this.finish();
        } else if (comicDetail.episodes == null) {
            this.finish();
        } else {
            itemDetailFlag = true;
        }
        return itemDetailFlag;
    }

    /**
     * Hides the keyboard and plays the slide-down animation only when the input is visible;
     * animationListener handles what happens when it ends.
     */
    final void clearCommentFocus() {
        commentEdit.clearFocus();
        AppSession.hideSoftInput(this.getApplicationContext(), commentInputView);
        if(commentInputView.getVisibility() == View.VISIBLE) {
            commentInputView.startAnimation(moveDownAnim);
            moveDownAnim.setAnimationListener(animationListener);
        }
    }

    /**
     * With a stored token it shows dialog 6, the reward dialog built in onCreateDialog; without
     * one it opens the login screen.
     */
    final void onCommentClick() {
        String token = AppSession.getToken(BookDetailActivity.this);
        if (token != null) showDialog(6);
        else Utils.startActivity(BookDetailActivity.this, LoginActivity.class);
    }

    /**
     * Checks run in order: non-empty text and a loaded detail, then network availability, then
     * that the text is not entirely blank, each failure giving its own toast. On success a
     * progress dialog shows until onCommentPosted dismisses it.
     */
    final void sendComment() {
        String content = commentEdit.getText().toString();
        if (!TextUtils.isEmpty(content) && comicDetail != null) {
            if (NetworkState.available) {
                if (!ContentFilter.isAllBlank(content)) {
                    showProgress(1001);
                    BookApi.postComment(comicDetail.id, content, webListener);
                } else {
                    Toast.makeText(this, R.string.detail_comment_send_content_all_blank_text, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.detail_comment_content_null_text, Toast.LENGTH_SHORT).show();
        }
    }


    /**
     * Shows the full spinner when no reward views exist yet, otherwise the footer, and re-requests
     * the current reward page.
     */
    final void reloadRewards() {
        functionLayout.removeAllViews();
        if (rewardViews.size() == 0) addLoading();
        else  addLoadingMore();
        BookApi.requestRewards(comicDetail.id, rewardPage, webListener);
    }

    /**
     * With no cached views the current page is requested as a first load; otherwise it is
     * requested as a further page under the footer.
     */
    final void reloadComments() {
        functionLayout.removeAllViews();
        if (commentViews.size() == 0) {
            addLoading();
            BookApi.requestComments(comicDetail.id, commentPage, webListener);
        } else {
            addLoadingMore();
            BookApi.requestMoreComments(comicDetail.id, commentPage, webListener);
        }
    }

    /**
     * Detaches the cached views of the active mode and hides the radio bar; the views stay in the
     * sparse array for reuse.
     */
    private void removeComments() {
        interactLayout.setVisibility(View.GONE);
        if(interactMode == 0) {
            int size = commentViews.size();
            for (int i = 0; i < size; i++) {
                functionLayout.removeView(commentViews.get(i));
            }
        } else {
            int size = rewardViews.size();
            for (int i = 0; i < size; i++) {
                functionLayout.removeView(rewardViews.get(i));
            }
        }
    }

    /**
     * Detaches the also-likes rows, the content of tab 2, when they exist.
     */
    private void removeRewards() {
        if(recommendRows != null) {
            int size = recommendRows.length;
            for (int i = 0; i < size; i++) {
                functionLayout.removeView(recommendRows[i]);
            }
        }
    }

    private void hideEpisodes() {
        functionLayout.removeAllViews();
        episodeLayout.setVisibility(View.GONE);
    }

    /**
     * Reuses built rows when present; otherwise shows the spinner and requests the also-likes
     * list.
     */
    final void reloadRecommend() {
        functionLayout.removeAllViews();
        if (recommendRows != null) {
            showRecommendRows();
        }
        else {
            addLoading();
            BookApi.requestAlsoLikes(comicDetail.id, webListener);
        }
    }

    /**
     * Forgets comment data and views and resets paging; views already attached are removed by
     * showComments clearing functionLayout.
     */
    private void clearComments() {
        allComments.clear();
        shownComments.clear();
        commentViews.clear();
        hasMoreComments = false;
        commentPage = 0;
    }

    /**
     * Called after a successful post so the new comment is fetched; the reload happens at once
     * only when the comment list is on screen, otherwise on the next showComments.
     */
    private void resetComments(){
        clearComments();
        commentsStale = true;
        if(currentTab == 1 && interactMode == 0) {
            showComments(commentsStale);
        }
    }

    /**
     * Page is advanced before the request so onCommentResult receives the next page.
     */
    final void loadMoreComments() {
        commentPage++;
        BookApi.requestMoreComments(comicDetail.id, commentPage, webListener);
    }

    final void loadMoreRewards() {
        rewardPage++;
        BookApi.requestMoreRewards(comicDetail.id, rewardPage, webListener);
    }

    /**
     * Detaches reward views only when rewards are on screen, then forgets all reward data and
     * resets paging.
     */
    private void clearRewards() {
        hasMoreRewards = false;
        if(interactMode == 1) {
            int size = rewardViews.size();
            for (int i = 0; i < size; i++) {
                functionLayout.removeView(rewardViews.get(i));
            }
        }
        rewardViews.clear();
        rewardItems.clear();
        rewardPage = 0;
    }

    /**
     * After a reward is sent the list restarts from page zero; the request is always sent so the
     * reward total updates even when the list is hidden.
     */
    private void resetRewards(){
        clearRewards();
        rewardsStale = true;
        if(currentTab == 1 && interactMode == 1) {
            addLoading();
        }
        rewardPage = 0;
        BookApi.requestRewards(comicDetail.id, rewardPage, webListener);
    }

    /**
     * Re-adds cached comment views in index order and restores the footer if more pages remain; no
     * cached views means the empty view.
     */
    private void showCachedComments() {
        if (commentViews.size() == 0) {
            showCommentEmpty();
        } else {
            int shownSize = commentViews.size();
            for(int i = 0; i < shownSize; ++i) {
                CommentItemView view = commentViews.get(i);
                functionLayout.addView(view);
            }
            if (hasMoreComments) {
                addLoadingMore();
            }
        }
    }

    /**
     * A stale reward list reloads page zero with the spinner; otherwise cached views are shown
     * again.
     */
    final void refreshRewards() {
        functionLayout.removeAllViews();
        if(rewardsStale) {
            rewardPage = 0;
            addLoading();
            BookApi.requestRewards(comicDetail.id, rewardPage, webListener);
        } else {
            showCachedRewards();
        }
    }

    private void showCachedRewards() {
        if (rewardViews.size() == 0) {
            showRewardEmpty();
        } else {
            int shownSize = rewardViews.size();
            for(int i = 0; i < shownSize; ++i) {
                CommentItemView view = rewardViews.get(i);
                functionLayout.addView(view);
            }
            if (hasMoreRewards) {
                addLoadingMore();
            }
        }
    }

    /**
     * Inflated with functionLayout as parent but not attached, so they get that layout's
     * parameters and can be added and removed as needed.
     */
    private void initLoadingViews() {
        LayoutInflater inflater = LayoutInflater.from(this);
        loadingMoreView = inflater.inflate(R.layout.loading_more_view, functionLayout, false);
        loadingEmptyView = inflater.inflate(R.layout.loading_empty_view, functionLayout, false);
        loadingErrorView = inflater.inflate(R.layout.loading_error_view, functionLayout, false);
        errorText = (TextView) loadingErrorView.findViewById(R.id.loading_error_view);
    }

    /**
     * Order matters: refreshLookingState sets hasLooking before buildEpisodeTabs picks tab order,
     * initFunctionLayout runs before the loading views are inflated against it, initCommentInput
     * and initRewardFlags create the sparse arrays the lists use, and buildEpisodeTabs must
     * precede refreshEpisodeList, which reads the selected tab label.
     */
    @Override
    public void initViews() {
        initTitleBar();
        setTitleText(comicDetail.title);
        refreshLookingState();
        hideViews();
        initScrollView();
        initContentView();
        initSwitchView();
        initNewEpisodeView();
        initEpisodeTabLayout();
        initInteractLayout();
        initFunctionLayout();
        initCommentInput();
        initLoadingViews();
        loadAnimations();
        initRewardList();
        initRewardFlags();
        initShareInfo();
        initBehaviorView();
        buildEpisodeTabs();
        refreshEpisodeList();
        updateNewIntro();
        //load custom view
        coverImage = (ImageView)findViewById(R.id.custom_view);
        // A custom image replaces the banner; without one the banner is shown only when ads are
        // enabled and disabled otherwise.
        if (!TextUtils.isEmpty(comicDetail.customImage)) {
            ImageLoader.display(comicDetail.customImage,coverImage, 0);
            coverImage.setTag(comicDetail.customTag);
            coverImage.setOnClickListener(coverClickListener);
        } else {
            AdBannerView adBannerView = (AdBannerView) findViewById(R.id.detail_ad_banner);
            if (AppSession.isAdEnabled(getApplicationContext())) {
                //load banner ad view;
                bannerLoaded = false;
                adBannerView.setVisibility(View.VISIBLE);
                adBannerView.setListener(new BannerAdListener(this));
            } else {
                adBannerView.setDisabled(true);
            }
        }

    }

    /**
     * Only request code 1000 is handled. Result 1001 resends the comment when the comment list is
     * open, 1005 re-requests the current episode when pay_success is true, 1015 marks history as
     * read and may mark rewards stale, and 1012 returns without calling the superclass.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(requestCode == 1000) {
            if(resultCode == 1001) {
                if(currentTab == 1 && interactMode == 0) {
                    sendComment();
                }
            } else if(resultCode == 1005) {
                if(data != null) {
                    boolean paySuccess = data.getBooleanExtra("pay_success", false);
                    if (paySuccess) {
                        requestEpisode(currentEpisode.index, null, webListener);
                    }
                }
            }   else if (resultCode == 1015) {
                behaviorView.setHistoryText(true);
                if (data != null) {
                    Bundle bundle = data.getExtras();
                    if(bundle != null) {
                        boolean freshFlag = bundle.getBoolean("fresh_reward_flag", false);
                        if(freshFlag) {
                            rewardsStale = true;
                        }
                    }
                }
            } else if (resultCode == 1012) {
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


   /**
    * Nothing is built when loadIntentDetail fails, because the activity is already finishing.
    * Comment lists are created before the first comment request so the reply handler can append to
    * them.
    */
   @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(loadIntentDetail()) {
            setContentView(R.layout.activity_detail_book_layout);
            prepareDialog(6, dialogArgs, dialogListener);
            initCommentLists();
            BroadcastUtils.register(this, receiver, "action_update_detail");
            loadComments();
            loadRewards();
            setInitCallback(this);
        }
    }

    /**
     * Draws rows only while tab 2 is open; a spacer 6.5 percent of the display width goes first,
     * e.g. 1080 wide gives 70 pixels. An empty row array shows the empty view instead.
     */
    private void showRecommendRows() {
        if(currentTab == 2) {
            if(recommendRows.length == 0) {
                removeLoading();
                showAlsoLikesEmpty();
            }else {
                View spanView = new View(this);
                Display display = getWindowManager().getDefaultDisplay();
                int width = display.getWidth();
                double ratio = 0.065;
                int height = (int) (width * ratio);
                spanView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
                functionLayout.addView(spanView);
                for (RecommendRowView v : recommendRows) {
                    functionLayout.addView(v);
                }
                removeLoading();
            }
        }
    }

    /**
     * A reply is used only when both the comic id and the page match current values, so a reply
     * for an older page counts as a failure. The list changes only when rewards are on screen;
     * totals update for any successful matching reply.
     */
    private void onRewardResult(Bundle bundle, WebResponse result) {
        if(result.data != null) {
            int comicId = bundle.getInt("id", -1);
            int rewardPage = bundle.getInt("page", -1);
            if(comicId == comicDetail.id && rewardPage == this.rewardPage) {
                DetailRewardResult rewardResult = (DetailRewardResult) result.data;
                if(rewardResult != null && "success".equals(rewardResult.status)) {
                    DetailRewardResult.DetailRewardItemResult[] rewards = rewardResult.items;
                    rewardTotal = rewardResult.total;
                    rewardRadio.setText(getString(R.string.detail_reward_switch_number_text, rewardTotal));
                    switchView.setInteractTabView(getString(R.string.detail_interact_switch_number_text, commentTotal + rewardTotal));
                    if(currentTab == 1 && interactMode == 1) {
                        rewardsStale = false;
                        removeLoading();
                        hasMoreRewards = hasMoreRewards(rewardResult);
                        removeEmptyView();
                        addRewards(rewards);
                    }
                } else {
                    onRewardFailed();
                }
            } else {
                onRewardFailed();
            }
        } else {
            onRewardFailed();
        }
        rewardLoading = false;
    }

    /**
     * Static entry point that forwards a reward list reply to the private handler.
     */
    static void access$9900(BookDetailActivity activity, Bundle bundle, WebResponse result) {
        activity.onRewardResult(bundle, result);
    }

    /**
     * Static entry point for the private comment-posted handler.
     */
    static void access$10000(BookDetailActivity activity, WebResponse result) {
        activity.onCommentPosted(result);
    }

    /**
     * Dismisses the progress dialog in every case; a successful reward restarts the reward list so
     * it and its total refresh.
     */
    private void onRewardSent(WebResponse result) {
        dismissProgress();
        if(result.data != null) {
            PostResult rewardResult = (PostResult) result.data;
            if("success".equals(rewardResult.mStatus)) {
                Toast.makeText(this, R.string.detail_dialog_reward_success_text, Toast.LENGTH_SHORT).show();
                resetRewards();
            } else {
                Toast.makeText(this, R.string.detail_dialog_reward_fail_text, Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(this, R.string.detail_dialog_reward_fail_text, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Static entry point for the private also-likes handler.
     */
    static void access$10400(BookDetailActivity activity, WebResponse result) {
        activity.onAlsoLikesResult(result);
    }

    /**
     * Nothing but dismissing progress happens once the activity is destroyed. Success clears the
     * input and resets comments so the new one is loaded.
     */
    private void onCommentPosted(WebResponse webResult) {
        dismissProgress();
        if(webResult.data != null && !destroyed) {
            PostResult postResult = (PostResult) webResult.data;
            if("success".equals(postResult.mStatus)) {
                commentEdit.setText(null);
                Toast.makeText(this, R.string.detail_comment_send_success_text, Toast.LENGTH_SHORT).show();
                resetComments();
            } else {
                Toast.makeText(this, R.string.detail_comment_send_fail_text, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Dialog 6 holds the reward view and dialog 13 the full introduction; in both the dialog is
     * stored as the back view's tag for backClick.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            case 6:
                dialog = new DetailDialog(this);
                rewardDialogView = new RewardDialogView(this);
                rewardDialogView.setTitle(comicDetail.rewardTitle);
                rewardDialogView.setTips(comicDetail.rewardTitle);
                rewardDialogView.setOrientation(LinearLayout.HORIZONTAL);
                rewardDialogView.setRewardClickListener(rewardDialogClick);
                rewardDialogView.setBackTag(dialog);
                rewardDialogView.setBackViewClickListener(backClick);
                ((DetailDialog) dialog).setContentView(rewardDialogView);
                break;
            case 13:
                dialog = new DetailDialog(this);
                IntroduceDialogView introView = new IntroduceDialogView(this);
                introView.setIntroduceText(comicDetail.introduction);
                introView.setBackTag(dialog);
                introView.setBackClickListener(backClick);
                ((DetailDialog) dialog).setContentView(introView);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }

    /**
     * Hands the range to the adapter and adds it to functionLayout, so the layout must not already
     * hold the adapter.
     */
    private void showEpisodes(int itemA, int itemB) {
        adapter.setEpisodes(comicDetail, itemA, itemB, episodeClickListener);
        functionLayout.addView(adapter);
    }

    /**
     * Pads the list with nulls to a multiple of three and makes one row per three items. Example:
     * 7 titles gives 2 nulls, 9 slots and rows from indices 0-3, 3-6 and 6-9. An empty list gives
     * zero rows and the empty view. A reply without data shows retry only on tab 2.
     */
    private void onAlsoLikesResult(WebResponse webResult) {
        ApiCartooncontentAlsoLikesResult resultData = (ApiCartooncontentAlsoLikesResult) webResult.data;
        if(webResult.data != null &&  resultData.comics != null) {
            List list = new ArrayList<>(Arrays.asList(resultData.comics));
            int size = list.size();
            int row, paddingNum;
            int rowCount;
            if (size % 3 == 0) {
                row = size / 3;
            } else {
                row = size / 3 + 1;
                paddingNum = 3 - (size % 3);
                for (int k = 0; k < paddingNum; k++) {
                    list.add(null);
                }
            }
            recommendRows = new RecommendRowView[row];
            for (rowCount = 0; rowCount < row; rowCount++) {
                RecommendRowView view = new RecommendRowView(this);
                view.setItems(list.subList((rowCount + 1) * 3 - 3, (rowCount + 1) * 3), recommendClick);
                recommendRows[rowCount] = view;
            }
            showRecommendRows();
        } else {
            if(currentTab == 2) {
                removeLoading();
                showAlsoLikesRetry();
            }
        }
    }

    /**
     * Stale comments restart from page zero with the spinner; otherwise cached views are shown
     * again.
     */
    private void showComments(boolean commentsStale){
        functionLayout.removeAllViews();
        if(commentsStale) {
            commentPage = 0;
            commentsLoading = true;
            addLoading();
            BookApi.requestComments(comicDetail.id, commentPage, webListener);
        } else {
            showCachedComments();
        }
    }

    private void updateEpisodes(int itemA, int itemB) {
        showEpisodes(itemA, itemB);
    }

    /**
     * Static entry point that forwards to the private showComments.
     */
    static void access$11100(BookDetailActivity bookDetailActivity, boolean commentsStale) {
        bookDetailActivity.showComments(commentsStale);
    }

    /**
     * Replaces the detail, reselects the current episode if one is open and redraws the range
     * regardless of the open tab.
     */
    private void applyDetail(ComicDetailResult.ComicDetail result) {
        if(result != null) {
            this.comicDetail = result;
            if(currentEpisode != null) {
                refreshEpisodes(currentEpisode.id, comicDetail.episodes);
                selectEpisode(currentEpisode.id);
            }
            showEpisodeRange();
        }
    }

    /**
     * Animates the slider to the destination tab over 200 ms and keeps it there. Example: from tab
     * 2 to tab 1 with width 120 moves from 240 to 120. Destination 0 ends at 0 from currentTab
     * times width.
     */
    final void moveSlider(int destination) {
        int fromX, targetX = 0;
        int sliderWidth = sliderView.getWidth();

        switch (destination) {
            case 0:
                fromX = (currentTab + 0) * sliderWidth;
                break;
            case 1:
                fromX = currentTab != 0 ? sliderWidth * 2 : 0;
                targetX = sliderWidth * 1;
                break;
            case 2:
                fromX = currentTab * sliderWidth;
                targetX = sliderWidth * 2;
                break;
            default:
                fromX = 0;
                break;
        }
        TranslateAnimation anim = new TranslateAnimation(fromX, targetX, 0, 0);
        anim.setDuration(200);
        anim.setFillAfter(true);
        sliderView.startAnimation(anim);
    }

    /**
     * Removes the views belonging to the given tab index before other content is shown.
     */
    final void switchContent(int tab) {
        switch (tab) {
            case 0:
                hideEpisodes();
                break;
            case 1:
                removeComments();
                break;
            case 2:
                removeRewards();
                break;
            default:
                break;
        }
    }

    /**
     * Unlike applyDetail, the episode range is redrawn only when the episode tab is open.
     */
    @Override
    protected void onDetailChanged(ComicDetailResult.ComicDetail detail) {
        if(detail != null) {
            this.comicDetail = detail;
            if(currentTab == 0) {
                if(currentEpisode != null) {
                    refreshEpisodes(currentEpisode.id, comicDetail.episodes);
                    selectEpisode(currentEpisode.id);
                }
                showEpisodeRange();
            }
        }
    }

    @Override
    protected void onDetailLoaded(ComicDetailResult.ComicDetail detail) {
        applyDetail(detail);
    }

    /**
     * A sub page is passed to startRead only when subPage has been set from its default of -1.
     */
    @Override
    protected void openEpisode(int index, int total) {
        if(this.subPage == -1) {
            startRead(index, total, readCallback);
        } else startRead(index, total, subPage, readCallback);
    }

    /**
     * Shows the first loaded interstitial card in the container and sets interstitialShown so
     * onPause keeps it.
     */
    @Override
    protected void onLeave() {
        super.onLeave();
        if(adContainer != null) {
            int count = adContainer.getChildCount();
            for (int k = 0; k < count; k++) {
                View adView = adContainer.getChildAt(k);
                if (adView instanceof AdCardView) {
                    AdCardView cardView = (AdCardView) adView;
                    if (cardView.isLoaded()) {
                        cardView.show();
                        interstitialShown = true;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BroadcastUtils.unregister(this, receiver);
    }

    /**
     * An interstitial is released on pause unless onLeave has just shown it.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (interstitialAd != null && !interstitialShown) {
            releaseInterstitial(adContainer);
        }
    }

    /**
     * Reading may have changed history while away, so the episode tab refreshes read marks and
     * redraws its range.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (currentTab == 0) {
            refreshLookingState();
            showEpisodeRange();
        }
    }

    /**
     * The interstitial is rebuilt on each resume, as onPause may have released it.
     */
    @Override
    protected void onResume() {
        super.onResume();
        initAdContainer();

    }

}
