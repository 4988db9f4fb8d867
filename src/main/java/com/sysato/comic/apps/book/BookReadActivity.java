/*
 * Runs a full-screen novel reader. It works out the book detail and starting episode from saved
 * state or the launching intent. It then fetches chapter text from the network or the download
 * store, hands it to BookPageView for paging, and layers menus, a catalog, a pay panel, auto-read,
 * end-page recommendations and ads on top. A chapter flows through loadEpisodeAt, then either the
 * inherited loadEpisodeAndBuy or showLocalChapter, then BookChapterUtils.load, then
 * showBookContent, which only accepts text while loadState is 1. Navigation writes the shared
 * fields episodeId, episodeIndex, targetIndex, charOffset and chapterResult, and network callbacks
 * compare the returned episode id with episodeId to drop stale replies. onCreate must bind views
 * before initData starts any load, because loading touches loadingView and the page view.
 */
package com.sysato.comic.apps.book;


import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.animation.LinearInterpolator;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.context.AppContext;
import app.reader.AutoReadCallback;
import app.reader.AutoReadController;
import com.sysato.comic.logics.book.AutoLevel;
import com.sysato.comic.logics.book.ReadingStyle;
import app.prefs.AppPrefs;
import adapter.EpisodeListAdapter;
import net.valvovik.FileUploadResult;

import com.blankj.utilcode.util.ToastUtils;
import com.sysato.comic.fiction.R;
import com.sysato.comic.logics.book.BookChapterUtils;
import com.sysato.comic.logics.book.ChapterTextPaint;
import com.sysato.comic.menu.Menu2;
import com.sysato.comic.menu.MenuSheetDialog;
import com.sysato.comic.menu.MenuListener;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.view.ComicRatingBar;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.NativeAdLoader;
import com.bravovio.thirdparty.ShareBundle;
import com.bravovio.web.RequestResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.ServiceError;
import com.bravovio.web.WebResponse;

import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import app.dormenix.FavoriteManager;
import app.dormenix.DormeNixSync;
import app.dormenix.HistoryDb;
import app.auth.AppConfig;
import app.api2.FictionApi;
import api.RequestCodes;
import app.navigate.ContentTypeNames;
import app.util.DialogHelper;
import app.util2.DensityUtil;
import episodes.EpisodeListCallback;
import app.home.model.TextResult;
import app.home.model.SimpleResult;
import app.home.model.RecommendListResult2;
import app.channel.adapter.FictionEvaluationData;
import app.channel.adapter.FictionEvaluationAdapter;
import app.channel.adapter.GuessLikeAdapter;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import app.font.FontModePrefs;
import com.sysato.comic.page.lifecycle.PageObserver;
import com.drakeet.multitype.MultiTypeAdapter;
import app.download3.DownloadStore;
import app.account2.UserSession;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.report.EpisodeSwitchReporter;
import app.episode.pay.EpisodePayPanel;
import app.episode.pay.PayClickEvent;
import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import analytics.ShowContentResultEvent;
import purchase.BuyEpisodeInfoResult;
import payinfo.PayInfoLoader;
import app.billing.ReadBaseActivity;
import reader2.BookPageView;
import app.navigation.CommentRouter;
import app.share.ShareApi;
import app.share.ShareRouter;
import extras.PageSource;
import app.analytics.ShareTrackerHub;
import app.comic.util2.UserStateUtils;
import app.comic.util2.ActivityStack;
import app.comic.util2.DoubleClickGuard;
import app.comic.util2.EpisodeListUtils;
import app.comic.util2.Logger;
import app.comic.util2.NumberFormatter;
import app.comic.util2.GoodCommentUtils;
import app.comic.util2.ReadSettings;
import app.comic.util2.AnalyticsEvents;
import utils.ReadingStats;
import app.comic.util2.SpmReporter;
import app.comic.util2.TimeFormatUtils;

/**
 * Acts as the page view's tap listener and as a PageSource. getSpmId and getExtras supply the page
 * id and the source book and entry point to callers that read them.
 */
public class BookReadActivity extends ReadBaseActivity implements BookPageView.OnTapListener, PageSource {
    private static final String TAG = Logger.buildTag("BookReadActivity");
    /**
     * Parallel to COLOR_BUTTON_TAGS: button i gets tag i, which colorClickListener passes to
     * setThemeColor. refreshColors indexes colorButtons by the current scheme index, so the array
     * order must match the scheme numbering.
     */
    private static final int[] COLOR_BUTTON_IDS = {R.id.t0, R.id.K, R.id.R, R.id.Q, R.id.a};
    private static final int[] COLOR_BUTTON_TAGS = {0, 1, 2, 3, 4};
    private static final String AD_TAG = AdLog.tagFor(BookReadActivity.class);
    private TextView chapterCountText;
    private RecyclerView catalogList;
    private View guideView;
    private RelativeLayout rootLayout;
    private FrameLayout pageContainer;
    private ImageView batteryFill;
    private BookPageView pageView;
    private ImageView batteryIcon;
    private View endPageView;
    private TextView timeText;
    private FrameLayout endAdContainer;
    private TextView progressText;
    private TextView endStateText;
    private TextView chapterTitleText;
    private ImageView endDecorLeft;
    private EpisodePayPanel payPanel;
    private ImageView endDecorRight;
    private Animation topInAnim;
    private TextView recommendTitle;
    private Animation topOutAnim;
    private RecyclerView recommendList;
    private Animation bottomInAnim;
    private ProgressBar autoReadProgressBar;
    private Animation bottomOutAnim;
    private FrameLayout evaluationContainer;
    private Animation secondInAnim;
    private ConstraintLayout evaluationCard;
    private Animation secondOutAnim;
    private ConstraintLayout evaluationAction;
    private Animation maskInAnim;
    private TextView evaluationTitle;
    private Animation maskOutAnim;
    private TextView evaluationComment;
    private Animation catalogInAnim;
    private ComicRatingBar evaluationRating;
    private Animation catalogOutAnim;
    private View loadingView;
    private BookChapterUtils chapterUtils;
    /**
     * Wall-clock time of the last counted touch. A value of 0 means the timer has not started, and
     * accumulateReadTime then does nothing.
     */
    private long readTickTime;
    private View errorView;
    /**
     * Downloaded or local chapter result for the current episode. It is null while a load is in
     * flight or when only a preview is shown, and changeLanguage and onConfigurationChanged
     * re-parse it to redraw text.
     */
    private FileUploadResult chapterResult;
    /**
     * Reading time in milliseconds gathered since the last uploadReadTime, which reports it in
     * whole seconds and resets it to 0.
     */
    private long readDuration;
    private TextView errorText;
    private View emptyView;
    /**
     * Last preview response, kept so a configuration change can redraw the preview text when
     * chapterResult is null.
     */
    private TextResult previewResult;
    private FrameLayout rewardAdContainer;
    private View topMenu;
    private int detailId;
    private int episodeId;
    private TextView topTitle;
    private TextView bookTitle;
    private View bottomMenu;
    private ImageView catalogButton;
    private ImageView likeButton;
    private TextView likeCountText;
    private ImageView rewardButton;
    private ImageView settingsButton;
    private ImageView autoReadButton;
    /**
     * Chapter text restored from saved instance state. It is used once when a content response
     * arrives without data, then cleared.
     */
    private String savedContent;
    private View secondMenu;
    private View autoPayLayout;
    private CheckBox autoPayCheck;
    private TextView simplifiedButton;
    private TextView traditionalButton;
    private ImageView sizeUpButton;
    private ImageView sizeDownButton;
    private TextView fontSizeText;
    private ImageView[] colorButtons;
    private NativeAdLoader nativeAd;
    private SeekBar brightnessSeekBar;
    private boolean nativeAdReceived;
    private TextView followSystemButton;
    private TextView landscapeButton;
    private TextView portraitButton;
    private TextView orientationText;
    private View catalogMask;
    private View catalogPanel;
    private TextView catalogTitleText;
    /**
     * True when chapterResult came from DownloadStore rather than the network;
     * onConfigurationChanged passes it back to BookChapterUtils.load.
     */
    private boolean isLocalChapter = false;
    /**
     * Character offset restored from saved state. -1 means none; showBookContent applies a
     * positive value once and then resets it to -1.
     */
    private int initialCharOffset = -1;
    /**
     * 1-based position of the current episode within the book, compared against
     * comicInfo.episodesCount for next and previous bounds.
     */
    private int episodeIndex = 1;
    /**
     * Character position where the next chapter load starts when restoreOffset is true. Chapter
     * turns and jumps reset it to 0, so a new chapter opens at its beginning.
     */
    private int charOffset = 0;
    /**
     * Load gate. It is -1 before any load, 1 while waiting for content, and 0 once text is on
     * screen. handleBack sets it to 2 during a load so a late response is no longer shown.
     */
    private int loadState = -1;
    /**
     * Scheme index currently highlighted among colorButtons. Starting at -1 forces the first
     * refreshColors call to select a button and recolor the status texts.
     */
    private int selectedColorIndex = -1;
    /**
     * Font size step, kept within 0..6 by the size buttons and re-read from ReadingStyle after
     * every change.
     */
    private int fontSizeIndex = 1;
    /**
     * Episode index most recently asked for; retryLoad reloads it after an error.
     */
    private int targetIndex = -1;
    /**
     * Id of the episode being opened. It stays -1 until a load starts, and onLoginRefreshed only
     * reloads once it has changed.
     */
    protected int pendingEpisodeId = -1;
    /**
     * Counts chapter turns. handleBack passes it to checkFavoriteDialog and resets it to 0 when
     * that dialog is shown.
     */
    private int turnCount = 0;
    private boolean simplifiedChinese = false;
    /**
     * Debounce for menu toggles. Clicks set it false, and menuAnimationListener sets it true again
     * when any menu animation ends, so a second tap during an animation is ignored.
     */
    private boolean menuClickable = true;
    /**
     * Chooses between loadChapterAt with charOffset (true) and reloadChapter (false) in
     * showBookContent. The page view supplies it on chapter turns.
     */
    private boolean restoreOffset = true;
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        // Scales the battery fill image to the charge level. The level extra is divided by 100, so
        // level 45 on an icon 40 px wide gives a fill 18 px wide at the icon's full height.
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) && Intent.ACTION_BATTERY_CHANGED.equals(action)) {
                    float level = intent.getIntExtra("level", 0) / 100.0F;
                    int intrinsicWidth = batteryIcon.getDrawable().getIntrinsicWidth();
                    int intrinsicHeight = batteryIcon.getDrawable().getIntrinsicHeight();
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) batteryFill.getLayoutParams();
                    layoutParams.width = (int) (intrinsicWidth * level);
                    layoutParams.height = intrinsicHeight;
                    batteryFill.requestLayout();
                }
            }
        }
    };
    private ResponseCallback chapterContentListener = new ResponseCallback() {
        // Handles the full chapter text request sent by loadChapterContent.
        @Override
        public void onResponse(WebResponse result) {
            Logger.debug(TAG, "onDataLoadFinished: ");
            if (RequestCodes.FICTION_CONTENT == result.requestCode) {
                Logger.debug(TAG, "onDataLoadFinished: GET_BOOK_CHAPTER_CONTENT");
                int id = result.params.getInt("book_episode_id", -1);
                // The request echoes book_episode_id in its params. A reply for an episode the
                // reader has already left is dropped here, so it cannot overwrite the current
                // chapter.
                if (episodeId != id) {
                    return;
                }
                Object data = result.data;
                if (data != null) {
                    chapterResult = (FileUploadResult) data;
                    isLocalChapter = false;
                    if (chapterResult.isSuccess()) {
                        // Only parses while loadState is 1. If back was pressed during loading,
                        // loadState is 2 and the fetched text is ignored.
                        if (loadState == 1) {
                            BookChapterUtils.load(chapterResult, simplifiedChinese, false, chapterLoadListener);
                            refreshTopTitle();
                            refreshBottomTitle();
                            refreshLikeState(episodeId);
                        }
                    } else if (chapterResult.errorCode == 1) {
                        showError(getResources().getString(R.string.read_not_bought));
                    } else {
                        showDefaultError();
                    }
                } else if (!TextUtils.isEmpty(savedContent)) {
                    Logger.debug(TAG, "onDataLoadFinished: mSaveContent not null");
                    loadingView.setVisibility(View.GONE);
                    pageView.loadChapterAt(savedContent, charOffset);
                    savedContent = null;
                    refreshTopTitle();
                    refreshBottomTitle();
                    refreshLikeState(episodeId);
                } else {
                    showDefaultError();
                }
            }
        }
    };
    private BookChapterUtils.ContentCallback contentUpdateListener = new BookChapterUtils.ContentCallback() {
        // Used when the same chapter is re-parsed, after a language switch or a local reload. It
        // only acts when loadState is 0 (text already showing), and setChapterData swaps the text
        // without going through showBookContent.
        @Override
        public void onContentLoaded(String content) {
            if (!TextUtils.isEmpty(content) && loadState == 0) {
                pageView.setChapterData(content);
            }
        }
    };
    private BookChapterUtils.ContentCallback chapterLoadListener = new BookChapterUtils.ContentCallback() {
        // Receives freshly parsed chapter text and routes it through showBookContent, which
        // applies the loadState gate and the offset rules.
        @Override
        public void onContentLoaded(String content) {
            Logger.debug(TAG, "onLoadChapter: ");
            showBookContent(content);
        }
    };
    private MultiTypeAdapter recommendAdapter = null;
    private GuessLikeAdapter recommendBinder = null;
    /**
     * recommendItems holds the last fetched recommendations. displayItems is the adapter's backing
     * list and may also hold one evaluation entry.
     */
    private final ArrayList recommendItems = new ArrayList<>();
    private final List displayItems = new ArrayList<>();
    /**
     * True once a non-empty recommendation list has arrived for the current chapter.
     * onRecommendShow uses it to decide whether the recommendation row is visible.
     */
    private boolean hasRecommend = false;
    private UpdateProgressListener progressListener = new UpdateProgressListener() {
        // Called by the page view when the reading position moves. It formats BookChapterUtils'
        // progress into the status bar string.
        @Override
        public void onProgressUpdate() {
            if (chapterUtils != null) {
                float progress = chapterUtils.getProgress();
                progressText.setText(getResources().getString(R.string.book_read_progress, Float.valueOf(progress)));
            }
        }
    };
    private View.OnClickListener shareClickListener = new View.OnClickListener() {
        // Reports the click and, once book detail is loaded, opens the read menu sheet with share
        // tracking extras built for the top share button.
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", detailId);
            bundle.putInt("episode_id", episodeId);
            SpmReporter.reportClick("player_fiction.menu_share.0", bundle);
            if (comicInfo != null) {
                Bundle shareBundle = ShareTrackerHub.buildShareBundle("fiction", "top", comicInfo.type,
                        detailId, episodeId);
                shareBundle.putBundle("spm_extras",
                        ShareTrackerHub.buildSpmBundle("player_fiction", detailId, -1,
                        SpmReporter.buildMainSpm("player_fiction.menu_share.0")));
                MenuSheetDialog.show(getSupportFragmentManager(), "read_menu_dialog_tag",
                        buildReadMenu(shareBundle));
                ShareTrackerHub.notifyTrigger(BookReadActivity.this, detailId, episodeId,
                        ContentTypeNames.nameOf(comicInfo.type));
            }
        }
    };
    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            closeWithAnimation();
        }
    };
    private View.OnClickListener catalogClickListener = new View.OnClickListener() {
        // Opens the catalog drawer. The chapter-count string depends on whether comicInfo.status
        // is 1, and the list is reloaded from scratch (type 0) around the current episode each
        // time.
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", detailId);
            bundle.putInt("episode_id", episodeId);
            SpmReporter.reportClick("player_fiction.menu_catalog.0", bundle);
            showCatalog();
            if (comicInfo != null) {
                catalogTitleText.setText(comicInfo.title);
                if (comicInfo.status == 1) {
                    chapterCountText.setText(getResources()
                            .getString(com.bravovio.comic.base.res.R.string.K0,
                            Integer.valueOf(comicInfo.episodesCount)));
                } else {
                    chapterCountText.setText(getResources()
                            .getString(com.bravovio.comic.base.res.R.string.J0,
                            Integer.valueOf(comicInfo.episodesCount)));
                }
                EpisodeListAdapter adapter = getEpisodeAdapter();
                if (adapter != null) {
                    adapter.setState(1);
                }
                loadEpisodeList(0);
            }
        }
    };
    private RecyclerView.OnScrollListener catalogScrollListener = new RecyclerView.OnScrollListener() {
        // Pages the catalog list while scrolling. Nothing happens while EpisodeListUtils reports a
        // load in progress. A visible header at the first row loads the previous page (type 1),
        // and a visible footer at the last row loads the next page (type 2).
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (EpisodeListUtils.isLoading()) {
                return;
            }
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            EpisodeListAdapter adapter = getEpisodeAdapter();
            if (adapter != null && layoutManager instanceof LinearLayoutManager && adapter.isLoading()) {
                LinearLayoutManager manager = (LinearLayoutManager) layoutManager;
                int firstVisible = manager.findFirstVisibleItemPosition();
                int lastVisible = manager.findLastVisibleItemPosition();
                if (firstVisible == 0 && adapter.isHeaderVisible()) {
                    loadEpisodeList(1);
                } else if (lastVisible == adapter.getItemCount() - 1 && adapter.isFooterVisible()) {
                    loadEpisodeList(2);
                }
            }
        }
    };
    private View.OnClickListener episodeClickListener = new View.OnClickListener() {
        // Each catalog row's tag holds its adapter position. Picking the episode already being
        // read only closes the drawer; any other episode is highlighted and opened from its start.
        @Override
        public void onClick(View view) {
            hideCatalog();
            Object tag = view.getTag();
            if (tag != null) {
                int position = (Integer) tag;
                EpisodeListAdapter adapter = getEpisodeAdapter();
                if (adapter != null) {
                    ComicDetailEpisodesResult.Episode episode = adapter.getEpisode(position);
                    if (episode != null && episode.index != episodeIndex) {
                        adapter.setCurrentEpisode(adapter.getPositionOfEpisode(episode.index));
                        jumpToEpisodeIndex(episode.index);
                    }
                }
            }
        }
    };
    /**
     * Header retry: state 1 marks a full reload in progress before loadEpisodeList(0).
     */
    private View.OnClickListener reloadClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpisodeListAdapter adapter = getEpisodeAdapter();
            if (adapter != null) {
                adapter.setState(1);
            }
            loadEpisodeList(0);
        }
    };
    /**
     * Footer retry: state 3 marks a next-page load; loadEpisodeList sets state 4 if it fails.
     */
    private View.OnClickListener loadNextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpisodeListAdapter adapter = getEpisodeAdapter();
            if (adapter != null) {
                adapter.setState(3);
            }
            loadEpisodeList(2);
        }
    };
    /**
     * Top retry: state 5 marks a previous-page load; loadEpisodeList sets state 6 if it fails.
     */
    private View.OnClickListener loadPrevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            EpisodeListAdapter adapter = getEpisodeAdapter();
            if (adapter != null) {
                adapter.setState(5);
            }
            loadEpisodeList(1);
        }
    };
    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        // Reports the click, then openReward either opens the reward page or asks the user to log
        // in.
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", detailId);
            bundle.putInt("episode_id", episodeId);
            SpmReporter.reportClick("player_fiction.menu_reward.0", bundle);
            openReward();
            if (comicInfo != null) {
                ShareTrackerHub.trackReadBottomReward(BookReadActivity.this, detailId, episodeId,
                        ContentTypeNames.nameOf(comicInfo.type));
            }
        }
    };
    private View.OnClickListener settingsClickListener = new View.OnClickListener() {
        // Toggles the settings sub-menu. The button's selected state mirrors the sub-menu, and
        // menuClickable blocks further toggles until the animation ends.
        @Override
        public void onClick(View view) {
            if (!menuClickable) {
                return;
            }
            menuClickable = false;
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", detailId);
            bundle.putInt("episode_id", episodeId);
            SpmReporter.reportClick("player_fiction.menu_settings.0", bundle);
            if (isSecondMenuShown()) {
                view.setSelected(false);
                hideSecondMenu(true);
            } else {
                view.setSelected(true);
                showSecondMenu(true);
            }
        }
    };
    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        // Sends a like request only for an episode that is known and not yet liked. The result
        // comes back through onLikeEvent or onRequestError, which update the count.
        @Override
        public void onClick(View view) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", detailId);
            bundle.putInt("episode_id", episodeId);
            SpmReporter.reportClick("player_fiction.menu_like.0", bundle);
            ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
            if (episode != null && !episode.likeStatus) {
                FictionApi.loadFictionEpisode(episodeId, helper);
            }
            if (comicInfo != null) {
                ShareTrackerHub.trackReadLike(BookReadActivity.this, detailId, episodeId,
                        ContentTypeNames.nameOf(comicInfo.type));
            }
        }
    };
    private View.OnClickListener sizeDownClickListener = new View.OnClickListener() {
        // Steps the font down, stopping at index 0. refreshFontSize then re-reads the index from
        // ReadingStyle, so fontSizeIndex follows whatever the page view stored, and the reported
        // size is the resulting pixel size.
        @Override
        public void onClick(View view) {
            if (fontSizeIndex > 0) {
                fontSizeIndex = fontSizeIndex - 1;
                pageView.setTextSizeIndex(fontSizeIndex);
                refreshFontSize();
                int fontSize = ReadingStyle.getInstance().getTextSizePx();
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", detailId);
                bundle.putInt("episode_id", episodeId);
                bundle.putInt("font_size", fontSize);
                SpmReporter.reportClick("player_fiction.font_size_modify.0", bundle);
                if (comicInfo != null) {
                    ShareTrackerHub.trackReadFontSize(BookReadActivity.this, fontSize,
                            ContentTypeNames.nameOf(comicInfo.type));
                }
            }
        }
    };
    private View.OnClickListener sizeUpClickListener = new View.OnClickListener() {
        // Steps the font up, stopping at index 6, so there are seven steps in all (0 to 6).
        // Tracking reads the pixel size again after the change.
        @Override
        public void onClick(View view) {
            if (fontSizeIndex < 6) {
                fontSizeIndex = fontSizeIndex + 1;
                pageView.setTextSizeIndex(fontSizeIndex);
                refreshFontSize();
                int fontSize = ReadingStyle.getInstance().getTextSizePx();
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", detailId);
                bundle.putInt("episode_id", episodeId);
                bundle.putInt("font_size", fontSize);
                SpmReporter.reportClick("player_fiction.font_size_modify.0", bundle);
                if (comicInfo != null) {
                    ShareTrackerHub.trackReadFontSize(BookReadActivity.this,
                            ReadingStyle.getInstance().getTextSizePx(), ContentTypeNames.nameOf(comicInfo.type));
                }
            }
        }
    };
    private View.OnClickListener simplifiedClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeLanguage(true);
        }
    };
    private View.OnClickListener traditionalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            changeLanguage(false);
        }
    };
    private View.OnClickListener colorClickListener = new View.OnClickListener() {
        // The button tag is the scheme index set in initViews. After setThemeColor, refreshColors
        // recolors the chrome, and the name reported is whatever ReadingStyle now holds.
        @Override
        public void onClick(View view) {
            Object tag = view.getTag();
            if (tag != null) {
                int colorIndex = (Integer) tag;
                pageView.setThemeColor(colorIndex);
                refreshColors();
                String color = ReadingStyle.getInstance().getColorName();
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", detailId);
                bundle.putInt("episode_id", episodeId);
                bundle.putString("color", color);
                SpmReporter.reportClick("player_fiction.color_modify.0", bundle);
                if (comicInfo != null) {
                    ShareTrackerHub.trackReadColor(BookReadActivity.this, color, ContentTypeNames.nameOf(comicInfo.type));
                }
            }
        }
    };
    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            retryLoad();
        }
    };
    private View.OnClickListener hideCatalogClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            hideCatalog();
        }
    };
    private ChangeChapterListener changeChapterListener = new ChangeChapterListener() {
        // Invoked by the page view when paging runs past a chapter edge. DoubleClickGuard drops
        // rapid repeats, and charOffset is reset so the new chapter starts at 0 or, when restore
        // is false, reloads without an offset.
        @Override
        public void onChangeChapter(boolean toNext, boolean restore) {
            Logger.debug(TAG, "onChangeChapter: ");
            if (DoubleClickGuard.isDoubleClick()) {
                return;
            }
            restoreOffset = restore;
            charOffset = 0;
            if (toNext) {
                turnNextChapter();
            } else {
                turnPrevChapter();
            }
            String key = getSpmId();
            EpisodeSwitchReporter.report(BookReadActivity.this, key, getIntent().getStringExtra("from_spmid"));
        }
    };
    /**
     * Callbacks from the auto-read controller. They drive the progress bar for each page cycle,
     * swap the button icon per speed level, flip pages on each tick, and hide or restore the
     * chrome when auto-read starts or stops.
     */
    private final AutoReadController autoReadController = new AutoReadController(new AutoReadCallback() {
        private ValueAnimator progressAnimator;
        // Distance in pixels (50 dp) the auto-read button slides down while auto-read runs.
        private int buttonOffset = DensityUtil.dpToPx(50.0F);
        private Interpolator interpolator = new LinearInterpolator();

        private void restoreSettingsClickable() {
            settingsButton.setClickable(true);
        }

        // setProgress with an animate flag exists from API 24; older releases set the value
        // directly.
        private void updateProgress(ValueAnimator animator) {
            if (Build.VERSION.SDK_INT >= 24) {
                autoReadProgressBar.setProgress(((Integer) animator.getAnimatedValue()).intValue(), true);
            } else {
                autoReadProgressBar.setProgress(((Integer) animator.getAnimatedValue()).intValue());
            }
        }

        @Override
        public void onCycleStart(AutoLevel level) {
            autoReadProgressBar.setVisibility(View.VISIBLE);
            ValueAnimator animator = progressAnimator;
            if (animator != null) {
                animator.cancel();
            }
            (progressAnimator = ValueAnimator.ofInt(0, 100).setDuration(level.getTime()))
                    .setInterpolator(interpolator);
            progressAnimator.addUpdateListener(animation -> updateProgress(animation));
            progressAnimator.start();
        }

        @Override
        public void onLevelChanged(AutoLevel level) {
            // Each speed level maps to its own button icon; other values leave the icon unchanged.
            switch (level) {
                case LEVEL_1:
                    autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.L);
                    break;
                case LEVEL_2:
                    autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.N);
                    break;
                case LEVEL_3:
                    autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.M);
                    break;
                default:
                    break;
            }
        }

        @Override
        public void onTick() {
            pageView.tryFlipNext(-1.0F);
        }

        @Override
        public void onStart() {
            hideMenus(true);
            ObjectAnimator.ofFloat(autoReadButton, "translationY", new float[]{buttonOffset})
                    .setDuration(bottomOutAnim.getDuration()).start();
            settingsButton.setClickable(false);
            settingsButton.postDelayed(() -> restoreSettingsClickable(), bottomOutAnim.getDuration());
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        @Override
        public void onStop() {
            autoReadProgressBar.setVisibility(View.GONE);
            autoReadButton.setImageResource(com.bravovio.comic.base.res.R.drawable.a);
            ObjectAnimator.ofFloat(autoReadButton, "translationY", new float[]{0.0F})
                    .setDuration(bottomInAnim.getDuration()).start();
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    });
    private Animation.AnimationListener menuAnimationListener = new Animation.AnimationListener() {
        // Shared by all menu and catalog animations and told apart by object identity. Each end
        // sets the final visibility and frees menuClickable. The catalog exit also hides the
        // dimming mask.
        @Override
        public void onAnimationEnd(Animation animation) {
            menuClickable = true;
            if (animation == topInAnim) {
                topMenu.setVisibility(View.VISIBLE);
            } else if (animation == topOutAnim) {
                topMenu.setVisibility(View.GONE);
            } else if (animation == bottomInAnim) {
                bottomMenu.setVisibility(View.VISIBLE);
            } else if (animation == bottomOutAnim) {
                bottomMenu.setVisibility(View.GONE);
            } else if (animation == secondInAnim) {
                secondMenu.setVisibility(View.VISIBLE);
            } else if (animation == secondOutAnim) {
                secondMenu.setVisibility(View.GONE);
            } else if (animation == catalogInAnim) {
                catalogPanel.setVisibility(View.VISIBLE);
            } else if (animation == catalogOutAnim) {
                catalogPanel.setVisibility(View.GONE);
                catalogMask.setVisibility(View.GONE);
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {}

        @Override
        public void onAnimationStart(Animation animation) {}
    };

    /**
     * Opens a catalog-picked episode from its first character. Unlike a page turn it also clears
     * the loaded result and hides the menus. An index above episodesCount (for example 12 in a
     * 10-episode book) only shows the last-chapter toast.
     */
    private void jumpToEpisodeIndex(int index) {
        ComicDetailResult.ComicDetail detail = this.comicInfo;
        if (detail == null) {
            ToastUtils.showShort(getString(R.string.book_read_detail_failed));
            return;
        }
        this.targetIndex = index;
        if (index <= detail.episodesCount) {
            chapterResult = null;
            payPanel.hidePanel(false, null);
            hideMenus(false);
            restoreOffset = true;
            charOffset = 0;
            loadEpisodeAt(this.targetIndex);
            // Prepares the reward ad view if no interstitial is ready yet. Each jump counts as a
            // turn and flushes the read time of the chapter being left.
            if (!isInterstitialReady()) {
                initAdView(rewardAdContainer);
            }
            increaseTurnCount();
            uploadReadTime();
        } else {
            ToastUtils.showShort(getString(R.string.read_last_chapter));
        }
    }

    /**
     * Runs the good-comment end check and then finishes with the reader result code, whatever the
     * callback's result is.
     */
    private void checkExitDialog() {
        GoodCommentUtils.checkAppDetailEndWithCallback(this, new GoodCommentUtils.Callback() {
            @Override
            public void onResult(boolean result) {
                finishWithResult();
            }
        });
    }

    /**
     * Recovers from the error view at the earliest stage that failed. With no episode id it
     * resolves the episode again; without book detail it reloads the detail; otherwise it reloads
     * targetIndex.
     */
    void retryLoad() {
        if (isMenuShown()) {
            hideMenus(true);
            if (!autoReadController.isRunning()) {
                hideAutoReadButton();
            }
        }
        if (episodeId == -1) {
            loadEpisode();
        } else if (comicInfo == null) {
            loadDetail();
        } else {
            showLoading();
            loadEpisodeAt(targetIndex);
        }
    }

    /**
     * Loads the episode at a 1-based index. An episode found in the current list is opened from
     * the download store when its status is 2, otherwise through the inherited buy-or-load flow.
     * An unknown index first fetches a one-episode range from EpisodeCache.
     */
    private void loadEpisodeAt(int index) {
        chapterResult = null;
        showLoading();
        ComicDetailEpisodesResult.Episode episode = findEpisodeByIndex(getEpisodeList(), index);
        if (episode != null) {
            // Sets episodeId before the load starts, so responses for the previously shown episode
            // fail the id check in the content callbacks.
            int id = episodeId = episode.id;
            this.episodeIndex = index;
            pendingEpisodeId = id;
            Logger.debug(TAG, "turnNextChapter: episode not null");
            if (2 == DownloadStore.getBookStatus(detailId, episodeId)) {
                showLocalChapter(episode.id);
            } else {
                loadEpisodeAndBuy(pendingEpisodeId, this.episodeIndex, null);
            }
        } else {
            Logger.debug(TAG, "turnNextChapter: episode is null");
            ComicDetailResult.ComicDetail detail = this.comicInfo;
            if (detail != null) {
                EpisodeCache.loadRange(detailId, detail.episodesCount, index, 1, new EpisodeListCallback() {
                    @Override
                    public void onEpisodesLoaded(int start, int total, ArrayList list) {
                        // The range request asked for one episode, so the first element is the one
                        // at the requested index.
                        ComicDetailEpisodesResult.Episode loaded = (ComicDetailEpisodesResult.Episode) list.get(0);
                        episodeIndex = loaded.index;
                        episodeId = loaded.id;
                        loadEpisodeAndBuy(loaded.id, loaded.index, null);
                    }

                    @Override
                    public void onEpisodesError(int start, int total) {
                        showDefaultError();
                        ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.o0));
                    }
                });
            } else {
                ToastUtils.showShort(getString(R.string.book_read_detail_failed));
            }
        }
    }

    /**
     * Each back press does one step. It stops auto-read; during a load it marks loadState 2 so the
     * pending text is dropped; it may show the good-comment or favorite dialog; and otherwise it
     * releases the reward ad and page bitmaps and finishes. Without any chapter text it closes
     * straight away.
     */
    private void handleBack() {
        if (autoReadController.isRunning()) {
            autoReadController.stop();
            if (!isMenuShown()) {
                showTopBottomMenu(true);
            }
        }
        BookChapterUtils utils = chapterUtils;
        if (utils != null && !TextUtils.isEmpty(utils.text.toString())) {
            if (loadState == 1) {
                loadState = 2;
            } else if (GoodCommentUtils.canShowDialog()) {
                GoodCommentUtils.showDialogIfCanGive(this);
            } else if (!FavoriteManager.isFavorited(this, comicInfo) && checkFavoriteDialog(turnCount)) {
                turnCount = 0;
            } else {
                removeAdView(rewardAdContainer);
                pageView.recycleBitmaps();
                finishWithResult();
            }
        } else {
            super.closeWithAnimation();
        }
    }

    /**
     * Adds the time since the previous touch to readDuration, capped by the page's character
     * count. A count of zero or less is treated as 200 characters.
     */
    private void accumulateReadTime() {
        if (readTickTime == 0L) {
            return;
        }
        BookChapterUtils utils = chapterUtils;
        if (utils != null) {
            int pageChars = utils.getCharCount();
            int chars = pageChars <= 0 ? 200 : pageChars;
            long now = System.currentTimeMillis();
            long elapsed = now - readTickTime;
            // At most one minute per 200 characters is counted between two touches.
            long limit = (long) (chars / 200.0F * 60000.0F);
            // With 400 characters the limit is 120000 ms, so a 5-minute gap between touches adds
            // only 2 minutes.
            long counted = elapsed > limit ? limit : elapsed;
            readTickTime = now;
            readDuration += counted;
        }
    }

    /**
     * Shows the separate evaluation card only when the requested orientation is 1 (portrait) and
     * the book has evaluation info. In landscape, onRecommendLoaded puts the evaluation into the
     * recommendation list instead.
     */
    private void showEvaluation() {
        if (getRequestedOrientation() == 1) {
            ComicDetailResult.ComicDetail detail = this.comicInfo;
            if (detail != null && detail.evaluationInfo != null) {
                evaluationContainer.setVisibility(View.VISIBLE);
                evaluationContainer.setOnClickListener(view -> onEvaluationClick(view));
                evaluationAction.setOnClickListener(view -> onWriteEvaluationClick(view));
                evaluationTitle.setText(this.comicInfo.evaluationInfo.extraLabel);
                if (this.comicInfo.evaluationInfo.scored) {
                    evaluationComment.setVisibility(View.VISIBLE);
                    evaluationComment.setText(this.comicInfo.evaluationInfo.scoreLabel);
                } else {
                    evaluationComment.setVisibility(View.GONE);
                    evaluationComment.setVisibility(View.GONE);
                }
                // The score ratio is turned into stars out of five; a ratio of 0.8 shows 4.0
                // stars.
                evaluationRating.setRating(this.comicInfo.evaluationInfo.getScoreRatio() * 5.0F);
                FictionEvaluationAdapter.EvaluationStyle style = getEvaluationStyle();
                evaluationCard.setBackgroundResource(style.getBackgroundRes());
                // Scored and unscored evaluations use different title and detail colors from the
                // same style.
                if (this.comicInfo.evaluationInfo.scored) {
                    evaluationTitle.setTextColor(ContextCompat.getColor(this, style.getSelectedTitleColor()));
                    evaluationComment.setTextColor(ContextCompat.getColor(this, style.getSelectedDetailColor()));
                    return;
                }
                evaluationTitle.setTextColor(ContextCompat.getColor(this, style.getUnselectedTitleColor()));
                evaluationComment.setTextColor(ContextCompat.getColor(this, style.getUnselectedDetailColor()));
                return;
            }
        }
        hideEvaluation();
    }

    /**
     * Detaches the listener before destroying the loader, and clears nativeAdReceived so the next
     * loader's first onAdReceived is handled again.
     */
    private void destroyNativeAd() {
        NativeAdLoader ad = this.nativeAd;
        if (ad != null) {
            ad.setListener(null);
            this.nativeAd.destroy();
            this.nativeAd = null;
            nativeAdReceived = false;
        }
    }

    /**
     * Result code 1015 tells the caller the reader finished normally. It calls the superclass
     * close directly, because this class's closeWithAnimation goes through handleBack.
     */
    private void finishWithResult() {
        setResult(1015, new Intent());
        super.closeWithAnimation();
    }

    private void openReward() {
        if (UserSession.isLoggedIn()) {
            CommentRouter.openReward(this, detailId);
        } else {
            showLoginPrompt();
        }
    }

    /**
     * Maps the color scheme name to an evaluation card style. A name without a case throws
     * IllegalStateException, so every new color scheme needs a mapping here.
     */
    private FictionEvaluationAdapter.EvaluationStyle getEvaluationStyle() {
        String color = ReadingStyle.getInstance().getColorName();
        switch (color) {
            case "black_blue":
            case "black_brown":
            case "black_green":
                return FictionEvaluationAdapter.EvaluationStyle.BLACK_BROWN_BLUE_GREEN;
            case "white_grey":
                return FictionEvaluationAdapter.EvaluationStyle.WHITE_GREY;
            case "black_white":
                return FictionEvaluationAdapter.EvaluationStyle.BLACK_WHITE;
            default:
                throw new IllegalStateException("Must handle this status." + color);
        }
    }

    /**
     * Stores the reading position (the BookChapterUtils offset) and episode index for the book,
     * then starts a cloud sync for logged-in users. Nothing is saved until both detail and
     * chapterUtils exist.
     */
    private void saveHistory(int id) {
        if (comicInfo != null && chapterUtils != null) {
            ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
            // Prefers the index from the episode list and falls back to episodeIndex when the
            // episode is not cached.
            int index = episode != null ? episode.index : episodeIndex;
            HistoryDb.saveBookHistory(this, comicInfo, chapterUtils.getOffset(), 0, id, index);
            HistoryDb.saveBookEpisode(this, comicInfo.id, episodeId);
            if (UserSession.isLoggedIn()) {
                DormeNixSync.startSync();
            }
        }
    }

    private FictionEvaluationData createEvaluationItem() {
        return new FictionEvaluationData(getEvaluationStyle(), comicInfo);
    }

    /**
     * Font mode 1 requests simplified text (zh_cn); mode 0 and any other value request zh_tw.
     */
    private String getLanguageCode() {
        int language = FontModePrefs.getFontMode();
        if (language == 0) {
            return "zh_tw";
        }
        if (language == 1) {
            return "zh_cn";
        }
        return "zh_tw";
    }

    /**
     * The stored orientation uses Android's values, 0 for landscape and 1 for portrait. The
     * selection and label follow it, and the activity is only re-oriented when the requested
     * orientation differs, which avoids an extra configuration change.
     */
    private void applyOrientation() {
        int orientation = ReadSettings.getScreenOrientation(this);
        String name;
        if (orientation == 0) {
            landscapeButton.setSelected(true);
            portraitButton.setSelected(false);
            name = getResources().getString(com.bravovio.comic.base.res.R.string.x0);
        } else {
            landscapeButton.setSelected(false);
            portraitButton.setSelected(true);
            name = getResources().getString(com.bravovio.comic.base.res.R.string.y0);
        }
        orientationText.setText(getResources().getString(com.bravovio.comic.base.res.R.string.Y0, name));
        if (getRequestedOrientation() != orientation) {
            setRequestedOrientation(orientation);
        }
    }

    /**
     * Loads a catalog page. Type 0 is a full reload around the current episode, type 1 the page
     * before the first loaded row, and type 2 the page after the last. The callbacks map each type
     * to its own adapter state.
     */
    private void loadEpisodeList(int type) {
        int start = EpisodeListUtils.computeScrollTarget(type, episodeIndex, getEpisodeAdapter());
        ComicDetailResult.ComicDetail detail = this.comicInfo;
        int count;
        if (detail == null) {
            count = 0;
        } else {
            count = detail.episodesCount;
        }
        int total = count;
        EpisodeListUtils.loadEpisodes(type, detailId, count, start, new EpisodeListUtils.EpisodesLoadCallback() {
            @Override
            public void onError(int loadType) {
                EpisodeListAdapter adapter = getEpisodeAdapter();
                if (adapter != null) {
                    // Error states: 2 for a failed full load, 6 for a failed previous page, 4 for
                    // a failed next page.
                    if (loadType != 0) {
                        if (loadType != 1) {
                            if (loadType == 2) {
                                adapter.setState(4);
                            }
                        } else {
                            adapter.setState(6);
                        }
                    } else {
                        adapter.setState(2);
                    }
                }
            }

            @Override
            public void onSuccess(int loadType, int startIndex, ArrayList list) {
                EpisodeListAdapter adapter = getEpisodeAdapter();
                // The callback can arrive after the catalog is gone, so it does nothing without
                // the list or adapter.
                if (catalogList != null && adapter != null) {
                    if (loadType != 0) {
                        if (loadType != 1) {
                            if (loadType == 2) {
                                adapter.appendEpisodes(list, EpisodeListUtils.canLoadNext(list, total));
                            }
                        } else {
                            adapter.prependEpisodes(list, EpisodeListUtils.canLoadPrevious(list));
                            adapter.setCurrentEpisode(adapter.getPositionOfEpisode(episodeIndex));
                            int itemHeight = (int) getResources().getDimension(com.sysato.comic.base.ui.R.dimen.I);
                            if (list != null) {
                                // Keep the visible rows in place after inserting above them.
                                int offset = itemHeight * (list.size() - (1 ^ (adapter.isHeaderVisible() ? 1 : 0)));
                                // With 20 rows prepended and the header still visible, the list
                                // scrolls by 20 row heights; without a header it scrolls by 19.
                                catalogList.scrollBy(0, offset);
                            }
                        }
                    } else {
                        // A full load replaces the rows, then centres the current episode in the
                        // list.
                        adapter.setEpisodes(list, EpisodeListUtils.canLoadNext(list, total),
                                EpisodeListUtils.canLoadPrevious(list), startIndex);
                        int position = adapter.getPositionOfEpisode(episodeIndex);
                        adapter.setCurrentEpisode(position);
                        int scrollPosition = EpisodeListUtils.computeCenteredPosition(catalogList, position);
                        catalogList.scrollToPosition(scrollPosition);
                    }
                }
            }
        });
    }

    /**
     * Reads spm page and bundle from the share extras; without them the click is reported under
     * the page name unknown. The share itself only runs once book detail is loaded.
     */
    private void shareToFacebook(Bundle bundle, ShareBundle params) {
        Bundle spmExtras = bundle.getBundle("spm_extras");
        Bundle spmBundle;
        String spmPage;
        if (spmExtras != null) {
            spmBundle = spmExtras.getBundle("spm_bundle");
            spmPage = spmExtras.getString("spm_page");
        } else {
            spmBundle = null;
            spmPage = "unknown";
        }
        SpmReporter.reportClick(spmPage + ".dialog_fb_share.0", spmBundle);
        if (comicInfo != null) {
            ShareRouter.shareDetailInfo(this, getSupportFragmentManager(), comicInfo, params, bundle);
        }
        ShareTrackerHub.reportShareResult(this, bundle, "click");
        AnalyticsEvents.logShare("Facebook", "main.player_fiction.dialog_fb_share.0");
    }

    /**
     * The catalog drawer is 65% of the screen width, so 702 px on a 1080 px wide screen.
     */
    private int getCatalogWidth() {
        return (int) (getResources().getDisplayMetrics().widthPixels * 0.65F);
    }

    private void shareToFacebookStory(Bundle bundle, ShareBundle params) {
        Bundle spmExtras = bundle.getBundle("spm_extras");
        Bundle spmBundle;
        String spmPage;
        if (spmExtras != null) {
            spmBundle = spmExtras.getBundle("spm_bundle");
            spmPage = spmExtras.getString("spm_page");
        } else {
            spmBundle = null;
            spmPage = "unknown";
        }
        SpmReporter.reportClick(spmPage + ".dialog_fb_story_share.0", spmBundle);
        if (comicInfo != null) {
            ShareRouter.shareDetailInfo(this, getSupportFragmentManager(), comicInfo, params, bundle);
        }
        ShareTrackerHub.reportShareResult(this, bundle, "click");
        AnalyticsEvents.logShare("Facebook Story", "main.player_fiction.dialog_fb_story_share.0");
    }

    /**
     * Requests full chapter text in the current language. loadState 1 and a null chapterResult
     * mark the load in progress for chapterContentListener.
     */
    private void loadChapterContent() {
        Logger.debug(TAG, "getChapterContent: mChapterEpisodeId = " + episodeId);
        loadState = 1;
        showLoading();
        chapterResult = null;
        FictionApi.loadBookWatch(episodeId, getLanguageCode(), chapterContentListener);
    }

    private void shareToTiktok(Bundle bundle, ShareBundle params) {
        Bundle spmExtras = bundle.getBundle("spm_extras");
        Bundle spmBundle;
        String spmPage;
        if (spmExtras != null) {
            spmBundle = spmExtras.getBundle("spm_bundle");
            spmPage = spmExtras.getString("spm_page");
        } else {
            spmBundle = null;
            spmPage = "unknown";
        }
        SpmReporter.reportClick(spmPage + ".dialog_tiktok_share.0", spmBundle);
        if (comicInfo != null) {
            ShareRouter.shareViaTiktok(this, getSupportFragmentManager(), comicInfo, params, bundle);
        }
        AnalyticsEvents.logShare("Tiktok", "main.player_fiction.dialog_tiktok_share.0");
    }

    /**
     * Requests the preview text shown beneath the pay panel. The reply is kept in previewResult
     * and goes through showBookContent under the same id check and loadState gate as full text.
     */
    private void loadChapterPreview() {
        Logger.debug(TAG, "getChapterPreviewContent: mChapterEpisodeId = " + episodeId);
        loadState = 1;
        showLoading();
        chapterResult = null;
        FictionApi.loadBookEpisode(episodeId, getLanguageCode(), new ResponseCallback() {
            @Override
            public void onResponse(WebResponse result) {
                BaseBundle params = result.params;
                // A reply without params gives -1, which only matches when episodeId is also -1.
                int id = params != null ? params.getInt("book_episode_id", -1) : -1;
                if (episodeId == id) {
                    Object data = result.data;
                    if (data != null) {
                        previewResult = (TextResult) data;
                        if (previewResult.isSuccess()) {
                            showBookContent(previewResult.data);
                            return;
                        }
                    }
                    showDefaultError();
                }
            }
        });
    }

    /**
     * Fades the auto-read button in, but only if it is fully hidden, so repeated calls don't
     * restart the fade.
     */
    private void showAutoReadButton() {
        if (autoReadButton.getVisibility() == View.GONE) {
            autoReadButton.setVisibility(View.VISIBLE);
            ObjectAnimator.ofFloat(autoReadButton, "alpha", new float[]{0.0F, 1.0F})
                    .setDuration(bottomInAnim.getDuration()).start();
        }
    }

    /**
     * Fetches book detail from the network; onDetailLoaded handles the reply, including falling
     * back to the download store.
     */
    private void loadDetail() {
        showLoading();
        FictionApi.loadFictionSplitDetail(detailId, false, 0, result -> onDetailLoaded(result));
    }

    /**
     * The single entry for putting text on screen. It only accepts non-empty text while loadState
     * is 1, then saves history, applies any restored offset once, renders at charOffset or from
     * the start, and prepares ads and end-of-book recommendations. Empty text sends handler
     * message 200, which shows the error view.
     */
    private void showBookContent(String content) {
        String tag = TAG;
        Logger.debug(tag, "showBookContent: ");
        if (!TextUtils.isEmpty(content) && loadState == 1) {
            Logger.debug(tag, "showBookContent: content = " + content);
            saveHistory(episodeId);
            // Setting loadState to 0 closes the gate, so a duplicate callback for the same load
            // cannot render twice, and it lets contentUpdateListener replace text in place later.
            loadState = 0;
            HistoryDb.saveBookEpisode(this, detailId, episodeId);
            loadingView.setVisibility(View.GONE);
            chapterUtils.reset();
            int offset = initialCharOffset;
            if (offset > 0) {
                chapterUtils.setOffset(offset);
                initialCharOffset = -1;
            }
            pageView.setSupportRecommend(false);
            if (restoreOffset) {
                pageView.loadChapterAt(content, charOffset);
            } else {
                pageView.reloadChapter(content);
            }
            loadNativeAd();
            hasRecommend = false;
            if (!hasNextEpisode()) {
                loadRecommend();
            }
            // Auto-read is paused during a chapter turn; it resumes only once the new chapter is
            // on screen.
            if (autoReadController.isPaused()) {
                autoReadController.resume();
            }
            ReadingStats.onChapterShown();
        } else {
            Logger.debug(tag, "showBookContent: show error");
            if (TextUtils.isEmpty(content)) {
                handler.sendEmptyMessage(200);
            }
        }
    }

    /**
     * Clears the shown list first so recommendations from an earlier chapter don't appear while
     * the request runs.
     */
    private void loadRecommend() {
        displayItems.clear();
        recommendAdapter.notifyDataSetChanged();
        FictionApi.loadFictionWatch(detailId, result -> onRecommendLoaded(result));
    }

    /**
     * Clears any running animation first so an unfinished exit cannot hide the menu after it is
     * shown.
     */
    private void showSecondMenu(boolean animate) {
        Logger.debug(TAG, "showBottomSecondMenu: ");
        secondMenu.clearAnimation();
        if (animate) {
            secondInAnim.setAnimationListener(menuAnimationListener);
            secondMenu.setVisibility(View.VISIBLE);
            secondMenu.startAnimation(secondInAnim);
        } else {
            secondMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the catalog drawer with its mask. The reading menus are hidden unless the pay panel is
     * up, in which case they stay.
     */
    private void showCatalog() {
        catalogMask.setVisibility(View.VISIBLE);
        catalogPanel.clearAnimation();
        catalogInAnim.setAnimationListener(menuAnimationListener);
        catalogPanel.setVisibility(View.VISIBLE);
        catalogPanel.startAnimation(catalogInAnim);
        if (!payPanel.isRootVisible()) {
            hideMenus(true);
            hideAutoReadButton();
        }
    }

    /**
     * True while the current episode is before the last one; episode 10 of 10 gives false.
     */
    private boolean hasNextEpisode() {
        ComicDetailResult.ComicDetail detail = this.comicInfo;
        boolean result = false;
        if (detail == null) {
            return false;
        }
        return episodeIndex < detail.episodesCount ? true : result;
    }

    /**
     * Re-parses a downloaded chapter through contentUpdateListener, so the text is swapped in
     * place without touching loadState or the reading position.
     */
    private void reloadLocalChapter(int id) {
        chapterResult = DownloadStore.queryChapterPaths(getApplicationContext(), id);
        isLocalChapter = true;
        refreshTopTitle();
        refreshBottomTitle();
        refreshLikeState(episodeId);
        BookChapterUtils.load(chapterResult, simplifiedChinese, true, contentUpdateListener);
        ReadingStats.onChapterShown();
    }

    /**
     * Hides the top, bottom and settings menus only if the main menus are showing, and clears the
     * settings button's selection.
     */
    private void hideMenus(boolean animate) {
        if (isMenuShown()) {
            hideTopBottomMenu(animate);
            if (isSecondMenuShown()) {
                hideSecondMenu(animate);
            }
            ImageView button = this.settingsButton;
            if (button != null) {
                button.setSelected(false);
            }
        }
    }

    /**
     * Opens a downloaded chapter. loadState must be set to 1 before BookChapterUtils.load, because
     * showBookContent rejects text otherwise.
     */
    private void showLocalChapter(int id) {
        chapterResult = DownloadStore.queryChapterPaths(getApplicationContext(), id);
        isLocalChapter = true;
        refreshTopTitle();
        refreshBottomTitle();
        refreshLikeState(episodeId);
        loadState = 1;
        hideMenus(true);
        if (!autoReadController.isRunning()) {
            hideAutoReadButton();
        }
        BookChapterUtils.load(chapterResult, simplifiedChinese, true, chapterLoadListener);
        ReadingStats.onChapterShown();
        hideLoading();
    }

    /**
     * Fades the button out and hides it when the fade ends. A button that is not visible is left
     * alone.
     */
    private void hideAutoReadButton() {
        if (autoReadButton.getVisibility() == View.VISIBLE) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(autoReadButton, "alpha", new float[]{1.0F, 0.0F})
                    .setDuration(bottomOutAnim.getDuration());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    autoReadButton.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationCancel(Animator animation) {}

                @Override
                public void onAnimationRepeat(Animator animation) {}

                @Override
                public void onAnimationStart(Animator animation) {}
            });
            animator.start();
        }
    }

    private void showDefaultError() {
        showError(null);
    }

    /**
     * Without animation the menu is hidden at once; with it, menuAnimationListener hides it when
     * secondOutAnim ends.
     */
    private void hideSecondMenu(boolean animate) {
        Logger.debug(TAG, "hideBottomSecondMenu: ");
        secondMenu.clearAnimation();
        if (animate) {
            secondOutAnim.setAnimationListener(menuAnimationListener);
            secondMenu.startAnimation(secondOutAnim);
        } else {
            secondMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces loading with the error view. An empty message shows the default read-failed text,
     * and a running auto-read is stopped with the menus brought back so the user can retry.
     */
    private void showError(String message) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        if (TextUtils.isEmpty(message)) {
            errorText.setText(com.sysato.comic.base.ui.R.string.read_failed);
        } else {
            errorText.setText(message);
        }
        if (autoReadController.isRunning()) {
            if (!isMenuShown()) {
                showTopBottomMenu(true);
            }
            autoReadController.stop();
        }
    }

    /**
     * The panel and mask are hidden by menuAnimationListener when catalogOutAnim ends, not here.
     */
    private void hideCatalog() {
        catalogPanel.clearAnimation();
        catalogOutAnim.setAnimationListener(menuAnimationListener);
        catalogPanel.startAnimation(catalogOutAnim);
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
        errorView.setVisibility(View.GONE);
    }

    private void hideEvaluation() {
        evaluationContainer.setVisibility(View.GONE);
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.GONE);
    }

    /**
     * Reads both index and pixel size from ReadingStyle, so the label shows the size the page view
     * really uses.
     */
    private void refreshFontSize() {
        ReadingStyle settings = ReadingStyle.getInstance();
        fontSizeIndex = settings.getTextSizeIndex();
        fontSizeText.setText(String.valueOf(settings.getTextSizePx()));
    }

    /**
     * The listener is set before each start because the same listener serves every animation.
     */
    private void hideTopBottomMenu(boolean animate) {
        Logger.debug(TAG, "hideTopBottomMenu: ");
        topMenu.clearAnimation();
        bottomMenu.clearAnimation();
        if (animate) {
            topOutAnim.setAnimationListener(menuAnimationListener);
            topMenu.startAnimation(topOutAnim);
            bottomOutAnim.setAnimationListener(menuAnimationListener);
            bottomMenu.startAnimation(bottomOutAnim);
        } else {
            topMenu.setVisibility(View.GONE);
            bottomMenu.setVisibility(View.GONE);
        }
    }

    private void showTopBottomMenu(boolean animate) {
        Logger.debug(TAG, "showTopBottomMenu: ");
        topMenu.clearAnimation();
        bottomMenu.clearAnimation();
        if (animate) {
            topInAnim.setAnimationListener(menuAnimationListener);
            bottomInAnim.setAnimationListener(menuAnimationListener);
            topMenu.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
            topMenu.startAnimation(topInAnim);
            bottomMenu.startAnimation(bottomInAnim);
        } else {
            topMenu.setVisibility(View.VISIBLE);
            bottomMenu.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Some fields load the same animation resource as separate instances. menuAnimationListener
     * tells animations apart by identity, so each field needs its own object.
     */
    private void initAnimations() {
        topInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.k);
        topOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.l);
        bottomInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.a);
        bottomOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.b);
        secondInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.a);
        secondOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.j);
        maskInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.a);
        maskOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.b);
        catalogInAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.c);
        catalogOutAnim = AnimationUtils.loadAnimation(this, com.bravovio.comic.base.res.R.anim.d);
    }

    /**
     * Updates the clock every 5 seconds. The runnable reposts itself, and onDestroy removes it
     * through handler.removeCallbacksAndMessages.
     */
    private void startClock() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                timeText.setText(TimeFormatUtils.getCurrentTime());
                handler.postDelayed(this, 5000L);
            }
        }, 5000L);
    }

    /**
     * Builds a new page view and replaces any old one in the container. It runs again on
     * configuration changes, so every listener must be bound here rather than elsewhere.
     */
    private void initPageView() {
        pageView = new BookPageView(this);
        pageContainer.removeAllViews();
        pageContainer.addView(pageView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        pageView.setOnTapListener(this);
        pageView.setUpdateProgressAccessible(progressListener);
        pageView.setChangeChapterListener(changeChapterListener);
        pageView.setUpdatePageListener(changed -> onPageUpdate(changed));
    }

    /**
     * Moves to the next episode. Auto-read is paused during the load and resumed by
     * showBookContent. Past the last episode it only shows a toast and stops auto-read with the
     * menus shown.
     */
    private void turnNextChapter() {
        String tag = TAG;
        Logger.debug(tag, "turnNextChapter: ");
        if (comicInfo == null) {
            ToastUtils.showShort(getString(R.string.book_read_detail_failed));
            return;
        }
        // Re-syncs episodeIndex from the cached episode. With no cached episode and no known index
        // (-1) there is nothing to turn from.
        ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
        if (episode != null) {
            episodeIndex = episode.index;
        } else if (episodeIndex == -1) {
            return;
        }
        // Episode indexes are 1-based and end at detail.episodesCount, so the next chapter exists
        // only while index + 1 stays within that count.
        if ((targetIndex = episodeIndex + 1) <= comicInfo.episodesCount) {
            if (autoReadController.isRunning()) {
                autoReadController.pause();
            }
            Logger.debug(tag, "turnNextChapter: mTempIndex = " + targetIndex);
            payPanel.hidePanel(false, null);
            loadEpisodeAt(targetIndex);
            if (!isInterstitialReady()) {
                initAdView(rewardAdContainer);
            }
            increaseTurnCount();
            uploadReadTime();
        } else {
            ToastUtils.showShort(getString(R.string.read_last_chapter));
            if (autoReadController.isRunning()) {
                autoReadController.stop();
                showTopBottomMenu(true);
            }
        }
    }

    /**
     * Moves to the previous episode. From episode 1 the target would be 0, so only the
     * first-chapter toast appears.
     */
    private void turnPrevChapter() {
        ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
        if (episode != null) {
            episodeIndex = episode.index;
        } else if (episodeIndex == -1) {
            return;
        }
        if ((targetIndex = episodeIndex - 1) > 0) {
            payPanel.hidePanel(false, null);
            loadEpisodeAt(targetIndex);
            if (!isInterstitialReady()) {
                initAdView(rewardAdContainer);
            }
            increaseTurnCount();
            uploadReadTime();
        } else {
            ToastUtils.showShort(getString(R.string.read_first_chapter));
        }
    }

    /**
     * Applies the stored follow-system flag and brightness level. Tapping the follow button
     * inverts its selected state and reapplies the stored level.
     */
    private void initBrightness() {
        applySystemBarStyle(AppPrefs.isFollowSystem(this), AppPrefs.getApplicationBrightness(this));
        brightnessSeekBar.setOnSeekBarChangeListener(seekBarListener);
        followSystemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applySystemBarStyle(!view.isSelected(), AppPrefs.getApplicationBrightness(BookReadActivity.this));
            }
        });
    }

    /**
     * Offers the reward ad option on the pay panel only while an interstitial is ready. An
     * impression is reported when the option becomes selected with the panel visible; force
     * reselects even if already selected.
     */
    private void refreshRewardAd(boolean force) {
        if (isInterstitialReady()) {
            if (!payPanel.isSelected() || force) {
                payPanel.setSelectedState(true);
                if (payPanel.isRootVisible()) {
                    ShareTrackerHub.notifyImpression(this, "ad_enable", getAdVendor());
                }
            }
        } else {
            payPanel.setSelectedState(false);
        }
    }

    /**
     * Resolves the episode id for episodeIndex, from the cache when possible and otherwise by
     * fetching. On failure episodeId becomes -1, so retryLoad starts here again.
     */
    private void loadEpisode() {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(detailId, episodeIndex);
        if (episode != null) {
            pendingEpisodeId = episodeId = episode.id;
            startReading();
        } else {
            showLoading();
            EpisodeCache.loadEpisodes(detailId, episodeIndex, new EpisodeListCallback() {
                @Override
                public void onEpisodesLoaded(int start, int total, ArrayList list) {
                    hideLoading();
                    episodeId = ((ComicDetailEpisodesResult.Episode) list.get(0)).id;
                    pendingEpisodeId = episodeId;
                    startReading();
                }

                @Override
                public void onEpisodesError(int start, int total) {
                    episodeId = -1;
                    showDefaultError();
                }
            });
        }
    }

    private void refreshTopTitle() {
        ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
        if (episode != null) {
            topTitle.setText(episode.title);
        }
    }

    /**
     * Offline fallback: takes book detail from the download store and merges the downloaded
     * episodes. It returns whether any detail is now available.
     */
    private boolean loadLocalDetail() {
        ComicDetailResult result = DownloadStore.getBookComicDetail(detailId);
        if (result != null) {
            ComicDetailResult.ComicDetail data = result.data;
            if (data != null) {
                comicInfo = data;
                mergeLocalEpisodes();
            }
        }
        return comicInfo != null;
    }

    private void refreshBottomTitle() {
        ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
        if (episode != null) {
            chapterTitleText.setText(episode.title);
        }
    }

    /**
     * Prefers the in-memory detail cache. Otherwise it uses the network when connected, or the
     * download store when neither Wi-Fi nor any network is available.
     */
    private void loadDetailFromCache() {
        ComicDetailResult result = ComicCache.getCached(detailId);
        if (result != null) {
            ComicDetailResult.ComicDetail data = result.data;
            if (data != null) {
                comicInfo = data;
            }
        }
        if (comicInfo == null) {
            if (!AppConfig.wifiConnected && !AppConfig.networkAvailable) {
                if (loadLocalDetail()) {
                    loadEpisode();
                } else {
                    showDefaultError();
                }
            } else {
                loadDetail();
            }
        } else {
            loadEpisode();
        }
    }

    /**
     * Reports whole seconds of reading for the current episode and resets the counter, so 95400 ms
     * is sent as 95 and the extra 400 ms is dropped.
     */
    private void uploadReadTime() {
        accumulateReadTime();
        Logger.debug(TAG, "uploadReadTime: " + readDuration / 1000L + "s");
        PayInfoLoader.reportPlayDuration(detailId, episodeId, 3, (int) (readDuration / 1000L));
        readDuration = 0L;
    }

    /**
     * Replaces comicInfo's episodes with the downloaded list and copies like, comment, fee and
     * like-status fields from EpisodeCache. It must run after comicInfo is set, as loadLocalDetail
     * does.
     */
    private void mergeLocalEpisodes() {
        ComicDetailResult result = DownloadStore.getBookComicDetail(detailId);
        if (result != null) {
            ComicDetailResult.ComicDetail local = result.data;
            if (local != null) {
                ComicDetailResult.ComicDetail detail = this.comicInfo;
                ComicDetailEpisodesResult.Episode[] episodes = local.episodes;
                detail.episodes = episodes;
                if (episodes != null && episodes.length != 0) {
                    for (ComicDetailEpisodesResult.Episode episode : episodes) {
                        int id = episode.id;
                        if (id == episodeId) {
                            // episodeIndex is taken from the stored index before that index is
                            // decremented on the next line, so it keeps the stored value.
                            episodeIndex = episode.index;
                        }
                        episode.index--;
                        ComicDetailEpisodesResult.Episode cached = EpisodeCache.findById(detailId, id);
                        if (cached != null) {
                            episode.likeCount = cached.likeCount;
                            episode.commentCount = cached.commentCount;
                            episode.feeInfo = cached.feeInfo;
                            episode.likeStatus = cached.likeStatus;
                        }
                    }
                    EpisodeCache.mergeEpisodes(detailId, this.comicInfo.episodes);
                }
            }
        }
    }

    /**
     * Static bridges to private share methods for callers outside the class.
     */
    static ArrayList createShareItems(BookReadActivity activity, Bundle bundle) {
        return activity.buildShareItems(bundle);
    }

    /**
     * Restores state from the saved bundle, or otherwise parses the launching intent. Saved state
     * starts from detail_id, episode_index and the saved offset. The intent path takes book and
     * episode from string extras; a bad number makes both -1 and leads to the empty view.
     */
    private void initData(Bundle bundle) {
        if (bundle != null) {
            detailId = bundle.getInt("detail_id", -1);
            episodeIndex = bundle.getInt("episode_index", -1);
            initialCharOffset = bundle.getInt("extra_char_offset", -1);
            this.savedContent = bundle.getString("content", null);
            if (detailId > 0) {
                loadDetailFromCache();
            } else {
                showEmpty();
            }
        } else {
            Intent intent = getIntent();
            if (intent != null) {
                try {
                    detailId = Integer.parseInt(intent.getStringExtra("detail_id"));
                    String indexExtra = intent.getStringExtra("episode_index");
                    if (TextUtils.isEmpty(indexExtra)) {
                        episodeIndex = -1;
                    } else {
                        episodeIndex = Integer.parseInt(indexExtra);
                    }
                } catch (NumberFormatException e) {
                    detailId = -1;
                    episodeIndex = -1;
                }
                int id = detailId;
                if (id > 0) {
                    // With reading history, a missing index (below 1) resumes the last episode,
                    // and the saved position is used only when that same episode is opened. For
                    // example, history at episode 4, position 1200, with no index gives episode 4
                    // at 1200. Without history, reading starts at episode 1, position 0.
                    ComicDetailResult.ComicDetail history = HistoryDb.queryBookHistory(this, id, -1);
                    if (history != null) {
                        if (episodeIndex < 1) {
                            episodeIndex = history.lastNaturalEpisode;
                        }
                        if (episodeIndex == history.lastNaturalEpisode) {
                            charOffset = history.lastPosition;
                        }
                    } else {
                        if (episodeIndex < 1) {
                            episodeIndex = 1;
                        }
                        charOffset = 0;
                    }
                }
                Uri data = getIntent().getData();
                // A data URI with host readEpisode moves the start one episode forward.
                if (data != null && "readEpisode".equals(data.getHost())) {
                    episodeIndex++;
                }
                int currentId = detailId;
                if (currentId > 0 && episodeIndex > 0) {
                    loadDetailFromCache();
                } else if (currentId > 0 && episodeId > 0) {
                    loadDetailFromCache();
                } else {
                    showEmpty();
                }
            }
        }
    }

    /**
     * Sets up the horizontal end-page list. One adapter renders both recommendation items and the
     * evaluation entry, and each item gets the same left, right and bottom spacing with no top
     * spacing.
     */
    private void initRecommendList() {
        recommendBinder = new GuessLikeAdapter(this);
        (recommendAdapter = new MultiTypeAdapter()).setItems(displayItems);
        recommendAdapter.register(RecommendListResult2.RecommendItem.class, recommendBinder);
        recommendAdapter.register(FictionEvaluationData.class, new FictionEvaluationAdapter());
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recommendList.setLayoutManager(manager);
        recommendList.setAdapter(recommendAdapter);
        recommendList.addItemDecoration(new RecyclerView.ItemDecoration() {
            private final int space = (int) getResources()
                    .getDimension(com.bravovio.comic.base.res.R.dimen.e);

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int value = space;
                outRect.left = value;
                outRect.right = value;
                outRect.top = 0;
                outRect.bottom = value;
            }
        });
    }

    /**
     * Starts the read-time clock; accumulateReadTime counts from here.
     */
    private void startReadTimer() {
        readTickTime = System.currentTimeMillis();
    }

    /**
     * Starts reading once an episode id is known. It registers the battery receiver (exported on
     * API 33 and above), prepares chapterUtils before any load needs it, then applies titles,
     * brightness, like state, colors and font, and loads the episode or shows the guide first.
     */
    private void startReading() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(batteryReceiver, filter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(batteryReceiver, filter);
        }
        chapterUtils = BookChapterUtils.getInstance();
        requestEpisodeBuy(detailId);
        EpisodeCache.addProtected(detailId);
        refreshTitles();
        initBrightness();
        refreshLikeState(episodeId);
        showGuideOrLoad();
        startClock();
        adjustChapterTitleWidth();
        refreshColors();
        refreshFontSize();
        increaseTurnCount();
        startReadTimer();
        clearAdTimer();
    }

    /**
     * Binds every view and listener. Loading gets a transparent background, and the error view,
     * its text and its retry button all retry. Color buttons are tagged with their scheme index.
     * The language toggle reflects font mode 0 or 1, and any other mode hides both language
     * buttons.
     */
    private void initViews() {
        toolbar.setVisibility(View.GONE);
        rootLayout = (RelativeLayout) findViewById(R.id.u);
        emptyView = findViewById(R.id.Z);
        (loadingView = findViewById(com.sysato.comic.base.ui.R.id.y0)).setBackgroundColor(0);
        (errorView = findViewById(com.sysato.comic.base.ui.R.id.book_read_error)).setVisibility(View.GONE);
        errorText = (TextView) errorView.findViewById(com.sysato.comic.base.ui.R.id.Z0);
        errorView.findViewById(com.sysato.comic.base.ui.R.id.I).setOnClickListener(retryClickListener);
        errorText.setOnClickListener(retryClickListener);
        errorView.setOnClickListener(view -> onErrorViewClick(view));
        pageContainer = (FrameLayout) findViewById(R.id.x);
        initPageView();
        autoReadProgressBar = (ProgressBar) findViewById(R.id.b);
        endAdContainer = (FrameLayout) findViewById(R.id.O);
        endDecorLeft = (ImageView) findViewById(R.id.T);
        endDecorRight = (ImageView) findViewById(R.id.U);
        endPageView = findViewById(R.id.y);
        endStateText = (TextView) findViewById(R.id.B);
        recommendTitle = (TextView) findViewById(R.id.l0);
        recommendList = (RecyclerView) findViewById(R.id.k0);
        initRecommendList();
        evaluationContainer = (FrameLayout) findViewById(R.id.P);
        evaluationCard = (ConstraintLayout) findViewById(R.id.N);
        evaluationAction = (ConstraintLayout) findViewById(R.id.M);
        evaluationTitle = (TextView) findViewById(R.id.p0);
        evaluationComment = (TextView) findViewById(R.id.s0);
        evaluationRating = (ComicRatingBar) findViewById(R.id.a0);
        topMenu = findViewById(R.id.F);
        this.topTitle = (TextView) findViewById(R.id.E);
        bookTitle = (TextView) findViewById(R.id.H);
        findViewById(R.id.G).setOnClickListener(shareClickListener);
        findViewById(R.id.C).setOnClickListener(backClickListener);
        findViewById(R.id.D).setOnClickListener(view -> onDetailClick(view));
        bottomMenu = findViewById(R.id.e);
        catalogButton = (ImageView) findViewById(R.id.d);
        likeButton = (ImageView) findViewById(R.id.g);
        likeCountText = (TextView) findViewById(R.id.f);
        rewardButton = (ImageView) findViewById(R.id.h);
        settingsButton = (ImageView) findViewById(R.id.i);
        this.autoReadButton = (ImageView) findViewById(R.id.c);
        catalogButton.setOnClickListener(catalogClickListener);
        likeButton.setOnClickListener(likeClickListener);
        rewardButton.setOnClickListener(rewardClickListener);
        settingsButton.setOnClickListener(settingsClickListener);
        this.autoReadButton.setOnClickListener(view -> onAutoReadClick(view));
        secondMenu = findViewById(R.id.o);
        autoPayCheck = (CheckBox) (autoPayLayout = findViewById(R.id.j))
                .findViewById(com.sysato.comic.base.ui.R.id.b);
        simplifiedButton = (TextView) findViewById(R.id.l);
        traditionalButton = (TextView) findViewById(R.id.n);
        sizeUpButton = (ImageView) findViewById(R.id.k);
        sizeDownButton = (ImageView) findViewById(R.id.book_read_size_down);
        fontSizeText = (TextView) findViewById(R.id.m);
        colorButtons = new ImageView[COLOR_BUTTON_IDS.length];
        int i = 0;
        while (true) {
            int[] ids = COLOR_BUTTON_IDS;
            if (i >= ids.length) {
                break;
            }
            colorButtons[i] = (ImageView) findViewById(ids[i]);
            colorButtons[i].setTag(Integer.valueOf(COLOR_BUTTON_TAGS[i]));
            colorButtons[i].setOnClickListener(colorClickListener);
            i++;
        }
        brightnessSeekBar = (SeekBar) findViewById(com.sysato.comic.base.ui.R.id.book_read_brightness);
        followSystemButton = (TextView) findViewById(com.sysato.comic.base.ui.R.id.book_read_follow_system);
        autoPayCheck.setOnCheckedChangeListener((button, checked) -> onAutoPayChanged(button, checked));
        simplifiedButton.setOnClickListener(simplifiedClickListener);
        traditionalButton.setOnClickListener(traditionalClickListener);
        sizeUpButton.setOnClickListener(sizeUpClickListener);
        sizeDownButton.setOnClickListener(sizeDownClickListener);
        int language = FontModePrefs.getFontMode();
        if (language != 0) {
            if (language != 1) {
                simplifiedChinese = false;
                simplifiedButton.setVisibility(View.GONE);
                traditionalButton.setVisibility(View.GONE);
            } else {
                simplifiedChinese = true;
                simplifiedButton.setSelected(true);
                traditionalButton.setSelected(false);
            }
        } else {
            simplifiedChinese = false;
            simplifiedButton.setSelected(false);
            traditionalButton.setSelected(true);
        }
        portraitButton = (TextView) findViewById(R.id.W);
        landscapeButton = (TextView) findViewById(R.id.V);
        orientationText = (TextView) findViewById(R.id.X);
        portraitButton.setOnClickListener(view -> onPortraitClick(view));
        landscapeButton.setOnClickListener(view -> onLandscapeClick(view));
        catalogMask = findViewById(R.id.i0);
        catalogTitleText = (TextView) (catalogPanel = findViewById(com.sysato.comic.base.ui.R.id.book_read_catalog))
                .findViewById(com.sysato.comic.base.ui.R.id.g);
        chapterCountText = (TextView) catalogPanel.findViewById(com.sysato.comic.base.ui.R.id.f);
        (catalogList = (RecyclerView) catalogPanel.findViewById(com.sysato.comic.base.ui.R.id.e))
                .setLayoutManager(new LinearLayoutManager(this));
        catalogPanel.setLayoutParams(new FrameLayout.LayoutParams(getCatalogWidth(),
                FrameLayout.LayoutParams.MATCH_PARENT));
        catalogMask.setVisibility(View.GONE);
        catalogMask.setOnClickListener(hideCatalogClickListener);
        batteryFill = (ImageView) findViewById(R.id.t);
        batteryIcon = (ImageView) findViewById(R.id.s);
        timeText = (TextView) findViewById(R.id.w);
        progressText = (TextView) findViewById(R.id.v);
        chapterTitleText = (TextView) findViewById(R.id.A);
        timeText.setText(TimeFormatUtils.getCurrentTime());
        rewardAdContainer = (FrameLayout) findViewById(R.id.g0);
        View payView = findViewById(R.id.h0);
        payPanel = new EpisodePayPanel(payView);
        // The pay panel's buttons retry the buy-or-load flow for the current episode.
        payPanel.bindClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadEpisodeAndBuy(episodeId, episodeIndex, null);
            }
        });
        // For an unsupported payment option, reports the click and opens the given URL with this
        // page's spm id.
        payPanel.setRiceSelectListener(new EpisodePayPanel.OnRiceSelectListener() {
            @Override
            public void onRiceSelected(String url) {
                int type = comicInfo == null ? -1 : comicInfo.type;
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", detailId);
                bundle.putString("content_type", ContentTypeNames.nameOf(type));
                bundle.putInt("episode_id", episodeId);
                SpmReporter.reportClick("episode_pay.unsupported.0", bundle);
                CommentRouter.openUrlWithSpmId(getApplicationContext(), url, SpmReporter.buildMainSpm("episode_pay.unsupported.0"));
            }
        });
    }

    private boolean isErrorShown() {
        return errorView.getVisibility() == View.VISIBLE;
    }

    /**
     * Returns Unit so it can serve as a Kotlin callback in the menu builder; the menu ignores the
     * value, and null is returned.
     */
    private Unit onFeedbackClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", detailId);
        bundle.putInt("episode_id", episodeId);
        SpmReporter.reportClick("player_fiction.dialog_feedback.0", bundle);
        showFeedback(detailId, episodeId);
        return null;
    }

    /**
     * Fetches share info for the current episode, then lets ShareMenuCallback act on the chosen
     * channel.
     */
    private void onShareChannelClick(Bundle bundle, MenuListener.MenuDataListener channel) {
        ShareApi.ShareApiFactory.create().getShareInfoForEpisode(detailId, episodeId)
                .enqueue(new ShareMenuCallback(this, channel, bundle));
    }

    private void increaseTurnCount() {
        turnCount++;
    }

    private Unit onFacebookShareClick(Bundle bundle) {
        shareToFacebook(bundle, new ShareBundle.ShareBundleBuilder().setText(getComicName()).build());
        return null;
    }

    /**
     * Runs once after the next layout pass, when the battery and clock views have measured widths,
     * then removes itself. It gives the chapter title a fixed width, centred at the bottom.
     */
    private void adjustChapterTitleWidth() {
        chapterTitleText.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                chapterTitleText.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                int margin = (int) getResources().getDimension(R.dimen.a);
                int spacing = (int) getResources().getDimension(R.dimen.b);
                int width = (getResources().getDisplayMetrics().widthPixels >> 1) - (margin << 1) - spacing
                        - batteryIcon.getMeasuredWidth()
                        - timeText.getMeasuredWidth() << 1;
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width,
                        RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                chapterTitleText.setLayoutParams(params);
            }
        });
    }

    private Unit onMoreShareClick() {
        ComicDetailResult.ComicDetail detail = this.comicInfo;
        if (detail != null) {
            shareText(detail.title, detail.shareUrl);
        }
        return null;
    }

    /**
     * Closes the reader when no chapter text has loaded yet, so login or result flows don't try to
     * buy an episode that was never shown. chapterUtils must already exist.
     */
    private boolean finishIfEmpty() {
        if (TextUtils.isEmpty(chapterUtils.text.toString())) {
            closeWithAnimation();
            return true;
        }
        return false;
    }

    /**
     * comicInfo must be loaded; showEvaluation only binds this click when it is.
     */
    private void onEvaluationClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", comicInfo.id);
        SpmReporter.reportClick("player_fiction.evaluationInfo.item", bundle);
        CommentRouter.openEvaluationList(this, comicInfo.id);
    }

    /**
     * Highlights the button for the current scheme and recolors the status texts, but only when
     * the scheme has changed. The end page, recommendation colors and any evaluation entry are
     * always recolored, and the entry is rebuilt because its style depends on the scheme.
     */
    private void refreshColors() {
        ReadingStyle settings = ReadingStyle.getInstance();
        int colorIndex = settings.getColorSchemeIndex();
        int textColorRes = settings.getTextColor();
        int selected = this.selectedColorIndex;
        int position = 0;
        // With colorButtons still null the highlight and status colors are skipped, and
        // selectedColorIndex stays unchanged for the next call.
        if (colorIndex != selected) {
            ImageView[] buttons = this.colorButtons;
            if (buttons != null) {
                if (selected >= 0 && selected < buttons.length) {
                    buttons[selected].setSelected(false);
                }
                if (colorIndex >= 0) {
                    ImageView[] currentButtons = this.colorButtons;
                    if (colorIndex < currentButtons.length) {
                        currentButtons[colorIndex].setSelected(true);
                    }
                }
                timeText.setTextColor(getResources().getColor(textColorRes));
                progressText.setTextColor(getResources().getColor(textColorRes));
                chapterTitleText.setTextColor(getResources().getColor(textColorRes));
                errorText.setTextColor(getResources().getColor(textColorRes));
                this.selectedColorIndex = colorIndex;
            }
        }
        int color = getResources().getColor(textColorRes);
        endStateText.setTextColor(color);
        recommendTitle.setTextColor(color);
        if (recommendBinder != null) {
            if (settings.isDarkColor()) {
                recommendBinder.setTitleColor(ContextCompat.getColor(this, R.color.recommend_title_night));
                recommendBinder.setSubtitleColor(ContextCompat.getColor(this, R.color.recommend_subtitle_night));
            } else {
                recommendBinder.setTitleColor(ContextCompat.getColor(this, R.color.recommend_title_day));
                recommendBinder.setSubtitleColor(ContextCompat.getColor(this, R.color.recommend_subtitle_day));
            }
        }
        MultiTypeAdapter adapter = this.recommendAdapter;
        if (adapter != null) {
            adapter.notifyItemRangeChanged(0, adapter.getItemCount(), Integer.valueOf(0));
        }
        // Finds the first evaluation entry in displayItems, or -1 when there is none.
        while (true) {
            if (position >= displayItems.size()) {
                position = -1;
                break;
            }
            if (displayItems.get(position) instanceof FictionEvaluationData) {
                break;
            }
            position++;
        }
        if (position != -1) {
            displayItems.set(position, createEvaluationItem());
            this.recommendAdapter.notifyItemChanged(position);
        }
    }

    private void onWriteEvaluationClick(View view) {
        if (!UserSession.isLoggedIn()) {
            showLoginPrompt();
        } else {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", comicInfo.id);
            SpmReporter.reportClick("player_fiction.evaluationInfo.action", bundle);
            CommentRouter.openSendEvaluation(this, comicInfo.id);
        }
    }

    /**
     * Switches between simplified and traditional text. Nothing changes without a loaded
     * chapterResult, for example while only a preview is shown, or when simplified is requested
     * while already simplified. Otherwise the mode is stored, history saved, and the chapter
     * re-parsed in place.
     */
    private void changeLanguage(boolean simplified) {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", detailId);
        bundle.putInt("episode_id", episodeId);
        bundle.putString("language", simplified ? "zh_cn" : "zh_tw");
        SpmReporter.reportClick("player_fiction.change_content_language.0", bundle);
        if (chapterResult != null && (!this.simplifiedChinese || !simplified)) {
            if (simplified) {
                FontModePrefs.setFontMode(1);
            } else {
                FontModePrefs.setFontMode(0);
            }
            this.simplifiedChinese = simplified;
            simplifiedButton.setSelected(simplified);
            traditionalButton.setSelected(!simplified);
            saveHistory(episodeId);
            if (DownloadStore.getBookStatus(detailId, episodeId) == 2) {
                reloadLocalChapter(episodeId);
            } else {
                BookChapterUtils.load(chapterResult, this.simplifiedChinese, false, contentUpdateListener);
            }
        }
    }

    /**
     * Caches a successful detail and writes it to the download store before resolving the episode.
     * A failed or empty reply falls back to downloaded detail, and then to the error view.
     */
    private void onDetailLoaded(WebResponse result) {
        hideLoading();
        Object data = result.data;
        if (data instanceof ComicDetailResult) {
            ComicDetailResult detailResult = (ComicDetailResult) data;
            if (detailResult.data != null) {
                ComicCache.put(detailResult);
                DownloadStore.updateDetail(detailResult.data);
                comicInfo = detailResult.data;
                loadEpisode();
                return;
            }
        }
        if (loadLocalDetail()) {
            loadEpisode();
        } else {
            showDefaultError();
        }
    }

    static void startFacebookShare(BookReadActivity activity, Bundle bundle, ShareBundle params) {
        activity.shareToFacebook(bundle, params);
    }

    private boolean isSecondMenuShown() {
        return secondMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * Fills the end-page list. Non-empty recommendations set the ongoing (status 0) or finished
     * label and colors. In landscape (orientation 0) the evaluation entry is appended, and in
     * landscape with no recommendations it is the only entry.
     */
    private void onRecommendLoaded(WebResponse result) {
        if (result != null) {
            Object data = result.data;
            if (data != null) {
                RecommendListResult2 recommend = (RecommendListResult2) data;
                List<RecommendListResult2.RecommendItem> books = recommend.data;
                if (books != null && !books.isEmpty()) {
                    hasRecommend = true;
                    ReadingStyle settings = ReadingStyle.getInstance();
                    int textColorRes = settings.getTextColor();
                    int color = getResources().getColor(textColorRes);
                    endStateText.setTextColor(color);
                    ComicDetailResult.ComicDetail detail = this.comicInfo;
                    if (detail != null) {
                        if (detail.status == 0) {
                            endStateText.setText(R.string.book_status_ongoing);
                        } else {
                            endStateText.setText(R.string.book_status_finished);
                        }
                    }
                    recommendTitle.setTextColor(color);
                    recommendBinder.setCartoon(this.comicInfo);
                    recommendBinder.setEpisodeId(episodeId);
                    if (settings.isDarkColor()) {
                        recommendBinder.setTitleColor(ContextCompat.getColor(this, R.color.recommend_title_night));
                        recommendBinder.setSubtitleColor(ContextCompat.getColor(this, R.color.recommend_subtitle_night));
                    } else {
                        recommendBinder.setTitleColor(ContextCompat.getColor(this, R.color.recommend_title_day));
                        recommendBinder.setSubtitleColor(ContextCompat.getColor(this, R.color.recommend_subtitle_day));
                    }
                    recommendItems.clear();
                    recommendItems.addAll(recommend.data);
                    displayItems.clear();
                    displayItems.addAll(recommendItems);
                    if (getRequestedOrientation() == 0) {
                        displayItems.add(createEvaluationItem());
                    }
                    recommendAdapter.notifyDataSetChanged();
                } else if (getRequestedOrientation() == 0) {
                    displayItems.clear();
                    displayItems.add(createEvaluationItem());
                    recommendAdapter.notifyDataSetChanged();
                }
                // The page view offers the end page only when the list has something to show.
                BookPageView view = pageView;
                if (view != null) {
                    view.setSupportRecommend(!displayItems.isEmpty());
                }
            }
        }
    }

    static void startFacebookStoryShare(BookReadActivity activity, Bundle bundle, ShareBundle params) {
        activity.shareToFacebookStory(bundle, params);
    }

    /**
     * While ReadSettings.isGuideShown returns true, the guide overlay is added and loading waits
     * until it is tapped, which clears the flag. Otherwise the starting episode loads right away.
     */
    private void showGuideOrLoad() {
        if (ReadSettings.isGuideShown(getApplicationContext())) {
            (guideView = LayoutInflater.from(this).inflate(R.layout.book_read_guide, rootLayout, false))
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (guideView != null) {
                        rootLayout.removeView(guideView);
                        ReadSettings.setGuideShown(getApplicationContext(), false);
                        targetIndex = episodeIndex;
                        loadEpisodeAt(targetIndex);
                    }
                }
            });
            rootLayout.addView(guideView);
        } else {
            loadEpisodeAt(targetIndex = episodeIndex);
        }
    }

    /**
     * A page change while menus are open closes them, together with the auto-read button.
     */
    private void onPageUpdate(boolean changed) {
        if (changed && isMenuShown()) {
            hideMenus(true);
            hideAutoReadButton();
        }
    }

    static void startTiktokShare(BookReadActivity activity, Bundle bundle, ShareBundle params) {
        activity.shareToTiktok(bundle, params);
    }

    /**
     * True if either the top or the bottom menu is visible, including while one is still animating
     * out.
     */
    private boolean isMenuShown() {
        return topMenu.getVisibility() == View.VISIBLE || bottomMenu.getVisibility() == View.VISIBLE;
    }

    /**
     * A tap on the error view first stops auto-read or closes the catalog, and only otherwise
     * toggles the menus.
     */
    private void onErrorViewClick(View view) {
        if (!consumeTouch()) {
            onTapMiddle();
        }
    }

    /**
     * Ignores negative ids. A cached episode also re-syncs episodeIndex; an unknown one shows
     * not-liked with an empty count.
     */
    private void refreshLikeState(int id) {
        if (id < 0) {
            return;
        }
        ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
        if (episode != null) {
            episodeIndex = episode.index;
            updateLikeState(episode.likeStatus, episode.likeCount);
        } else {
            updateLikeState(false, -1);
        }
    }

    /**
     * Opens the detail page unless the reader came from a detail page of this same book, which is
     * still current in ActivityStack. It then closes through handleBack, so a dialog may appear
     * instead of closing.
     */
    private void onDetailClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", detailId);
        bundle.putInt("episode_id", episodeId);
        SpmReporter.reportClick("player_fiction.menu_detail.0", bundle);
        String fromSpm = getIntent().getStringExtra("from_spmid");
        int openedDetailId = ActivityStack.INSTANCE.getCurrentActivityId();
        if (TextUtils.isEmpty(fromSpm) || !fromSpm.startsWith("main.detail.") || openedDetailId != detailId) {
            CommentRouter.openDetail(this, detailId, SpmReporter.buildMainSpm("player_fiction.menu_detail.0"));
        }
        closeWithAnimation();
    }

    private void disableRewardAd() {
        payPanel.setSelectedState(false);
    }

    /**
     * When running, a tap moves to the next speed and reports the from and to levels. Otherwise it
     * starts auto-read. If the error view is up, auto-read starts paused and a retry runs, so
     * showBookContent resumes it once text arrives.
     */
    private void onAutoReadClick(View view) {
        if (autoReadController.isRunning()) {
            Bundle bundle = new Bundle();
            bundle.putInt("from_level", autoReadController.getLevel().getLevel());
            autoReadController.switchLevel();
            bundle.putInt("to_level", autoReadController.getLevel().getLevel());
            SpmReporter.reportClick("player_fiction.auto_read.0", bundle);
        } else {
            autoReadController.start(null);
            if (isErrorShown()) {
                autoReadController.pause();
                retryLoad();
            }
            Bundle bundle = new Bundle();
            bundle.putInt("from_level", 0);
            bundle.putInt("to_level", autoReadController.getLevel().getLevel());
            SpmReporter.reportClick("player_fiction.auto_read.0", bundle);
        }
    }

    /**
     * Replaces any earlier ad with a new native ad request, only for users who are not logged in
     * and only while a next episode exists. The last argument is 1 for dark color schemes and 2
     * for light ones.
     */
    private void loadNativeAd() {
        destroyNativeAd();
        if (!UserStateUtils.isLoggedIn() && hasNextEpisode()) {
            Logger.debug(AD_TAG, "createAndLoadNativeAd: ");
            if (ReadingStyle.getInstance().isDarkColor()) {
                nativeAd = new NativeAdLoader(RequestCodes.getReaderAdId(), this, "\u5c0f\u8bf4\u9605\u8bfb", 1);
            } else {
                nativeAd = new NativeAdLoader(RequestCodes.getReaderAdId(), this, "\u5c0f\u8bf4\u9605\u8bfb", 2);
            }
            nativeAd.setListener(new AdListener() {
                @Override
                public void onAdClicked(String action) {
                    Logger.debug(AD_TAG, "onAdAction: ");
                }

                @Override
                public void onAdShown(int type) {
                    Logger.debug(AD_TAG, "onAdShow: ");
                }

                @Override
                public void onAdFailed(int type, int code) {
                    Logger.debug(AD_TAG, "onReceiveAdFailed: ");
                }

                @Override
                public void onAdStateChanged(int type, boolean completed) {
                    Logger.debug(AD_TAG, "onAdDismiss: ");
                }

                // Only the first received ad per loader enables the page view's end page; later
                // ones are ignored until destroyNativeAd resets the flag.
                @Override
                public void onAdReceived(int type) {
                    Logger.debug(AD_TAG, "onReceiveAd: ");
                    if (nativeAdReceived) {
                        return;
                    }
                    nativeAdReceived = true;
                    pageView.setSupportRecommend(true);
                }

                @Override
                public void onAdClosed(int type) {
                    Logger.debug(AD_TAG, "onAdClick: ");
                }
            });
            nativeAd.loadAd();
        }
    }

    /**
     * setAutoPayState calls setChecked, which fires this listener. When the new check state
     * already matches autoPayState (1 checked, -1 unchecked), no report or update is made.
     */
    private void onAutoPayChanged(CompoundButton button, boolean checked) {
        if (checked && autoPayState == 1 || !checked && autoPayState == -1) {
            return;
        }
        ComicDetailResult.ComicDetail detail = this.comicInfo;
        int type = detail == null ? 0 : detail.type;
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", detailId);
        bundle.putString("content_type", ReadBaseActivity.contentTypeName(type));
        bundle.putInt("auto_pay", checked ? 1 : 0);
        SpmReporter.reportClick("player_fiction.auto_pay.0", bundle);
        updateAutoPay(checked);
    }

    /**
     * Builds the read menu: a title, a custom share-channel row, a divider and a feedback item.
     */
    private Menu2 buildReadMenu(Bundle bundle) {
        return new Menu2.MenuBuilder().addTitle(getString(com.sysato.comic.base.ui.R.string.u))
                .addCustom(channel -> onShareChannelClick(bundle, channel)).addDivider()
                .addItem(getString(com.sysato.comic.base.ui.R.string.read_feedback), com.sysato.comic.base.ui.R.drawable.x,
                () -> onFeedbackClick()).build();
    }

    /**
     * Saves portrait, applies it, and closes the settings sub-menu.
     */
    private void onPortraitClick(View view) {
        ReadSettings.setScreenOrientation(this, 1);
        applyOrientation();
        hideSecondMenu(true);
        settingsButton.setSelected(false);
    }

    /**
     * Builds the share actions: one for Facebook and one for the system share sheet.
     */
    private ArrayList buildShareItems(Bundle bundle) {
        ArrayList list = new ArrayList<>();
        list.add(new Menu2.ActionItem(AppContext.getApplication().getString(com.sysato.comic.base.ui.R.string.read_share_facebook),
                com.sysato.comic.base.ui.R.drawable.reader_share_facebook, () -> onFacebookShareClick(bundle)));
        list.add(new Menu2.ActionItem(getString(com.sysato.comic.base.ui.R.string.x),
                com.sysato.comic.base.ui.R.drawable.reader_share_system, () -> onMoreShareClick()));
        return list;
    }

    private void onLandscapeClick(View view) {
        ReadSettings.setScreenOrientation(this, 0);
        applyOrientation();
        hideSecondMenu(true);
        settingsButton.setSelected(false);
    }

    @Override
    protected void onCheckAutoBuy(BuyEpisodeSuccessEvent event) {
        super.onCheckAutoBuy(event);
        onAdClosed();
        loadChapterContent();
        pageView.setTouchable(true);
    }

    @Override
    public void onRecommendHide() {
        endPageView.setVisibility(View.GONE);
    }

    @Override
    protected void onPurchaseResult(BuyEpisodeInfoResult.BuyEpisodeInfo info) {
        super.onPurchaseResult(info);
        Logger.debug(TAG, "showPayDialog: ");
        DialogHelper.dismissAll(getSupportFragmentManager());
        refreshTopTitle();
        payPanel.setEpisodeId(episodeId);
        if (info == null) {
            onAdFailed();
        } else {
            payPanel.bindData(info, new EpisodePayPanel.OnPayActionListener() {
                @Override
                public void onPayAction(PayClickEvent option) {
                    purchaseWithRequest(episodeId, option);
                }

                @Override
                public void onStateChanged(boolean force, int state) {
                    refreshRewardAd(force);
                }
            });
        }
        showTopBottomMenu(false);
        hideAutoReadButton();
        if (isSecondMenuShown()) {
            hideSecondMenu(false);
        }
        payPanel.restorePanel();
        if (autoReadController.isRunning()) {
            autoReadController.stop();
        }
        loadChapterPreview();
    }

    @Override
    protected void onAdFailed() {
        super.onAdFailed();
        DialogHelper.dismissAll(getSupportFragmentManager());
        refreshTopTitle();
        boolean adUnlockEnabled = false;
        showTopBottomMenu(false);
        hideAutoReadButton();
        if (isSecondMenuShown()) {
            hideSecondMenu(false);
        }
        ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
        if (episode != null) {
            ComicDetailEpisodesResult.Episode.FeeInfo adUnlock = episode.feeInfo;
            if (adUnlock != null) {
                adUnlockEnabled = adUnlock.isAdvance();
            }
        }
        payPanel.showPanel(adUnlockEnabled);
        if (autoReadController.isRunning()) {
            autoReadController.stop();
        }
        loadChapterPreview();
    }

    @Override
    protected void onBeforeDialogShow() {
        super.onBeforeDialogShow();
        if (autoReadController.isRunning()) {
            autoReadController.stop();
            if (!isMenuShown()) {
                showTopBottomMenu(true);
            }
        }
    }

    @Override
    protected void onLoginRefreshed() {
        if (pendingEpisodeId != -1) {
            pendingEpisodeId = episodeId;
            if (!finishIfEmpty()) {
                loadEpisodeAndBuy(pendingEpisodeId, episodeIndex, null);
            }
        }
    }

    @Override
    protected void setAutoPayState(int state) {
        super.setAutoPayState(state);
        payPanel.updateSelectRow(state, 1);
        boolean checked = state == 1;
        autoPayCheck.setChecked(checked);
        if (state != 0) {
            autoPayLayout.setVisibility(View.VISIBLE);
        } else {
            autoPayLayout.setVisibility(View.GONE);
        }
    }

    /**
     * A count of zero or less leaves the label empty instead of showing 0.
     */
    public void updateLikeState(boolean liked, int count) {
        likeButton.setSelected(liked);
        if (count > 0) {
            likeCountText.setText(NumberFormatter.formatCount(this, count));
        } else {
            likeCountText.setText("");
        }
    }

    @Override
    protected void shareText(String title, String url) {
        super.shareText(title, url);
        AnalyticsEvents.logShare("System", "main.player_fiction.dialog_more_share.0");
    }

    /**
     * Creates the catalog adapter on first use and binds its click, retry and scroll listeners.
     * The placeholder width is refreshed on every call so it follows the drawer width.
     */
    public EpisodeListAdapter getEpisodeAdapter() {
        RecyclerView list = catalogList;
        EpisodeListAdapter adapter;
        if (list != null) {
            adapter = (EpisodeListAdapter) list.getAdapter();
            if (adapter == null) {
                adapter = new EpisodeListAdapter(this);
                adapter.setItemClickListener(episodeClickListener);
                adapter.setHeaderClickListener(reloadClickListener);
                adapter.setBottomClickListener(loadNextClickListener);
                adapter.setTopClickListener(loadPrevClickListener);
                catalogList.setAdapter(adapter);
                catalogList.addOnScrollListener(catalogScrollListener);
            }
            adapter.setPlaceholderWidth(getCatalogWidth());
        } else {
            adapter = null;
        }
        return adapter;
    }

    @Override
    protected void onRechargeRequired(BuyEpisodeFailedEvent event) {
        super.onRechargeRequired(event);
        showBuyEpisodeFail(event.message, event.episodeId);
        if (autoReadController.isRunning()) {
            autoReadController.stop();
        }
    }

    @Override
    protected void onPurchaseError(ShowContentResultEvent event) {
        super.onPurchaseError(event);
        onAdClosed();
        loadChapterContent();
        pageView.setTouchable(true);
    }

    protected boolean isFictionReader() {
        return true;
    }

    /**
     * Sets the episode titles and, once detail is known, the book title and the pay panel's book
     * id and content type.
     */
    public void refreshTitles() {
        refreshTopTitle();
        refreshBottomTitle();
        ComicDetailResult.ComicDetail detail = this.comicInfo;
        if (detail != null) {
            bookTitle.setText(detail.title);
            payPanel.setCartoonId(detailId);
            payPanel.setContentType(this.comicInfo.type);
        }
    }

    @Override
    public void onTapMiddle() {
        if (!menuClickable) {
            return;
        }
        menuClickable = false;
        if (isMenuShown()) {
            hideMenus(true);
            hideAutoReadButton();
        } else {
            showTopBottomMenu(true);
            showAutoReadButton();
        }
    }

    @Override
    public boolean consumeTouch() {
        if (autoReadController.isRunning()) {
            autoReadController.stop();
            showTopBottomMenu(true);
            return true;
        }
        if (catalogMask.getVisibility() == View.VISIBLE) {
            hideCatalog();
            return true;
        }
        return false;
    }

    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        if (payPanel.isRootVisible()) {
            payPanel.hidePanel(true, new EpisodePayPanel.OnAnimationDoneListener() {
                @Override
                public void onDone() {
                    hideMenus(true);
                    if (!autoReadController.isRunning()) {
                        hideAutoReadButton();
                    }
                }
            });
        } else {
            hideMenus(true);
            if (!autoReadController.isRunning()) {
                hideAutoReadButton();
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        pageView.setTouchable(!payPanel.isRootVisible());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            accumulateReadTime();
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void closeWithAnimation() {
        handleBack();
    }

    @Override
    public void onRecommendShow() {
        endPageView.setVisibility(View.VISIBLE);
        NativeAdLoader ad = this.nativeAd;
        if (ad != null && ad.isAdReady()) {
            endAdContainer.setVisibility(View.VISIBLE);
            this.nativeAd.fillNativeUi(endAdContainer);
        } else {
            endAdContainer.removeAllViews();
            endAdContainer.setVisibility(View.GONE);
        }
        if (!hasNextEpisode()) {
            endDecorLeft.setVisibility(View.VISIBLE);
            endStateText.setVisibility(View.VISIBLE);
            endDecorRight.setVisibility(View.VISIBLE);
            if (!hasRecommend && comicInfo.evaluationInfo == null) {
                recommendTitle.setVisibility(View.GONE);
                recommendList.setVisibility(View.GONE);
            } else {
                recommendTitle.setVisibility(View.VISIBLE);
                recommendList.setVisibility(View.VISIBLE);
            }
            showEvaluation();
        } else {
            endDecorLeft.setVisibility(View.GONE);
            endStateText.setVisibility(View.GONE);
            endDecorRight.setVisibility(View.GONE);
            recommendTitle.setVisibility(View.GONE);
            recommendList.setVisibility(View.GONE);
            hideEvaluation();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == 1000 && resultCode == 1012 && !finishIfEmpty()) {
            onLoginRefreshed();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        BookChapterUtils utils = chapterUtils;
        if (utils != null) {
            charOffset = utils.getOffset();
        }
        ChapterTextPaint.resetInstance();
        initPageView();
        onRecommendHide();
        if (!isErrorShown()) {
            RequestResult content = chapterResult;
            if (content != null) {
                if (isLocalChapter || content.isSuccess()) {
                    loadState = 1;
                    BookChapterUtils.load(chapterResult, simplifiedChinese, isLocalChapter, chapterLoadListener);
                }
            } else {
                RequestResult preview = previewResult;
                if (preview != null && preview.isSuccess()) {
                    loadState = 1;
                    restoreOffset = true;
                    showBookContent(previewResult.data);
                }
            }
        }
        // The pay panel layout mode is applied after the next layout pass, once the new
        // orientation's sizes exist, and the listener then removes itself.
        rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Logger.debug(TAG, "onGlobalLayout");
                payPanel.applyLayoutMode(getRequestedOrientation());
                rootLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.book_read_activity);
        PageObserver observer = new PageObserver(this, "7");
        getLifecycle().addObserver(observer);
        initViews();
        applyOrientation();
        initAnimations();
        initAdView(rewardAdContainer);
        initData(bundle);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (detailId > 0 && episodeId > 0) {
            uploadReadTime();
            unregisterReceiverSafe(batteryReceiver);
            handler.removeCallbacksAndMessages(null);
            cancelPurchase(detailId);
            EpisodeCache.releaseProtected(detailId);
        }
        destroyNativeAd();
    }

    /**
     * On a successful like, the cached episode is marked liked and its count incremented locally.
     * Failures show the server message, or a default text when there is none.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLikeEvent(SimpleResult event) {
        if (event != null) {
            if (RequestCodes.EPISODE_LIKE == event.serviceCode) {
                if ("success".equals(event.status)) {
                    ToastUtils.showShort(getString(R.string.book_read_liked));
                    ComicDetailEpisodesResult.Episode episode = getEpisode(episodeId);
                    if (episode != null) {
                        episode.likeStatus = true;
                        updateLikeState(true, ++episode.likeCount);
                    }
                } else if (!TextUtils.isEmpty(event.message)) {
                    ToastUtils.showShort(event.message);
                } else {
                    ToastUtils.showShort(getString(R.string.book_read_like_failed));
                }
            }
        } else {
            ToastUtils.showShort(getString(R.string.book_read_like_failed));
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (detailId > 0) {
            int id = episodeId;
            if (id > 0) {
                saveHistory(id);
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRequestError(ServiceError error) {
        if (RequestCodes.EPISODE_LIKE == error.code) {
            ToastUtils.showShort(getString(R.string.book_read_like_failed));
        } else {
            super.onRequestError(error);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        if (detailId > 0 && episodeId > 0) {
            refreshRewardAd(false);
            checkExitDialog();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putInt("detail_id", detailId);
        bundle.putInt("episode_index", episodeIndex);
        BookChapterUtils utils = chapterUtils;
        if (utils != null) {
            bundle.putString("content", utils.text.toString());
            int offset = chapterUtils.getOffset();
            if (offset > 0) {
                bundle.putInt("extra_char_offset", offset);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (autoReadController.isRunning()) {
            autoReadController.stop();
            if (!isMenuShown()) {
                showTopBottomMenu(true);
            }
        }
    }

    @Override
    protected void onAdLoaded(int platform, int errorCode) {
        super.onAdLoaded(platform, errorCode);
        initAdView(rewardAdContainer);
        disableRewardAd();
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("player_fiction.0.0");
    }

    @Override
    protected void onAdShown() {
        super.onAdShown();
        refreshRewardAd(false);
    }

    @Override
    protected void onAdDismissed() {
        super.onAdDismissed();
        loadEpisodeAndBuy(episodeId, episodeIndex, null);
    }

    @Override
    public void onFlipStart() {}

    @Override
    protected void onHandlerMessage(Message message) {
        super.onHandlerMessage(message);
        if (200 == message.what) {
            showDefaultError();
        }
    }

    @Override
    protected void applySystemBarStyle(boolean followSystem, int level) {
        super.applySystemBarStyle(followSystem, level);
        followSystemButton.setSelected(followSystem);
        brightnessSeekBar.setProgress(level);
    }

    @Override
    public void onTouchSettled() {}

    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", detailId);
        String fromSpm = getIntent().getStringExtra("from_spmid");
        if (!TextUtils.isEmpty(fromSpm)) {
            bundle.putString("from_spmid", fromSpm);
            if (fromSpm != null && fromSpm.equals("main.activity.0.0")) {
                bundle.putString("from_web_activity_id", getIntent().getStringExtra("from_web_activity_id"));
            }
        }
        return bundle;
    }

    @Override
    public boolean enable() {
        return true;
    }

    /**
     * Implemented by progressListener; the page view calls it when the reading position changes.
     */
    public interface UpdateProgressListener {
        void onProgressUpdate();
    }

    /**
     * Implemented by changeChapterListener. toNext picks the direction, and restoreOffset chooses
     * offset-based loading over a plain reload.
     */
    public interface ChangeChapterListener {
        void onChangeChapter(boolean toNext, boolean restoreOffset);
    }
}
