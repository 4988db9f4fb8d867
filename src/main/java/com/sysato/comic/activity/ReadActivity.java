package com.sysato.comic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.BaseBundle;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dormenix.DormeNixSync;
import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import app.dormenix.FavoriteManager;
import app.dormenix.HistoryDb;

import com.blankj.utilcode.util.ToastUtils;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.sysato.comic.comic.R;
import com.sysato.comic.download.models.DownloadEpisodeInfo;
import com.sysato.comic.layouts.layoutManager.ReadLinearLayoutManager;
import com.sysato.comic.layouts.read.ReadRecyclerView;
import com.sysato.comic.layouts.read.ReadView;
import com.sysato.comic.menu.MenuSheetDialog;
import com.sysato.comic.menu.Menu2;
import com.sysato.comic.menu.MenuListener;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.ad.AdListener;
import com.bravovio.ad.AdLog;
import com.bravovio.ad.AdManager;
import com.bravovio.ad.NativeAdLoader;
import com.bravovio.thirdparty.ShareBundle;
import com.bravovio.web.RequestResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import app.comic.detail.AdItem;
import app.comic.detail.AdItemAdapter;
import app.comic.detail.BottomSpaceAdapter;
import app.comic.detail.BottomSpaceData;
import app.comic.detail.EpisodeBinder;
import app.comic.detail.EpisodeItem;
import app.comic.detail.EvaluationAdapter;
import app.comic.detail.EvaluationData2;
import app.comic.detail.SortableItem;
import app.comic.detail.LoadingAdapter;
import app.comic.detail.LoadingItem;
import app.comic.detail.PictureBinder;
import app.comic.detail.PictureItem;
import app.comic.detail.ReadUpdateTipAdapter;
import app.comic.detail.ReadUpdateTipData;
import app.comic.detail.SectionAdapter;
import app.comic.detail.SectionData;
import app.comic.detail.TagGroupBinder;
import app.comic.detail.TagGroupItem;
import app.comic.detail.TitleBinder;
import app.comic.detail.TitleItem;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.Unit;

import app.comic.util2.ActivityStack;
import app.comic.util2.AnalyticsEvents;
import app.comic.util2.AutoReadManager;
import app.comic.util2.BatteryMonitor;
import app.comic.util2.DoubleClickGuard;
import app.comic.util2.EpisodeListUtils;
import app.comic.util2.GoodCommentUtils;
import app.comic.util2.Logger;
import app.comic.util2.MessageSender;
import app.comic.util2.NumberFormatter;
import app.comic.util2.ReaderPrefs;
import app.comic.util2.SpmReporter;
import app.comic.util2.UserStateUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import app.home.model.ComicPicturesResult;
import app.home.model.EpisodeCommentResult;
import app.home.model.PopupResult;
import app.download3.DownloadPictureLoader;
import app.download3.DownloadStore;
import app.home.model.RecommendListResult;
import app.home.model.SimpleResult;
import app.home.model.TagListResult;

import app.dialog4.BlockReportDialog;
import app.dialog4.ContinueSkipView;
import app.dialog4.InputDialogFragment;
import app.dialog4.ViewDialogFragment;

import app.account2.UserSession;
import app.api2.CommentApi;
import app.billing.ReadBaseActivity;
import app.auth.AppConfig;
import api.RequestCodes;
import app.context.AppContext;
import episodes.EpisodeListCallback;
import app.font.FontModePrefs;
import comic.callbacks.StatusListener;
import com.sysato.comic.page.lifecycle.PageObserver;
import com.drakeet.multitype.MultiTypeAdapter;
import app.navigate.ContentTypeNames;
import app.episode.pay.EpisodePayPanel;
import app.episode.pay.PayClickEvent;
import purchase.BuyEpisodeInfoResult;
import app.prefs.AppPrefs;
import app.comic.PurchaseFlow;
import comic.detail.callbacks.EpisodeListener;
import analytics.BuyEpisodeFailedEvent;
import analytics.BuyEpisodeSuccessEvent;
import analytics.ShowContentResultEvent;
import app.report.EpisodeSwitchReporter;
import app.share.ShareApi;
import app.navigation.CommentRouter;
import com.blankj.utilcode.util.ScreenUtils;
import app.share.ShareRouter;
import extras.PageSource;
import payinfo.PayInfoLoader;
import adapter.EpisodeListAdapter;
import app.analytics.ShareTrackerHub;
import app.user.UserPrefs;

public class ReadActivity extends ReadBaseActivity implements PageSource {

    private static final String TAG = Logger.getTag(ReadActivity.class);

    private static final String AD_TAG = AdLog.tagFor(ReadActivity.class);

    /**
     * Computed once from the screen height in createLayoutManager, with zero meaning not yet
     * computed. Because the field is static and is only written while it is zero, the first value
     * found is kept for later instances and rotations.
     */
    private static int extraLayoutSpace = 0;

    /**
     * The single adapter for the reading list. setupRecycler replaces it, and setupRecycler runs
     * again from onConfigurationChanged.
     */
    private MultiTypeAdapter adapter;

    /**
     * Comic id. readIntentArgs sets it to -1 when the extras cannot be parsed, and the lifecycle
     * methods skip their reader work unless it and episodeIndex are both above zero.
     */
    private int cartoonId;

    /**
     * Position of the episode being read. readIntentArgs requires it to be above zero, and next,
     * previous and jump keep it between 1 and comicInfo.episodesCount.
     */
    private int episodeIndex;

    /**
     * Server id of the current episode, resolved from episodeIndex by initCurrentEpisodeId and set
     * to -1 when that lookup fails. Picture, font and preview replies compare their own episode id
     * with this field and are dropped on a mismatch.
     */
    private int episodeId;

    /**
     * Pages of the current episode, taken from the network, a preview or the download store.
     * showPictures may replace it with a copy that includes the extra page. It is null after
     * resetCartoonContent or a failed load.
     */
    private ComicPicturesResult cartoonPictures;

    private ReadView readView;

    private ReadLinearLayoutManager layoutManager;

    /**
     * Page index to restore, where -1 means unset. resetCartoonContent sets it to 0, and
     * startShowComicContent overwrites it only with a page of 0 or more.
     */
    private int lastPage = -1;

    /**
     * Set once the picture request for the current episode has answered. showPictures waits for
     * this and pageReady unless downloaded pages are being shown.
     */
    private boolean picturesLoaded;

    /**
     * Set when the extra-page request answers or when a preview loads. Together with
     * picturesLoaded it decides which reply triggers the display.
     */
    private boolean pageReady;

    /**
     * Extra page returned by loadCustomPictures and spliced into the pages by showPictures.
     * resetPictureState clears it on each load.
     */
    private PopupResult.PopupData extraPageInfo;

    private View progressView;

    private View retryView;

    private View noEpisodeView;

    /**
     * True while pages come from local files. It lets showPictures skip the network flags, and
     * bindPictures marks the rows to use the file scheme.
     */
    private boolean showingDownloaded;

    /**
     * Time of the last accepted next or previous click, used by isClickAllowed for its one-second
     * window.
     */
    private long lastClickTime;

    private ReadRecyclerView recyclerView;

    private NativeAdLoader adHandler;

    /**
     * Keeps onAdReceived from binding the loader into the list more than once per loader;
     * releaseAdHandler resets it.
     */
    private boolean adLoaded;

    /**
     * Row to return to after a configuration change, where -1 means fall back to lastPage. The
     * orientation listener captures it before it requests a new orientation.
     */
    private int scrollTarget = -1;

    /**
     * Passed by reference to PictureBinder. bindPictures evicts these URIs from Fresco's memory
     * cache and empties the list before new pages are bound.
     */
    private List imageUris = new ArrayList<>();

    /**
     * Rows of SortableItem for the adapter, rebuilt on each episode load. Non-picture rows go
     * through addItemIfAbsent so that a sort key is not added twice, and the list is sorted before
     * display.
     */
    private List listItems = new ArrayList<>();

    /**
     * Start of the reading span not yet counted. 0 means tracking has not begun, and
     * accumulateReadTime moves it to now after each count.
     */
    private long readStartTime;

    /**
     * Milliseconds read since the last upload. uploadReadTime sends it as whole seconds and then
     * sets it back to 0.
     */
    private long readTotalTime;

    /**
     * Counts episode loads. handleBack passes it to checkFavoriteDialog and sets it back to 0 when
     * that call returns true.
     */
    private int idleCounter = 0;

    /**
     * Built by fillBackupHosts: index 0 is the host of the first picture, followed by the hosts
     * sent with the result. switchBackupHost reads index 0 only.
     */
    private String[] backupHosts;

    /**
     * True between onPause and onResume. It suppresses the font fallback toast in showRealContent.
     */
    private boolean paused;

    /**
     * Keeps refreshAdapterData from rebinding picture rows more than once per load. It is cleared
     * by resetAllContent and resetCartoonContent.
     */
    private boolean pictureShown;

    /**
     * Registered for both the download and battery actions in registerReceivers, but it only acts
     * on battery changes. It scales the width of the battery fill icon to the charge level, using
     * the menu icon's intrinsic size as the full size.
     */
    private BroadcastReceiver batteryReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (!TextUtils.isEmpty(action) &&
                        "android.intent.action.BATTERY_CHANGED".equals(action)) {
                    // The level extra is divided by 100. For example, level 40 gives 0.4, so a
                    // 60-pixel-wide icon gets a 24-pixel fill. A missing extra gives 0 and an
                    // empty fill.
                    float levelFraction = intent.getIntExtra("level", 0) / 100.0F;
                    int iconWidth = (ReadActivity.this.readView.menuIcon.getDrawable()).getIntrinsicWidth();
                    int iconHeight = (ReadActivity.this.readView.menuIcon.getDrawable()).getIntrinsicHeight();
                    // The cast requires the fill icon's parent to be a FrameLayout, otherwise it
                    // throws ClassCastException.
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams)ReadActivity.this.readView.infoIcon.getLayoutParams();
                    layoutParams.width = (int)(iconWidth * levelFraction);
                    layoutParams.height = iconHeight;
                    ReadActivity.this.readView.infoIcon.requestLayout();
                }
            }
        }
    };

    private int commentCount = 0;

    /**
     * Latest comments from loadComments. It is cleared before each reload, and the same list
     * object is handed to each SectionData row.
     */
    private ArrayList commentList;

    /**
     * Top menu share button. It reports the click, builds share extras with the spm data nested
     * under spm_extras, and opens the menu sheet that holds the share channels and feedback.
     */
    private View.OnClickListener menuMoreListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
            bundle.putInt("episode_id", ReadActivity.this.episodeId);
            SpmReporter.reportClick("player_comic.menu_share.0", bundle);
            Bundle shareExtras = ShareTrackerHub.buildShareBundle("comic", "top", ReadActivity.this.comicInfo.type, ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId);
            shareExtras.putBundle("spm_extras", ShareTrackerHub.buildSpmBundle("player_comic", ReadActivity.this.cartoonId, -1, SpmReporter.buildMainSpm("player_comic.menu_share.0")));
            MenuSheetDialog.show(ReadActivity.this.getSupportFragmentManager(), "read_menu_dialog_tag", ReadActivity.this.buildMoreMenu(shareExtras));
            if (ReadActivity.this.comicInfo != null)
                ShareTrackerHub.notifyTrigger(ReadActivity.this, ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
        }
    };

    private View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReadActivity.this.closeWithAnimation();
        }
    };

    /**
     * Logged-in users get the input dialog, and the controls and auto-read button are hidden so
     * they do not sit over it. Other users are asked to log in.
     */
    private View.OnClickListener commentEditListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserSession.hasAccessToken()) {
                ReadActivity.this.showDialog("edit_dialog_tag");
                ReadActivity.this.readView.hideControls(false);
                ReadActivity.this.readView.fadeOutAutoReadButton();
            } else {
                ReadActivity.this.showLoginPrompt();
            }
        }
    };

    /**
     * Sends the text held in the reader's inline box. postComment does its own network, login and
     * empty checks, so the login check here only decides whether the text is read at all.
     */
    private View.OnClickListener sendCommentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (UserSession.hasAccessToken()) {
                if (ReadActivity.this.readView != null) {
                    String comment = ReadActivity.this.readView.getEditTextContent();
                    ReadActivity.this.postComment(comment);
                }
            } else {
                ReadActivity.this.showLoginPrompt();
            }
        }
    };

    /**
     * Bottom bar next button. advanceEpisode applies the click debounce, so the tracking call
     * after it still runs when the switch itself is rejected.
     */
    private View.OnClickListener nextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
            bundle.putInt("episode_id", ReadActivity.this.episodeId);
            SpmReporter.reportClick("player_comic.bottom_next_episode.0", bundle);
            ReadActivity.this.advanceEpisode();
            ShareTrackerHub.trackReadNextEpisode(ReadActivity.this, ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
        }
    };

    /**
     * Opens the table of contents and, when the detail is known, fills its header, puts the list
     * in state 1 and requests the initial page with flag 0. Loader flags and adapter states go in
     * pairs here: flag 0 with states 1 and 2, flag 1 with 5 and 6, and flag 2 with 3 and 4.
     */
    private View.OnClickListener catalogueListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
            bundle.putInt("episode_id", ReadActivity.this.episodeId);
            SpmReporter.reportClick("player_comic.menu_catalog.0", bundle);
            ReadActivity.this.readView.showToc();
            if (ReadActivity.this.comicInfo != null) {
                ReadActivity.this.readView.setTocTitle(ReadActivity.this.comicInfo.title);
                ReadActivity.this.readView.setTocCount(ReadActivity.this.comicInfo.status, ReadActivity.this.comicInfo.episodesCount);
                EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
                if (episodeListAdapter != null)
                    episodeListAdapter.setState(1);
                ReadActivity.this.startCatalogLoad(0);
            }
        }
    };

    /**
     * Loads more of the table of contents when a scroll reaches an edge. The first row, with the
     * header shown, asks for earlier episodes (flag 1), and the last row, with the footer shown,
     * asks for later ones (flag 2). It does nothing while EpisodeListUtils reports a load in
     * progress or while the adapter's isLoading is false.
     */
    private RecyclerView.OnScrollListener tocScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            if (EpisodeListUtils.isLoading())
                return;
            RecyclerView.LayoutManager tocLayoutManager = recyclerView.getLayoutManager();
            EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
            if (episodeListAdapter != null && tocLayoutManager instanceof LinearLayoutManager && episodeListAdapter.isLoading()) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager)tocLayoutManager;
                int firstPosition = linearLayoutManager.findFirstVisibleItemPosition();
                int lastPosition = linearLayoutManager.findLastVisibleItemPosition();
                if (firstPosition == 0 && episodeListAdapter.isHeaderVisible()) {
                    ReadActivity.this.startCatalogLoad(1);
                } else if (lastPosition == episodeListAdapter.getItemCount() - 1 && episodeListAdapter.isFooterVisible()) {
                    ReadActivity.this.startCatalogLoad(2);
                }
            }
        }
    };

    /**
     * Row tags hold the adapter position as an Integer. The panel closes first, so choosing the
     * episode already open just closes it.
     */
    private View.OnClickListener tocItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ReadActivity.this.readView.hideToc();
            Object object = v.getTag();
            if (object != null) {
                int position = ((Integer)object).intValue();
                EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
                if (episodeListAdapter != null) {
                    ComicDetailEpisodesResult.Episode episode = episodeListAdapter.getEpisode(position);
                    if (episode != null && episode.index != ReadActivity.this.episodeIndex) {
                        // Marks the chosen episode as current before the load starts, so the
                        // highlight is right when the panel opens next.
                        episodeListAdapter.setCurrentEpisode(episodeListAdapter.getPositionOfEpisode(episode.index));
                        ReadActivity.this.jumpToEpisode(episode.index);
                    }
                }
            }
        }
    };

    /**
     * Header tap: shows the adapter state that goes with an initial load and reloads the page
     * around the current episode.
     */
    private View.OnClickListener tocCurrentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
            if (episodeListAdapter != null) {
                episodeListAdapter.setState(1);
                ReadActivity.this.nudgeToc();
            }
            ReadActivity.this.startCatalogLoad(0);
        }
    };

    /**
     * Footer tap: shows the adapter state paired with flag 2, then requests later episodes.
     */
    private View.OnClickListener tocNextListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
            if (episodeListAdapter != null) {
                episodeListAdapter.setState(3);
                ReadActivity.this.nudgeToc();
            }
            ReadActivity.this.startCatalogLoad(2);
        }
    };

    /**
     * Top tap: shows the adapter state paired with flag 1, then requests earlier episodes.
     */
    private View.OnClickListener tocPreviousListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
            if (episodeListAdapter != null) {
                episodeListAdapter.setState(5);
                ReadActivity.this.nudgeToc();
            }
            ReadActivity.this.startCatalogLoad(1);
        }
    };

    /**
     * Opens the comment page for the current episode, or asks for login first.
     */
    private View.OnClickListener commentListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
            bundle.putInt("episode_id", ReadActivity.this.episodeId);
            SpmReporter.reportClick("player_comic.menu_comment.0", bundle);
            if (!UserSession.hasAccessToken())
                ReadActivity.this.showLoginPrompt();
            else
                ReadActivity.this.openEpisodePage();
        }
    };

    /**
     * refreshLike only sends a request when the episode is cached and not yet liked. The local
     * count and toolbar change later, in onEventMainThread, when a successful EPISODE_LIKE result
     * comes in.
     */
    private View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
            bundle.putInt("episode_id", ReadActivity.this.episodeId);
            SpmReporter.reportClick("player_comic.menu_like.0", bundle);
            ReadActivity.this.refreshLike();
            if (ReadActivity.this.comicInfo != null)
                ShareTrackerHub.trackReadBottomLike(ReadActivity.this, ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
        }
    };

    /**
     * Stores the first visible row as scrollTarget before the orientation is requested, so
     * onConfigurationChanged can scroll back to it. Choosing the orientation already stored does
     * not request it again, but still updates scrollTarget.
     */
    private ReadView.OrientationChangeListener orientationListener = new ReadView.OrientationChangeListener() {
        @Override
        public void onOrientationSelected(int ori) {
            ReadActivity.this.scrollTarget = -1;
            if (ReadActivity.this.layoutManager != null) {
                int firstPosition = ReadActivity.this.layoutManager.findFirstVisibleItemPosition();
                if (firstPosition != -1)
                    ReadActivity.this.scrollTarget = firstPosition;
            }
            if (ReaderPrefs.getScreenOrientation(ReadActivity.this) != ori)
                ReadActivity.this.setOrientationMode(ori);
        }
    };

    /**
     * Reloads the current episode in the newly chosen font. When rows are laid out, the first
     * visible row becomes the page to restore; otherwise the previous lastPage is used. The pay
     * panel is hidden before the reload.
     */
    private ReadView.TypefaceChangeListener typefaceListener = new ReadView.TypefaceChangeListener() {
        @Override
        public void onFontModeSelected(int selectedContentPosition) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
            bundle.putInt("episode_id", ReadActivity.this.episodeId);
            bundle.putString("language", FontModePrefs.getComicFontMode());
            SpmReporter.reportClick("player_comic.change_content_language.0", bundle);
            if (ReadActivity.this.layoutManager.getChildCount() > 0)
                ReadActivity.this.lastPage = ReadActivity.this.layoutManager.findFirstVisibleItemPosition();
            ReadActivity.this.readView.payPanel.hidePanel(false, null);
            ReadActivity.this.startShowComicContent(ReadActivity.this.episodeIndex, ReadActivity.this.lastPage);
        }
    };

    /**
     * Copies the dialog text back into the inline box whether or not it was sent, so a dismissed
     * dialog keeps the draft. It posts the comment only when send is true.
     */
    private StatusListener editDialogListener = new StatusListener() {
        @Override
        public void onResult(String tag, boolean send, String content) {
            if (ReadActivity.this.readView != null) {
                ReadActivity.this.readView.setEditTextContent(content);
                ReadActivity.this.readView.hideControls(false);
                ReadActivity.this.readView.fadeOutAutoReadButton();
            }
            if (send)
                ReadActivity.this.postComment(content);
        }
    };

    /**
     * The request code is checked first so that other replies reaching this callback are ignored.
     * On success the draft is cleared. Otherwise the server message is shown when there is one,
     * and a generic failure text when there is not; a null result has its own message.
     */
    private ResponseCallback commentPostListener = new ResponseCallback() {
        @Override
        public void onResponse(WebResponse response) {
            if (RequestCodes.POST_COMMENT != response.requestCode)
                return;
            if (response.result != null) {
                RequestResult requestResult = (RequestResult)response.result;
                if ("success".equals(requestResult.status)) {
                    if (ReadActivity.this.readView != null)
                        ReadActivity.this.readView.setEditTextContent(null);
                    ToastUtils.showShort(ReadActivity.this.getString(com.bravovio.comic.base.res.R.string.H));
                } else if (!TextUtils.isEmpty(requestResult.message)) {
                    ToastUtils.showShort(requestResult.message);
                } else {
                    ToastUtils.showShort(ReadActivity.this.getString(com.bravovio.comic.base.res.R.string.read_comment_failed));
                }
            } else {
                ToastUtils.showShort(ReadActivity.this.getString(com.bravovio.comic.base.res.R.string.z0));
            }
        }
    };

    /**
     * Creates the table-of-contents adapter on first use, attaching its four click listeners and
     * the edge-loading scroll listener once. Later calls return the adapter already attached. Each
     * call updates the placeholder width from the current panel width. Returns null when the panel
     * has no list view.
     */
    private EpisodeListAdapter getTocAdapter() {
        EpisodeListAdapter episodeListAdapter = null;
        RecyclerView recyclerView = this.readView.getTocRecyclerView();
        if (recyclerView != null) {
            episodeListAdapter = (EpisodeListAdapter)recyclerView.getAdapter();
            if (episodeListAdapter == null) {
                episodeListAdapter = new EpisodeListAdapter(this);
                episodeListAdapter.setItemClickListener(this.tocItemClickListener);
                episodeListAdapter.setHeaderClickListener(this.tocCurrentListener);
                episodeListAdapter.setBottomClickListener(this.tocNextListener);
                episodeListAdapter.setTopClickListener(this.tocPreviousListener);
                recyclerView.setAdapter(episodeListAdapter);
                recyclerView.addOnScrollListener(this.tocScrollListener);
            }
            episodeListAdapter.setPlaceholderWidth(this.readView.getTocViewWidth());
        }
        return episodeListAdapter;
    }

    /**
     * Loads one page of episodes for the table of contents, starting from the episode that
     * EpisodeListUtils derives from the flag, the current index and the adapter. Flag 0 replaces
     * the list and centres the current episode, flag 1 prepends earlier episodes, and flag 2
     * appends later ones. Replies that arrive after the panel has closed are dropped. It reads
     * comicInfo, so it must not run before the detail is loaded.
     */
    private void startCatalogLoad(final int openFlag) {
        int fromEpisode = EpisodeListUtils.computeScrollTarget(openFlag, this.episodeIndex, getTocAdapter());
        EpisodeListUtils.loadEpisodes(openFlag, this.comicInfo.id, this.comicInfo.episodesCount, fromEpisode, new EpisodeListUtils.EpisodesLoadCallback() {
            @Override
            public void onError(int loadFlag) {
                if (!ReadActivity.this.readView.isTocVisible())
                    return;
                EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
                if (episodeListAdapter != null) {
                    // Each flag gets its own error state: 0 gives 2, 1 gives 6 and 2 gives 4. The
                    // nudge then lets the scroll listener react to the new state.
                    if (loadFlag != 0) {
                        if (loadFlag != 1) {
                            if (loadFlag == 2)
                                episodeListAdapter.setState(4);
                        } else {
                            episodeListAdapter.setState(6);
                        }
                    } else {
                        episodeListAdapter.setState(2);
                    }
                    ReadActivity.this.nudgeToc();
                }
            }

            @Override
            public void onSuccess(int loadFlag, int total, ArrayList<ComicDetailEpisodesResult.Episode> episodes) {
                if (!ReadActivity.this.readView.isTocVisible())
                    return;
                RecyclerView recyclerView = ReadActivity.this.readView.getTocRecyclerView();
                EpisodeListAdapter episodeListAdapter = ReadActivity.this.getTocAdapter();
                if (recyclerView == null || episodeListAdapter == null)
                    return;
                if (loadFlag != 0) {
                    if (loadFlag != 1) {
                        if (loadFlag == 2) {
                            episodeListAdapter.appendEpisodes(episodes, EpisodeListUtils.canLoadNext(episodes, ReadActivity.this.comicInfo.episodesCount));
                        }
                    } else {
                        episodeListAdapter.prependEpisodes(episodes, EpisodeListUtils.canLoadPrevious(episodes));
                        episodeListAdapter.setCurrentEpisode(episodeListAdapter.getPositionOfEpisode(ReadActivity.this.episodeIndex));
                        // Scrolls down by the height of the inserted rows so the rows already on
                        // screen stay put. 1 ^ (header visible ? 1 : 0) is 0 while the header
                        // remains and 1 once it is gone. For example, 20 new rows of 48 pixels
                        // with the header gone scroll 19 × 48 = 912 pixels.
                        int rowHeight = (int)ReadActivity.this.getResources().getDimension(com.sysato.comic.base.ui.R.dimen.I);
                        if (episodes != null)
                            recyclerView.scrollBy(0, rowHeight * (episodes.size() - (1 ^ (episodeListAdapter.isHeaderVisible() ? 1 : 0))));
                    }
                } else {
                    // An initial load also receives the total, which the adapter uses together
                    // with the two can-load flags for its header and footer.
                    episodeListAdapter.setEpisodes(episodes, EpisodeListUtils.canLoadNext(episodes, ReadActivity.this.comicInfo.episodesCount), EpisodeListUtils.canLoadPrevious(episodes), total);
                    int position = episodeListAdapter.getPositionOfEpisode(ReadActivity.this.episodeIndex);
                    episodeListAdapter.setCurrentEpisode(position);
                    // computeCenteredPosition turns the current row into a scroll position that
                    // places it near the middle of the view.
                    recyclerView.scrollToPosition(EpisodeListUtils.computeCenteredPosition(recyclerView, position));
                }
                ReadActivity.this.nudgeToc();
            }
        });
    }

    // Nudges the table of contents so that its scroll listener runs again
    private void nudgeToc() {
        RecyclerView recyclerView = this.readView.getTocRecyclerView();
        if (recyclerView != null) {
            recyclerView.scrollBy(0, 1);
        }
    }

    /**
     * Sends the like request only for a cached episode that is not yet liked, so a repeat tap
     * sends nothing.
     */
    private void refreshLike() {
        ComicDetailEpisodesResult.Episode episode = getEpisode(this.episodeId);
        if (episode != null && !episode.likeStatus)
            CommentApi.postEpisodeLike(this.episodeId, this.helper);
    }

    private void refreshNavigation() {
        updateNextViewState();
        updateEpisodeFlags();
    }

    /**
     * Checks the network, then login, then empty text, each with its own toast, before reporting
     * and posting. Text made only of spaces passes the empty check. The reply goes to
     * commentPostListener.
     */
    private void postComment(String content) {
        if (!AppConfig.networkAvailable) {
            ToastUtils.showShort(getString(com.sysato.comic.base.ui.R.string.h));
            return;
        }
        if (!UserSession.hasAccessToken()) {
            showLoginPrompt();
            return;
        }
        if (TextUtils.isEmpty(content)) {
            ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.read_comment_empty));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        bundle.putInt("episode_id", this.episodeId);
        SpmReporter.reportClick("player_comic.comment.0", bundle);
        CommentApi.postEpisodeComment(this.cartoonId, this.episodeId, content, this.commentPostListener);
        if (this.comicInfo != null)
            ShareTrackerHub.notifyComment(this, this.comicInfo.id, this.episodeId, ContentTypeNames.nameOf(this.comicInfo.type));
    }

    private void updateNextViewState() {
        if (isNotLastEpisode()) {
            this.readView.setNextViewAvailable(true);
        } else {
            this.readView.setNextViewAvailable(false);
        }
    }

    /**
     * When an interstitial is ready, the pay panel's ad option is selected unless the panel is
     * already selected, and force overrides that. An impression is tracked only when the selection
     * row is visible. With no ad ready the ad option is deselected.
     */
    private void updateAdLayout(boolean force) {
        if (isInterstitialReady()) {
            if (!this.readView.payPanel.isSelected() || force) {
                this.readView.setAdLayoutSelect(true);
                if (this.readView.payPanel.isSelectRowVisible())
                    ShareTrackerHub.notifyImpression(this, "ad_enable", getAdVendor());
            }
        } else {
            this.readView.setAdLayoutSelect(false);
        }
    }

    private void hideAdLayout() {
        if (this.readView != null) {
            this.readView.setAdLayoutSelect(false);
        }
    }

    /**
     * Creates the layout manager and a new adapter with one binder for each row type. initReader
     * calls it once, and onConfigurationChanged calls it again, replacing both the adapter and the
     * layout manager.
     */
    private void setupRecycler() {
        this.layoutManager = createLayoutManager();
        configureRecycler(this.recyclerView);
        this.recyclerView.setLayoutManager(this.layoutManager);
        this.adapter = new MultiTypeAdapter();
        // PictureBinder reports positions whose images have loaded; onAutoReadImageLoaded uses
        // them to resume a paused auto-read.
        this.adapter.register(PictureItem.class, new PictureBinder(this.imageUris, this.backupHosts, integer -> onAutoReadImageLoaded((Integer) integer)));
        this.adapter.register(LoadingItem.class, new LoadingAdapter());
        this.adapter.register(AdItem.class, new AdItemAdapter());
        TitleBinder titleBinder = new TitleBinder();
        // The error title's retry button reloads the same episode at lastPage.
        titleBinder.setRetryClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.startShowComicContent(ReadActivity.this.episodeIndex, ReadActivity.this.lastPage);
            }
        });
        // Touching the title dismisses the reader controls. Returning false lets the touch go on
        // to the view itself.
        titleBinder.setTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                ReadActivity.this.readView.dismissControls();
                return false;
            }
        });
        this.adapter.register(TitleItem.class, titleBinder);
        EpisodeBinder episodeBinder = new EpisodeBinder();
        episodeBinder.setLikeClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
                bundle.putInt("episode_id", ReadActivity.this.episodeId);
                SpmReporter.reportClick("player_comic.like.0", bundle);
                ReadActivity.this.refreshLike();
                if (ReadActivity.this.comicInfo != null)
                    ShareTrackerHub.trackReadLike(ReadActivity.this.getApplicationContext(), ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
            }
        });
        episodeBinder.setRewardClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
                bundle.putInt("episode_id", ReadActivity.this.episodeId);
                SpmReporter.reportClick("player_comic.reward.0", bundle);
                ReadActivity.this.handleReward();
                if (ReadActivity.this.comicInfo != null)
                    ShareTrackerHub.trackReadBottomReward(ReadActivity.this.getApplicationContext(), ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
            }
        });
        episodeBinder.setShareClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
                bundle.putInt("episode_id", ReadActivity.this.episodeId);
                SpmReporter.reportClick("player_comic.share.0", bundle);
                Bundle shareExtras = ShareTrackerHub.buildShareBundle("comic", "bottom", ReadActivity.this.comicInfo.type, ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId);
                shareExtras.putBundle("spm_extras", ShareTrackerHub.buildSpmBundle("player_comic", ReadActivity.this.cartoonId, -1, SpmReporter.buildMainSpm("player_comic.share.0")));
                MenuSheetDialog.show(ReadActivity.this.getSupportFragmentManager(), "menu_footer_share_data", ReadActivity.this.buildShareMenu(shareExtras));
                if (ReadActivity.this.comicInfo != null)
                    ShareTrackerHub.notifyCancel(ReadActivity.this.getApplicationContext(), ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
            }
        });
        episodeBinder.setPreviousClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
                bundle.putInt("episode_id", ReadActivity.this.episodeId);
                SpmReporter.reportClick("player_comic.previous_episode.0", bundle);
                ReadActivity.this.goToPreviousEpisode();
                ShareTrackerHub.trackReadPreviousEpisode(ReadActivity.this.getApplicationContext(), ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
            }
        });
        episodeBinder.setNextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", ReadActivity.this.cartoonId);
                bundle.putInt("episode_id", ReadActivity.this.episodeId);
                SpmReporter.reportClick("player_comic.next_episode.0", bundle);
                ReadActivity.this.advanceEpisode();
                ShareTrackerHub.trackReadNextEpisode(ReadActivity.this.getApplicationContext(), ReadActivity.this.comicInfo.id, ReadActivity.this.episodeId, ContentTypeNames.nameOf(ReadActivity.this.comicInfo.type));
            }
        });
        // The episode footer carries like, reward, share, previous and next; next and previous go
        // through the same debounced methods as the toolbar.
        this.adapter.register(EpisodeItem.class, episodeBinder);
        final SectionAdapter sectionAdapter = new SectionAdapter();
        sectionAdapter.setHeaderClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.onCommentAvatarClick(v);
            }
        });
        sectionAdapter.setMoreClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onCommentMoreClick(v);
            }
        });
        // Likes a comment once. The tag carries the comment, and the local count, selection and
        // colour are updated before the vote request is sent, so the row changes without waiting
        // for the reply. A second tap shows a toast instead.
        sectionAdapter.setActionClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.hasAccessToken()) {
                    ReadActivity.this.showLoginPrompt();
                } else {
                    EpisodeCommentResult.EpisodeComment episodeComment = (EpisodeCommentResult.EpisodeComment)v.getTag();
                    if (episodeComment != null)
                        if (!episodeComment.isLiked()){
                            episodeComment.markLiked();
                            episodeComment.likeCount++;
                            v.setSelected(true);
                            ((TextView)v).setTextColor(ReadActivity.this.getResources().getColor(com.sysato.comic.base.ui.R.color.g));

                            ((TextView)v).setText(NumberFormatter.formatCount(ReadActivity.this.getApplicationContext(), episodeComment.likeCount));
                            CommentApi.postCommentVote(1, episodeComment.id, ReadActivity.this.helper, -1);
                        }else {
                            ToastUtils.showShort(ReadActivity.this.getString(com.bravovio.comic.base.res.R.string.like_already));
                        }
                }
            }
        });
        sectionAdapter.setItemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onCommentItemClick(v);
            }
        });
        sectionAdapter.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.openEpisodePage();
            }
        });
        this.adapter.register(SectionData.class, sectionAdapter);
        final TagGroupBinder tagGroupBinder = new TagGroupBinder();
        tagGroupBinder.setColorClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onGuessLikeClick(v);
            }
        });
        this.adapter.register(TagGroupItem.class, tagGroupBinder);
        this.adapter.register(ReadUpdateTipData.class, new ReadUpdateTipAdapter());
        // The first listener opens the evaluation list and requires login. The second opens the
        // form for sending an evaluation and has no login check here. Both read the comic detail
        // from the view tag.
        this.adapter.register(EvaluationData2.class, new EvaluationAdapter(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!UserSession.hasAccessToken()) {
                    ReadActivity.this.showLoginPrompt();
                } else {
                    ComicDetailResult.ComicDetail comicDetail = (ComicDetailResult.ComicDetail)v.getTag();
                    CommentRouter.openEvaluationList(ReadActivity.this, comicDetail.id);
                    Bundle bundle = new Bundle();
                    bundle.putInt("cartoon_id", comicDetail.id);
                    SpmReporter.reportClick("player_comic.evaluation.action", bundle);
                }
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ComicDetailResult.ComicDetail comicDetail = (ComicDetailResult.ComicDetail)v.getTag();
                CommentRouter.openSendEvaluation(ReadActivity.this, comicDetail.id);
                Bundle bundle = new Bundle();
                bundle.putInt("cartoon_id", comicDetail.id);
                SpmReporter.reportClick("player_comic.evaluation.item", bundle);
            }
        }));
        this.adapter.register(BottomSpaceData.class, new BottomSpaceAdapter());
        this.recyclerView.setAdapter(this.adapter);
    }

    public boolean isErrorShowing() {
        // An error counts as showing when the retry or no-episode view is
        // visible, or when the list holds only the error TitleItem.
        if (this.retryView.getVisibility() != View.VISIBLE && this.noEpisodeView.getVisibility() != View.VISIBLE)
            return (this.listItems.size() == 1 && this.listItems.get(0) instanceof TitleItem);
        return true;
    }

    /**
     * Lays out an extra twice the screen height beyond the visible area, so pages above and below
     * are bound early; a 2000-pixel screen gives 4000 pixels. Prefetch asks for three items.
     */
    private ReadLinearLayoutManager createLayoutManager() {
        ReadLinearLayoutManager manager = new ReadLinearLayoutManager(getApplicationContext()) {
            @Override
            protected int getExtraLayoutSpace(RecyclerView.State state) {
                if (ReadActivity.extraLayoutSpace == 0)
                    ReadActivity.extraLayoutSpace = ScreenUtils.getScreenHeight() * 2;
                return ReadActivity.extraLayoutSpace;
            }
        };
        manager.setItemPrefetchEnabled(true);
        manager.setInitialPrefetchItemCount(3);
        manager.setAdjacentPrefetchItemCount(3);
                return manager;
    }

    private void configureRecycler(RecyclerView recyclerView) {
        // Keeps ten off-screen rows bound, which saves rebinding large pages on short scrolls
        // back.
        recyclerView.setItemViewCacheSize(10);
        recyclerView.setDrawingCacheEnabled(true);
        recyclerView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
    }

    /**
     * Returns the height of the pages before lastPage, measured in screen widths. Each earlier
     * page counts as its height scaled to the screen width, and pages with an unknown size count
     * as 0. For example, with a screen width of 1080 and two 800×1600 pages before it, the sum is
     * 2 × 2160 = 4320, giving 4.0. Out-of-range indices are clamped, and an empty page array gives
     * 0.
     */
    private float computePageProgress(int lastPage) {
        int i = 0;
        if (this.cartoonPictures == null || this.cartoonPictures.data == null)
            return 0.0F;
        if (lastPage < 0) {
            lastPage = 0;
        } else if (lastPage >= this.cartoonPictures.data.length) {
            lastPage = this.cartoonPictures.data.length - 1;
        }
        int width = getResources().getDisplayMetrics().widthPixels;
        int sum = 0;
        while (i < lastPage) {
            ComicPicturesResult.PictureItem pictureItem = this.cartoonPictures.data[i];
            if (pictureItem.width > 0 && pictureItem.height > 0) {
                sum += pictureItem.height * width / pictureItem.width;
            }
            i++;
        }
        return (float) sum / width;
    }

    /**
     * Builds the load-failure text with the code in brackets after it. The codes passed by callers
     * show which path reached the display, for example 3 from a failed id lookup and 4 from a
     * failed font lookup.
     */
    private String buildEpisodeLabel(int labelCode) {
        return formatLabel(0, labelCode);
    }

    /**
     * A resource of 0 selects the default load-failure text; other resources are used as given,
     * with the same bracketed code.
     */
    private String formatLabel(int res, int labelCode) {
        if (res == 0)
            return getResources().getString(com.sysato.comic.base.ui.R.string.read_load_failed) + "(" + labelCode + ")";
        return getResources().getString(res) + "(" + labelCode + ")";
    }

    /**
     * Runs once page data is ready. On the network paths both flags must be set, while downloaded
     * pages skip that wait. With no pages it shows the failure title. Otherwise it may open the
     * sensitive-content dialog, splices in the extra page, refreshes the list, loads comments (and
     * recommendations on the last episode) and primes auto-read to wait for the page at lastPage.
     */
    private void showPictures(final int labelCode) {
        Logger.debug(TAG, "showPictures:  | mShowDownloadedPicture = " + this.showingDownloaded);
        // Whichever of the picture and extra-page replies arrives first stops here; the second one
        // carries on.
        if ((!this.picturesLoaded || !this.pageReady) && !this.showingDownloaded)
            return;
        if (this.cartoonPictures == null || this.cartoonPictures.data == null || (this.cartoonPictures.data).length == 0) {
            Logger.debug(TAG, "showPictures: error");
            refreshAdapterData(buildEpisodeLabel(labelCode));
            return;
        }
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findById(this.cartoonId, this.episodeId);
        // Adult episodes prompt only while the prompt setting is on. Auto-read is stopped first so
        // the list does not keep scrolling behind the dialog.
        if (episode != null && episode.isAdult18() && ReaderPrefs.isSensitivePromptEnabled(this)) {
            if (AutoReadManager.INSTANCE.isAutoReadActive())
                this.readView.stopAutoRead();
            showDialog("comic_sensitive_content");
        }
                // The extra page goes to a one-based position: 0 or less is stored back as 1 and
                // puts it first, and a position beyond the size appends it. For example, with 10
                // pages, position 3 puts it at index 2, and position 11 or more places it last.
                if (this.extraPageInfo != null) {
            List<ComicPicturesResult.PictureItem> pictureItemList = new ArrayList<>(this.cartoonPictures.data.length + 1);
            pictureItemList.addAll(Arrays.asList(this.cartoonPictures.data));
            ComicPicturesResult.PictureItem pictureItem = new ComicPicturesResult.PictureItem();
            pictureItem.progress = this.extraPageInfo.id;
            pictureItem.downloaded = true;
            pictureItem.imageUrl = this.extraPageInfo.imagePath;
            pictureItem.linkUrl = this.extraPageInfo.linkUrl;
            pictureItem.width = this.extraPageInfo.width;
            pictureItem.height = this.extraPageInfo.height;
            if (this.extraPageInfo.insertPosition > pictureItemList.size()) {
                pictureItemList.add(pictureItem);
            } else {
                if (this.extraPageInfo.insertPosition <= 0)
                    this.extraPageInfo.insertPosition = 1;
                pictureItemList.add(this.extraPageInfo.insertPosition - 1, pictureItem);
            }
            // The merged list goes into a new result, so the array from the request is not
            // changed. Only data is set on the new result.
            ComicPicturesResult picturesResult = new ComicPicturesResult();
            picturesResult.data = new ComicPicturesResult.PictureItem[pictureItemList.size()];
            picturesResult.data = pictureItemList.toArray(picturesResult.data);
            this.cartoonPictures = picturesResult;
        }
        refreshAdapterData(buildEpisodeLabel(labelCode));
        loadComments();
        // Recommendations are requested only when hasMoreEpisodes is false, which is also when
        // refreshAdapterData can include the evaluation row.
        if (!hasMoreEpisodes())
            loadRecommends();
        // With auto-read on, it is paused, and the page at lastPage is stored through
        // setAutoReadSpeed as the position to wait for; onAutoReadImageLoaded resumes when that
        // page's image loads. The start time is marked so the wait can be reported.
        AutoReadManager autoReadManager = AutoReadManager.INSTANCE;
        if (autoReadManager.isAutoReadActive()) {
            autoReadManager.setAutoReadPaused(true);
            autoReadManager.setAutoReadSpeed(this.lastPage);
            autoReadManager.markAutoReadStart();
        }
    }

    /**
     * Requests new comments for the episode with arguments "new" and 3, shows the total in the
     * toolbar, and copies the total and list into each SectionData row. A repeat call reported by
     * DoubleClickGuard returns before anything is cleared.
     */
    void loadComments() {
        Logger.debug(TAG, "getReadComments: ");
        if (DoubleClickGuard.isDoubleClick())
            return;
        if (this.commentList != null)
            this.commentList.clear();
        this.commentCount = 0;
        CommentApi.loadEpisodePages("new", this.episodeId, 3, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                if (response == null || !(response.result instanceof EpisodeCommentResult))
                    return;
                EpisodeCommentResult episodeCommentResult = (EpisodeCommentResult)response.result;
                Logger.debug(TAG, "getEpisodeCommentMessageByFresh onDataLoadFinished: " + episodeCommentResult.toString());
                ReadActivity.this.commentCount = episodeCommentResult.total;
                if (ReadActivity.this.readView != null)
                    ReadActivity.this.readView.setFunctionCommentCount(ReadActivity.this.commentCount);
                ReadActivity.this.commentList = (ArrayList)episodeCommentResult.data;
                // Rows are found by type, so the section updates in place wherever sorting has put
                // it.
                for (int i = 0; i < ReadActivity.this.listItems.size(); i++) {
                    SortableItem item = (SortableItem)ReadActivity.this.listItems.get(i);
                    if (item instanceof SectionData) {
                        SectionData sectionData = (SectionData)item;
                        sectionData.totalCount = ReadActivity.this.commentCount;
                        sectionData.items = ReadActivity.this.commentList;
                        ReadActivity.this.adapter.notifyItemChanged(i);
                    }
                }
                // The comment rows may have changed height, so auto-read is repositioned after the
                // next layout.
                ReadActivity.this.addGlobalLayoutListener();
            }
        });
    }

    private void onCommentItemClick(View v) {
        EpisodeCommentResult.EpisodeComment episodeComment = (EpisodeCommentResult.EpisodeComment)v.getTag();
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        bundle.putInt("episode_id", this.episodeId);
        SpmReporter.reportClick("player_comic.comment_item.0", bundle);
        CommentRouter.openEpisodeCommentDetail(this, episodeComment.id);
    }

    /**
     * Fills the TagGroupItem rows with recommendations for the comic. When the request fails or
     * returns no data, those rows are removed from the list and the adapter.
     */
    private void loadRecommends() {
        Logger.debug(TAG, "getRecommends: ");
        CommentApi.loadCartoonWatch(this.comicInfo.id, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                Logger.debug(TAG, "getCartoonRecommend onDataLoadFinished: result = " + response);
                if (response == null || !(response.result instanceof RecommendListResult)) {
                    for (int i = 0; i < ReadActivity.this.listItems.size(); i++) {
                        SortableItem item = (SortableItem)ReadActivity.this.listItems.get(i);
                        if (item instanceof TagGroupItem) {
                            ReadActivity.this.listItems.remove(item);
                            ReadActivity.this.adapter.notifyItemRemoved(i);
                        }
                    }
                    return;
                }
                RecommendListResult recommendListResult = (RecommendListResult)response.result;
                Logger.debug(TAG, "getCartoonRecommend onDataLoadFinished: " + recommendListResult.toString());
                if (recommendListResult.data != null) {
                    for (int i = 0; i < ReadActivity.this.listItems.size(); i++) {
                        SortableItem item = (SortableItem)ReadActivity.this.listItems.get(i);
                        if (item instanceof TagGroupItem) {
                            TagGroupItem tagGroupItem = (TagGroupItem)item;
                            tagGroupItem.info = ReadActivity.this.comicInfo;
                            // The group's count field receives the current episode id.
                            tagGroupItem.count = ReadActivity.this.episodeId;
                            tagGroupItem.tags = recommendListResult.data;
                            ReadActivity.this.adapter.notifyItemChanged(i);
                        }
                    }
                } else {
                    for (int index = 0; index < ReadActivity.this.listItems.size(); index++) {
                        SortableItem item = (SortableItem)ReadActivity.this.listItems.get(index);
                        if (item instanceof TagGroupItem) {
                            ReadActivity.this.listItems.remove(item);
                            ReadActivity.this.adapter.notifyItemRemoved(index);
                        }
                    }
                }
            }
        });
    }

    /**
     * The view tag holds the recommended item, and a second tag key holds its position. An item
     * with an action URL opens that URL. Otherwise a URL is built from its id and type, and the
     * report also carries the target's id and type.
     */
    private void onGuessLikeClick(View v) {
        RecommendListResult.RecommendItem recommendItem = (RecommendListResult.RecommendItem)v.getTag();
        int position = ((Integer)v.getTag(com.sysato.comic.base.ui.R.id.J)).intValue();
        if (!TextUtils.isEmpty(recommendItem.actionUrl)) {
            Bundle bundle = new Bundle();
            bundle.putInt("cartoon_id", this.cartoonId);
            bundle.putInt("episode_id", this.episodeId);
            bundle.putString("url", recommendItem.actionUrl);
            bundle.putInt("position", position);
            SpmReporter.reportClick("player_comic.guess_like.item", bundle);
            CommentRouter.openUrlWithSpmId(this, recommendItem.actionUrl, SpmReporter.buildMainSpm("player_comic.guess_like.item"));
            if (this.comicInfo != null)
                ShareTrackerHub.trackReadGuessLike(this, ContentTypeNames.nameOf(this.comicInfo.type), this.cartoonId, this.episodeId, ContentTypeNames.nameOf(-1), -1);
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        bundle.putInt("episode_id", this.episodeId);
        bundle.putInt("result_cartoon_id", recommendItem.id);
        bundle.putString("result_content_type", BatteryMonitor.getTypeName(recommendItem.type));
        bundle.putInt("position", position);
        SpmReporter.reportClick("player_comic.guess_like.item", bundle);
        CommentRouter.openUrlWithSpmId(this, buildUrlByType(recommendItem.id, recommendItem.type, true), SpmReporter.buildMainSpm("player_comic.guess_like.item"));
        if (this.comicInfo != null)
            ShareTrackerHub.trackReadGuessLike(this, ContentTypeNames.nameOf(this.comicInfo.type), this.cartoonId, this.episodeId, ContentTypeNames.nameOf(recommendItem.type), recommendItem.id);
    }

    /**
     * Keeps a detail that came back from saved state. Otherwise it tries the in-memory cache. A
     * false result means the detail has to be fetched or read from downloads.
     */
    private boolean loadComicDetail() {
        if (this.comicInfo != null)
            return true;
        ComicDetailResult comicDetailResult = ComicCache.getCached(this.cartoonId);
        if (comicDetailResult != null && comicDetailResult.data != null) {
            this.comicInfo = comicDetailResult.data;
            return true;
        }
        return false;
    }

    /**
     * Reads the detail saved with downloads. It also returns true when the store has nothing but
     * comicInfo was already set.
     */
    private boolean loadComicFromCache() {
        ComicDetailResult comicDetailResult = DownloadStore.getComicDetail(this.cartoonId);
        if (comicDetailResult != null && comicDetailResult.data != null)
            this.comicInfo = comicDetailResult.data;
        return (this.comicInfo != null);
    }

    /**
     * Replaces comicInfo.episodes with the downloaded list, lowers each stored index by one,
     * copies like, comment and fee data from the episode cache into each episode found there, and
     * merges the list back into that cache. Does nothing when no download record exists. It writes
     * to comicInfo, so the detail must already be loaded.
     */
    private void syncEpisodeCache() {
        ComicDetailResult comicDetailResult = DownloadStore.getComicDetail(this.cartoonId);
        if (comicDetailResult != null && comicDetailResult.data != null) {
            ComicDetailEpisodesResult.Episode[] episodes = comicDetailResult.data.episodes;
            this.comicInfo.episodes = episodes;
            if (episodes != null && episodes.length > 0) {
                for (ComicDetailEpisodesResult.Episode episode : episodes) {
                    episode.index--;
                    ComicDetailEpisodesResult.Episode cached = EpisodeCache.findById(this.comicInfo.id, episode.id);
                    if (cached != null) {
                        episode.likeCount = cached.likeCount;
                        episode.commentCount = cached.commentCount;
                        episode.likeStatus = cached.likeStatus;
                        episode.feeInfo = cached.feeInfo;
                    }
                }
                EpisodeCache.mergeEpisodes(this.comicInfo.id, this.comicInfo.episodes);
            }
        }
    }

    /**
     * Writes history with the first visible row clamped to the page count, so a footer row is
     * stored as the last page; for example, with 20 pages, row 22 is saved as 19. The progress
     * value comes from computePageProgress. It is skipped before the detail is loaded or before
     * any row is laid out. Logged-in users also start a sync.
     */
    private void saveCurrentPageProgress() {
        if (this.comicInfo == null || this.layoutManager.getChildCount() <= 0)
            return;
        ComicDetailEpisodesResult.Episode episode = getEpisode(this.episodeId);
        // The cached episode's own index is preferred over episodeIndex when the episode is
        // cached.
        int lastNaturalEpisode = (episode != null) ? episode.index : this.episodeIndex;
        int lastPosition = this.layoutManager.findFirstVisibleItemPosition();
        if (lastPosition >= this.readView.getPageCount())
            lastPosition = this.readView.getPageCount() - 1;
        HistoryDb.saveComicHistory(getApplication(), this.comicInfo, this.episodeId, lastNaturalEpisode, lastPosition, computePageProgress(lastPosition));
        HistoryDb.saveComicEpisode(getApplication(), this.comicInfo.id, this.episodeId);
        if (UserSession.hasAccessToken())
            DormeNixSync.startSync();
    }

    /**
     * Updates only the cached episode object. Callers refresh the toolbar and rows afterwards.
     */
    private void markEpisodeLiked() {
        ComicDetailEpisodesResult.Episode episode = getEpisode(this.episodeId);
        if (episode != null) {
            episode.likeStatus = true;
            episode.likeCount++;
        }
    }

    /**
     * Checks login through the stored user token, then opens the reward page for the comic.
     */
    private void handleReward() {
        String userToken = UserPrefs.getUserToken(this);
        if (!TextUtils.isEmpty(userToken)) {
            CommentRouter.openReward(this, this.cartoonId);
        } else {
            showLoginPrompt();
        }
    }

    /**
     * Replaces the list with a single error title and brings the controls back so the reader can
     * retry or leave. Auto-read is stopped because there is nothing left to scroll.
     */
    private void showErrorPage(String errorMessage) {
        this.readView.stopAutoRead();
        if (!this.readView.isControlsVisible()) {
            this.readView.showControls(false);
            this.readView.showAutoReadButton();
        }
        this.listItems.clear();
        this.listItems.add(new TitleItem(errorMessage));
        this.adapter.setItems(this.listItems);
        this.adapter.notifyDataSetChanged();
    }

    /**
     * Looks up one episode at index and stores its id, or -1 when none comes back or the lookup
     * fails. The listener, when given, is called in both cases with the id that was stored.
     */
    private void initCurrentEpisodeId(int index, final OnEpisodeIdLoadedListener onEpisodeIdLoadedListener) {
        Logger.debug(TAG, "initCurrentEpisodeId");
        EpisodeCache.loadRange(this.cartoonId, this.comicInfo.episodesCount, index, 1, new EpisodeListCallback() {
            @Override
            public void onEpisodesLoaded(int original, int returnOrderby, ArrayList episodes) {
                if (episodes.size() > 0) {
                    ReadActivity.this.episodeId = ((ComicDetailEpisodesResult.Episode)episodes.get(0)).id;
                    if (ReadActivity.this.readView != null)
                        ReadActivity.this.readView.setEpisodeId(ReadActivity.this.episodeId);
                } else {
                    ReadActivity.this.episodeId = -1;
                }
                if (onEpisodeIdLoadedListener != null)
                    onEpisodeIdLoadedListener.onLoaded(ReadActivity.this.episodeId);
                Logger.debug(TAG, "initCurrentEpisodeId onEpisodesLoaded mCurEpisodeId:" + ReadActivity.this.episodeId);
            }

            @Override
            public void onEpisodesError(int original, int returnOrderby) {
                ReadActivity.this.episodeId = -1;
                if (onEpisodeIdLoadedListener != null)
                    onEpisodeIdLoadedListener.onLoaded(ReadActivity.this.episodeId);
                Logger.debug(TAG, "initCurrentEpisodeId onEpisodesError");
            }
        });
    }

    /**
     * Reads the comic id and episode index from saved state, or from string extras on first
     * launch. A missing or non-numeric detail id sets both to -1, because Integer.parseInt throws
     * NumberFormatException on null. An index below 1 falls back to the history's last episode or
     * to 1. A link with host readEpisode adds one to the index. Returns whether both values are
     * positive.
     */
    private boolean readIntentArgs(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            this.episodeIndex = savedInstanceState.getInt("episode_index", -1);
            this.cartoonId = savedInstanceState.getInt("detail_id", -1);
            // The detail saved by onSaveInstanceState lets loadComicDetail skip the cache and
            // network.
            this.comicInfo = (ComicDetailResult.ComicDetail)savedInstanceState.getSerializable("detail_info_key");
        } else {
            Intent intent = getIntent();
            if (intent != null)
                try {
                    this.cartoonId = Integer.parseInt(intent.getStringExtra("detail_id"));
                    String episodeIndexExtra = intent.getStringExtra("episode_index");
                    if (TextUtils.isEmpty(episodeIndexExtra)) {
                        this.episodeIndex = -1;
                    } else {
                        this.episodeIndex = Integer.parseInt(episodeIndexExtra);
                    }
                } catch (NumberFormatException numberFormatException) {
                    this.cartoonId = -1;
                    this.episodeIndex = -1;
                }
        }
        this.readView.setCartoonId(this.cartoonId);
        // An index of 0 or -1 means no episode was named, so history decides where reading
        // resumes.
        if (this.cartoonId > 0 && this.episodeIndex < 1) {
            ComicDetailResult.ComicDetail comicDetail = HistoryDb.queryComicHistory(this, this.cartoonId);
            if (comicDetail != null) {
                this.episodeIndex = comicDetail.lastNaturalEpisode;
            } else {
                this.episodeIndex = 1;
            }
        }
        Uri uri = getIntent().getData();
        // For example, a readEpisode link resolved to index 4 opens index 5.
        if (uri != null && "readEpisode".equals(uri.getHost()))
            this.episodeIndex++;
        return (this.cartoonId > 0 && this.episodeIndex > 0);
    }

    /**
     * Looks up the views and attaches the listeners. It must run before readIntentArgs, which
     * writes to readView.
     */
    private void bindViews() {
        this.toolbar.setVisibility(View.GONE);
        this.contentContainer.setBackgroundColor(getResources().getColor(R.color.c));
        this.readView = findViewById(R.id.v);
        this.progressView = findViewById(R.id.A);
        this.retryView = findViewById(R.id.z);
        this.noEpisodeView = findViewById(R.id.K);
        this.retryView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onRetryClick(v);
            }
        });
        this.noEpisodeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onRefreshClick(v);
            }
        });
        this.progressView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onTopClick(v);
            }
        });
        this.recyclerView = this.readView.contentRecyclerView;
        // When scrolling stops (state 0), the read time is counted, and auto-read may move to the
        // next episode. While scrolling, a row that has just become the first or last visible one
        // is given a chance to switch to a backup host.
        this.recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private int firstPosition = -1;

            private int lastPosition = -1;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                super.onScrollStateChanged(recyclerView, scrollState);
                if (scrollState == 0) {
                    ReadActivity.this.accumulateReadTime();
                    ReadActivity.this.checkLoadMore();
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                int firstVisibleItemPosition = ReadActivity.this.layoutManager.findFirstVisibleItemPosition();
                if (this.firstPosition != firstVisibleItemPosition) {
                    this.firstPosition = firstVisibleItemPosition;
                    ReadActivity.this.switchBackupHost(firstVisibleItemPosition);
                }
                int lastVisibleItemPosition = ReadActivity.this.layoutManager.findLastVisibleItemPosition();
                if (this.lastPosition != lastVisibleItemPosition) {
                    this.lastPosition = lastVisibleItemPosition;
                    ReadActivity.this.switchBackupHost(lastVisibleItemPosition);
                }
            }
        });
        this.readView.setMenuMoreClickListener(this.menuMoreListener);
        this.readView.setMenuDetailClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onMenuDetailClick(v);
            }
        });
        this.readView.setBackClickListener(this.backListener);
        this.readView.setCommentEditClickListener(this.commentEditListener);
        this.readView.setSendCommentClickListener(this.sendCommentListener);
        this.readView.setNextClickListener(this.nextListener);
        this.readView.payPanel.bindClickListeners(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.onCommentBarClick(v);
            }
        });
        this.readView.payPanel.setRiceSelectListener(linkUrl -> onUnsupportedPayClick(linkUrl));
    }

    /**
     * Opens the detail page unless the reader was opened from a main.detail. source and
     * ActivityStack reports this same comic. In either case the reader then closes.
     */
    private void onMenuDetailClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        bundle.putInt("episode_id", this.episodeId);
        SpmReporter.reportClick("player_comic.menu_detail.0", bundle);
        String fromSpmid = getIntent().getStringExtra("from_spmid");
        int detailId = ActivityStack.INSTANCE.getCurrentActivityId();
        if (TextUtils.isEmpty(fromSpmid) || !fromSpmid.startsWith("main.detail.") || detailId != this.cartoonId)
            CommentRouter.openDetail(this, this.cartoonId, SpmReporter.buildMainSpm("player_comic.menu_detail.0"));
        closeWithAnimation();
    }

    /**
     * Tapping the pay panel's bar runs buyEpisodeDefault for the current episode again.
     */
    private void onCommentBarClick(View v) {
        buyEpisodeDefault(this.episodeId, this.episodeIndex);
    }

    /**
     * The content type is -1 when the detail is not loaded. The link is opened with the
     * unsupported-payment spm id.
     */
    private void onUnsupportedPayClick(String linkUrl) {
        int cartoonType = (this.comicInfo == null) ? -1 : this.comicInfo.type;
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        bundle.putString("content_type", ContentTypeNames.nameOf(cartoonType));
        bundle.putInt("episode_id", this.episodeId);
        SpmReporter.reportClick("episode_pay.unsupported.0", bundle);
        CommentRouter.openUrlWithSpmId(getApplicationContext(), linkUrl, SpmReporter.buildMainSpm("episode_pay.unsupported.0"));
    }

    private void updateEpisodeFlags() {
        ComicDetailEpisodesResult.Episode episode = getEpisode(this.episodeId);
        if (episode != null)
            this.readView.setLikeState(episode.likeStatus, episode.likeCount);
    }


    private void setCartoonTitle() {
        if (this.comicInfo != null)
            this.readView.setCartoonTitle(this.comicInfo.title);
    }

    /**
     * Requires comicInfo, which initReader's callers have already set.
     */
    private void bindIds() {
        this.readView.payPanel.setCartoonId(this.comicInfo.id);
        this.readView.payPanel.setContentType(this.comicInfo.type);
    }

    /**
     * Looks the title up by episodeIndex and leaves the old title when the episode is not cached.
     */
    private void setEpisodeTitle() {
        ComicDetailEpisodesResult.Episode episode = getEpisodeByIndex(this.episodeIndex);
        if (episode != null)
            this.readView.setEpisodeTitle(episode.title);
    }

    /**
     * The follow-system button passes the inverse of its current selection, so each tap toggles
     * the setting.
     */
    private void initToolbarState() {
        applySystemBarStyle(AppPrefs.isFollowSystem(this), AppPrefs.getApplicationBrightness(this));
        this.readView.setBrightnessSeekBarListener(this.seekBarListener);
        this.readView.setFollowSystemClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReadActivity.this.applySystemBarStyle(!v.isSelected(), AppPrefs.getApplicationBrightness(ReadActivity.this));
            }
        });
    }

    private void bindToolbarListeners() {
        this.readView.setFunctionCatalogueClickListener(this.catalogueListener);
        this.readView.setFunctionCommentClickListener(this.commentListener);
        this.readView.setFunctionLikeClickListener(this.likeListener);
        this.readView.setOrientationChangedListener(this.orientationListener);
        this.readView.setTypefaceChangeListener(this.typefaceListener);
        // The subscribe box goes through onAutoPayChanged, which ignores changes that match the
        // current state. The purchase box uses the base class listener.
        this.readView.setSubscribeBoxChangeListener((buttonView, isChecked) -> onAutoPayChanged(buttonView, isChecked));
        this.readView.setPurchaseSubscribeBoxChangeListener(this.autoPayCheckedListener);
    }

    /**
     * One-time setup after comicInfo is known, ending with the first episode load. setupRecycler
     * must come before startShowComicContent because the load uses the adapter, and
     * syncEpisodeCache and restoreLastPage must also come first so the load sees the cached
     * episodes and the saved page. Receivers registered here are unregistered in onDestroy.
     */
    private void initReader() {
        keepScreenOn();
        restoreOrientation();
        registerReceivers();
        requestEpisodeBuy(this.cartoonId);
        EpisodeCache.addProtected(this.cartoonId);
        bindIds();
        setupRecycler();
        bindToolbarListeners();
        initToolbarState();
        recordStartTime();
        syncEpisodeCache();
        restoreLastPage();
        setCartoonTitle();
        setEpisodeTitle();
        bumpIdleCounter();
        clearAdTimer();
        initAdView(this.readView.overlayFrame);
        startShowComicContent(this.episodeIndex, this.lastPage);
    }

    /**
     * Applies the capture flag one second later through the shared handler. onDestroy removes
     * pending callbacks.
     */
    private void scheduleFlagUpdate(final boolean show) {
        this.handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ReadActivity.this.applyScreenFlags(show);
            }
        }, 1000L);
    }

    /**
     * Rejected within a second of the last accepted click. Progress is saved, then episodeIndex is
     * resynced from the cached episode. Before the last episode it loads the next one and uploads
     * the read time. At the end it shows the urge panel when reward info exists, or else a toast
     * and stops auto-read. Scrolling is turned back on in case a pay panel locked it.
     */
    private void advanceEpisode() {
        if (!isClickAllowed())
            return;
        saveCurrentPageProgress();
        EpisodeSwitchReporter.report(this, getSpmId(), getIntent().getStringExtra("from_spmid"));
        this.readView.payPanel.hidePanel(false, null);
        ComicDetailEpisodesResult.Episode episode = getEpisode(this.episodeId);
        if (episode != null)
            this.episodeIndex = episode.index;
        // For example, with 12 episodes, index 11 loads 12, and index 12 goes to the end-of-comic
        // branch.
        if (this.episodeIndex < this.comicInfo.episodesCount) {
            startShowComicContent(this.episodeIndex + 1, -1);
            this.recyclerView.resetState();
            bumpIdleCounter();
            uploadReadTime();
        } else if (hasRewardInfo(episode)) {
            showPayBox(episode.urgeMoreInfo);
        } else {
            ToastUtils.showShort(getString(R.string.read_last_episode));
            if (AutoReadManager.INSTANCE.isAutoReadActive())
                this.readView.stopAutoRead();
        }
        this.layoutManager.setScrollEnabled(true);
        // Prepares an interstitial for the next switch unless one is already ready.
        if (!isInterstitialReady())
            initAdView(this.readView.overlayFrame);
    }

    /**
     * Index 1 is the first episode; below that only a toast is shown. It uses the same debounce,
     * save and ad preparation as advanceEpisode.
     */
    private void goToPreviousEpisode() {
        if (!isClickAllowed())
            return;
        saveCurrentPageProgress();
        EpisodeSwitchReporter.report(this, getSpmId(), getIntent().getStringExtra("from_spmid"));
        this.readView.payPanel.hidePanel(false, null);
        if (this.episodeIndex > 1) {
            startShowComicContent(this.episodeIndex - 1, -1);
            this.recyclerView.resetState();
            bumpIdleCounter();
            uploadReadTime();
        } else {
            ToastUtils.showShort(getString(R.string.read_first_episode));
        }
        this.layoutManager.setScrollEnabled(true);
        if (!isInterstitialReady())
            initAdView(this.readView.overlayFrame);
    }

    /**
     * Entry point for table-of-contents picks. Progress for the current episode is saved and the
     * pay panel hidden even when the target is out of range.
     */
    private void jumpToEpisode(int index) {
        saveCurrentPageProgress();
        this.readView.payPanel.hidePanel(false, null);
        // Jumps outside 1..episodesCount are ignored. Unlike next and previous, this path has no
        // click debounce.
        if (index >= 1 && index <= this.comicInfo.episodesCount) {
            startShowComicContent(index, -1);
            this.recyclerView.resetState();
            bumpIdleCounter();
            uploadReadTime();
        }
        if (!isInterstitialReady())
            initAdView(this.readView.overlayFrame);
    }

    private boolean hasRewardInfo(ComicDetailEpisodesResult.Episode episode) {
        return (episode != null && episode.urgeMoreInfo != null);
    }

    /**
     * Counts episode loads for the favorite prompt in handleBack.
     */
    private void bumpIdleCounter() {
        this.idleCounter++;
    }

    private void recordStartTime() {
        this.readStartTime = System.currentTimeMillis();
    }

    // Adds the time since the last mark, capped by the number of visible pages
    private void accumulateReadTime() {
        // A zero mark means tracking has not started, so nothing is counted.
        if (this.readStartTime == 0L)
            return;
        if (this.layoutManager != null) {
            int firstVisible = this.layoutManager.findFirstVisibleItemPosition();
            int lastVisible = this.layoutManager.findLastVisibleItemPosition();
            // A position of -1 means no row is laid out; the mark is then left alone.
            if (firstVisible >= 0 && lastVisible >= 0) {
                int pageCount = 0;
                if (this.cartoonPictures != null && this.cartoonPictures.data != null)
                    pageCount = this.cartoonPictures.data.length;
                long now = System.currentTimeMillis();
                long elapsed = now - this.readStartTime;
                long maxTime;
                // The cap is 13 s per visible row. Once a row past the last page is visible, the
                // cap is 30 s plus 13 s for each page row still shown, or 30 s when none is. For
                // example, with 20 pages, rows 18 to 21 allow 30 + 2 × 13 = 56 s, and rows 3 to 5
                // allow 39 s.
                if (pageCount > 0 && lastVisible >= pageCount) {
                    if (firstVisible < pageCount) {
                        maxTime = 30000L + (pageCount - firstVisible) * 13000L;
                    } else {
                        maxTime = 30000L;
                    }
                } else {
                    maxTime = (lastVisible - firstVisible + 1) * 13000L;
                }
                if (elapsed > maxTime)
                    elapsed = maxTime;
                // The mark moves to now even when the time was capped, so the excess is dropped
                // rather than counted later.
                this.readStartTime = now;
                this.readTotalTime += elapsed;
            }
        }
    }

    /**
     * True once 13 s have passed since the last mark. Touch moves use it so they do not count time
     * on every event.
     */
    private boolean isTimeToUpload() {
        return System.currentTimeMillis() - this.readStartTime >= 13000L;
    }

    /**
     * Counts the pending span, then reports whole seconds; for example, 12999 ms reports 12. The
     * total is then set back to 0, so the remainder is not carried over.
     */
    private void uploadReadTime() {
        accumulateReadTime();
        Logger.debug(TAG, "uploadReadTime: " + (this.readTotalTime / 1000L) + "s");
        PayInfoLoader.reportPlayDuration(this.cartoonId, this.episodeId, 1, (int) (this.readTotalTime / 1000L));
        this.readTotalTime = 0L;
    }

    /**
     * Auto-read moves on when the last row is visible and the list cannot scroll further down. A
     * list of one row, such as a loading or error row, is ignored.
     */
    public void checkLoadMore() {
        LinearLayoutManager linearLayoutManager = (LinearLayoutManager)this.recyclerView.getLayoutManager();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        int totalItemCount = linearLayoutManager.getItemCount();
        if (totalItemCount > 1 && lastVisibleItem == totalItemCount - 1 && !this.recyclerView.canScrollVertically(1) && AutoReadManager.INSTANCE.isAutoReadActive())
            advanceEpisode();
    }

    /**
     * Blocks screen capture (FLAG_SECURE) for coupon comics past their total count and for
     * episodes whose fee info reports isAdvance; otherwise capture is allowed. The flag is applied
     * one second later through scheduleFlagUpdate.
     */
    private void schedulePictureCheck() {
        if (this.comicInfo != null && this.comicInfo.isCoupon() && this.episodeIndex > this.comicInfo.totalEpisodesCount) {
            scheduleFlagUpdate(false);
            return;
        }
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findById(this.cartoonId, this.episodeId);
        if (episode != null && episode.feeInfo != null && episode.feeInfo.isAdvance()) {
            scheduleFlagUpdate(false);
            return;
        }
        scheduleFlagUpdate(true);
    }

    /**
     * Accepts at most one call per second, and a rejected call does not move the window. For
     * example, clicks at 0, 0.6 and 1.2 s: the first and third pass.
     */
    private boolean isClickAllowed() {
        long now = System.currentTimeMillis();
        boolean allowed = (now - this.lastClickTime > 1000L);
        if (allowed)
            this.lastClickTime = now;
        return allowed;
    }

    /**
     * Destroys the loader and clears adLoaded so a new loader can bind again.
     */
    private void releaseAdHandler() {
        if (this.adHandler != null) {
            this.adHandler.destroy();
            this.adHandler = null;
            this.adLoaded = false;
        }
    }

    /**
     * Replaces any previous loader; logged-in users get none. When an ad arrives, the loader is
     * placed in each AdItem row once, and auto-read is repositioned after layout because row
     * heights change.
     */
    private void createAndLoadNativeAd() {
        releaseAdHandler();
        if (UserStateUtils.isLoggedIn())
            return;
        Logger.debug(AD_TAG, "createAndLoadNativeAd: ");
        this.adHandler = new NativeAdLoader(RequestCodes.getAdAppId(), this, "漫画阅读", 1);
        this.adHandler.setListener(new AdListener() {
            @Override
            public void onAdClicked(String url) {
                Logger.debug(AD_TAG, "onAdAction: ");
            }

            @Override
            public void onAdShown(int adViewType) {
                Logger.debug(AD_TAG, "onAdShow: ");
                ShareTrackerHub.trackGenericAd(ReadActivity.this, "embedded", AdManager.getVendorKey(adViewType), "show");
            }

            @Override
            public void onAdFailed(int adViewType, int error) {
                Logger.debug(AD_TAG, "onReceiveAdFailed: ");
            }

            @Override
            public void onAdStateChanged(int adViewType, boolean opened) {
                Logger.debug(AD_TAG, "onAdDismiss: ");
            }

            @Override
            public void onAdReceived(int adViewType) {
                Logger.debug(AD_TAG, "onReceiveAd: ");
                if (ReadActivity.this.adLoaded)
                    return;
                ReadActivity.this.adLoaded = true;
                if (ReadActivity.this.readView == null || ReadActivity.this.adapter == null)
                    return;
                Logger.debug(AD_TAG, "onAdLoaded: mLastPage = " + ReadActivity.this.lastPage + " mReadView.getPageCount() = " + ReadActivity.this.readView.getPageCount());
                for (int i = 0; i < ReadActivity.this.listItems.size(); i++) {
                    SortableItem item = (SortableItem)ReadActivity.this.listItems.get(i);
                    if (item instanceof AdItem) {
                        ((AdItem)item).ad = ReadActivity.this.adHandler;
                        ReadActivity.this.adapter.notifyItemChanged(i);
                    }
                }
                ReadActivity.this.addGlobalLayoutListener();
            }

            @Override
            public void onAdClosed(int adViewType) {
                Logger.debug(AD_TAG, "onAdClick: ");
            }
        });
        this.adHandler.loadAd();
    }

    /**
     * Static because it needs only the view. The tag holds the comment, and its user's profile is
     * opened.
     */
    private static void onCommentAvatarClick(View v) {
        EpisodeCommentResult.EpisodeComment episodeComment = (EpisodeCommentResult.EpisodeComment)v.getTag();
        if (episodeComment != null)
            CommentRouter.openPersonCenter(v.getContext(), episodeComment.userId, 0);
    }

    /**
     * Resumes auto-read when the awaited page has loaded: the position must equal the stored
     * waiting position and auto-read must be paused. It then scrolls on and reports how long it
     * waited. It returns null because the callback expects a result type.
     */
    private Void onAutoReadImageLoaded(Integer position) {
        AutoReadManager autoReadManager = AutoReadManager.INSTANCE;
        int waitingPosition = autoReadManager.getAutoReadSpeed();
        if (position.intValue() == waitingPosition && autoReadManager.isAutoReadPaused()) {
            autoReadManager.setAutoReadPaused(false);
            this.readView.scrollToLastPage();
            Bundle args = new Bundle();
            args.putLong("time", autoReadManager.getAutoReadElapsedMillis());
            args.putLong("position", waitingPosition);
            SpmReporter.reportEvent("player_comic.auto_read_waiting_image_load_time.0", args);
        }
        return null;
    }

    /**
     * Auto-read is stopped while an interstitial is on screen.
     */
    @Override
    protected void onAdShown() {
        super.onAdShown();
        if (this.readView != null && AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
    }

    /**
     * Also used by the purchase and urge callbacks to dismiss the controls and turn scrolling back
     * on after a pay panel.
     */
    @Override
    protected void onAdClosed() {
        super.onAdClosed();
        this.readView.dismissControls();
        this.layoutManager.setScrollEnabled(true);
    }

    /**
     * Shows preview pages with code 8, hides the controls and menu, and locks scrolling. The pay
     * panel is shown only for episodes whose fee info reports isAdvance.
     */
    @Override
    protected void onAdFailed() {
        super.onAdFailed();
        Logger.debug(TAG, "showPayFailDialog: ");
        setEpisodeTitle();
        showPreviewPictures(FontModePrefs.getComicFontMode(), 8);
        this.readView.clearControlAnimations();
        this.readView.hideControls(false);
        this.readView.fadeOutAutoReadButton();
        if (this.readView.isMenuVisible())
            this.readView.hideMenuPanel(false);
        this.layoutManager.setScrollEnabled(false);
        ComicDetailEpisodesResult.Episode episode = getEpisode(this.episodeId);
        boolean locked = (episode != null && episode.feeInfo != null && episode.feeInfo.isAdvance());
        this.readView.setPayPanelVisible(locked);
        if (AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
    }

    /**
     * Turns scrolling back on, then shows the full pages in the font from the event extras; with
     * no font there, showRealContent asks which fonts exist.
     */
    @Override
    protected void onPurchaseError(ShowContentResultEvent showContentResultEvent) {
        super.onPurchaseError(showContentResultEvent);
        Logger.debug(TAG, "showEpisodeContent: ");
        onAdClosed();
        String str = null;
        BaseBundle extras = showContentResultEvent.extras;
        if (extras != null)
            str = extras.getString("episode_selected_font", null);
        Logger.debug(TAG, "showEpisodeContent episodeSelectedFont:" + str);
        showRealContent(str);
    }

    /**
     * Same path as onPurchaseError: scrolling is restored and the full pages load in the font
     * carried by the event, when present.
     */
    @Override
    protected void onCheckAutoBuy(BuyEpisodeSuccessEvent buyEpisodeInfo) {
        super.onCheckAutoBuy(buyEpisodeInfo);
        onAdClosed();
        BaseBundle extras = buyEpisodeInfo.extras;
        showRealContent(extras != null ? extras.getString("episode_selected_font", null) : null);
    }

    @Override
    protected void onRechargeRequired(BuyEpisodeFailedEvent buyEpisodeContentFail) {
        super.onRechargeRequired(buyEpisodeContentFail);
        showBuyEpisodeFail(buyEpisodeContentFail.message, buyEpisodeContentFail.episodeId);
    }

    /**
     * Shows a preview (code 8 or 9) under the pay panel and locks scrolling. With no info it falls
     * back to onAdFailed. Pay clicks purchase the current episode, and selection changes refresh
     * the ad option, forcing it when the panel reports selected.
     */
    @Override
    protected void onPurchaseResult(BuyEpisodeInfoResult.BuyEpisodeInfo buyEpisodeInfo) {
        Logger.debug(TAG, "showPayDialog: ");
        super.onPurchaseResult(buyEpisodeInfo);
        setEpisodeTitle();
        showPreviewPictures(FontModePrefs.getComicFontMode(), 9);
        this.readView.payPanel.setEpisodeId(this.episodeId);
        this.readView.clearControlAnimations();
        this.readView.hideControls(false);
        this.readView.fadeOutAutoReadButton();
        if (this.readView.isMenuVisible())
            this.readView.hideMenuPanel(false);
        this.layoutManager.setScrollEnabled(false);
        if (buyEpisodeInfo == null) {
            onAdFailed();
        } else {
            this.readView.payPanel.bindData(buyEpisodeInfo, new EpisodePayPanel.OnPayActionListener() {
                @Override
                public void onPayAction(PayClickEvent event) {
                    ReadActivity.this.purchaseWithRequest(ReadActivity.this.episodeId, event);
                }

                @Override
                public void onStateChanged(boolean selected, int value) {
                    ReadActivity.this.updateAdLayout(selected);
                }
            });
        }
        this.readView.resetPayPanel();
        if (AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
    }

    /**
     * Returns null as a Kotlin Unit because it is used as a menu action lambda.
     */
    private Unit onFeedbackClick() {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        bundle.putInt("episode_id", this.episodeId);
        SpmReporter.reportClick("player_comic.dialog_feedback.0", bundle);
        CommentRouter.openUrlWithSpmId(this, AppPrefs.getFeedBackIndex(this), SpmReporter.buildMainSpm("player_comic.dialog_feedback.0"));
        return null;
    }

    /**
     * Fetches share info for this episode, then hands the chosen channel and extras to
     * ShareMenuCallbackA.
     */
    private void onShareChannelSelected(Bundle bundle, MenuListener.MenuDataListener channel) {
        ShareApi.ShareApiFactory.create().getShareInfoForEpisode(this.cartoonId, this.episodeId).enqueue(new ShareMenuCallbackA(this, channel, bundle));
    }

    private void onMoreShareChannelSelected(Bundle bundle, MenuListener.MenuDataListener channel) {
        ShareApi.ShareApiFactory.create().getShareInfoForEpisode(this.cartoonId, this.episodeId).enqueue(new ShareMenuCallbackA(this, channel, bundle));
    }

    /**
     * Share sheet from the episode footer: a title and the channel row.
     */
    private Menu2 buildShareMenu(Bundle bundle) {
        return new Menu2.MenuBuilder().addTitle(getString(com.sysato.comic.base.ui.R.string.u))
                .addCustom(channel -> onShareChannelSelected(bundle, channel)).build();
    }

    /**
     * Share sheet from the top menu: the same channel row, a divider and a feedback item.
     */
    private Menu2 buildMoreMenu(Bundle bundle) {
        return new Menu2.MenuBuilder().addTitle(getString(com.sysato.comic.base.ui.R.string.u))
                .addCustom(channel -> onMoreShareChannelSelected(bundle, channel)).addDivider()
                .addItem(getString(com.sysato.comic.base.ui.R.string.read_feedback), com.sysato.comic.base.ui.R.drawable.x, () -> onFeedbackClick()).build();
    }

    ArrayList buildExtraShareItems(Bundle bundle) {
        ArrayList list = new ArrayList<>();
        list.add(new Menu2.ActionItem(AppContext.getApplication().getString(com.sysato.comic.base.ui.R.string.read_share_facebook),
                com.sysato.comic.base.ui.R.drawable.share_facebook_icon, () -> onFacebookShareClick(bundle)));
        list.add(new Menu2.ActionItem(getString(com.sysato.comic.base.ui.R.string.x), com.sysato.comic.base.ui.R.drawable.F,
                () -> onSystemShareClick()));
        return list;
    }

    private Unit onFacebookShareClick(Bundle bundle) {
        shareToFacebook(bundle, new ShareBundle.ShareBundleBuilder().setText(getComicName()).build());
        return null;
    }

    private Unit onSystemShareClick() {
        shareText(this.comicInfo.title, this.comicInfo.shareUrl);
        return null;
    }

    /**
     * Reads the spm page and bundle from the nested spm_extras; without them the click is reported
     * under unknown with no bundle. The share itself, the result report and the analytics log
     * follow.
     */
    void shareToFacebook(Bundle extras, ShareBundle shareBundle) {
        Bundle bundle;
        Bundle spmExtras = extras.getBundle("spm_extras");
        String spmPage = "unknown";
        if (spmExtras != null) {
            bundle = spmExtras.getBundle("spm_bundle");
            spmPage = spmExtras.getString("spm_page");
        } else {
            bundle = null;
        }
        SpmReporter.reportClick(spmPage + ".dialog_fb_share.0", bundle);
        ShareRouter.shareDetailInfo(this, getSupportFragmentManager(), this.comicInfo, shareBundle, extras);
        ShareTrackerHub.reportShareResult(this, extras, "click");
        AnalyticsEvents.logShare("Facebook", "main.player_comic.dialog_fb_share.0");
    }

    /**
     * Same as shareToFacebook apart from the spm suffix and the log label.
     */
    void shareToFacebookStory(Bundle extras, ShareBundle shareBundle) {
        Bundle bundle;
        Bundle spmExtras = extras.getBundle("spm_extras");
        String spmPage = "unknown";
        if (spmExtras != null) {
            bundle = spmExtras.getBundle("spm_bundle");
            spmPage = spmExtras.getString("spm_page");
        } else {
            bundle = null;
        }
        SpmReporter.reportClick(spmPage + ".dialog_fb_story_share.0", bundle);
        ShareRouter.shareDetailInfo(this, getSupportFragmentManager(), this.comicInfo, shareBundle, extras);
        ShareTrackerHub.reportShareResult(this, extras, "click");
        AnalyticsEvents.logShare("Facebook Story", "main.player_comic.dialog_fb_story_share.0");
    }

    /**
     * Same pattern as shareToFacebook, but routed through shareViaTiktok and with no share result
     * report.
     */
    void shareToTiktok(Bundle extras, ShareBundle shareBundle) {
        Bundle bundle;
        Bundle spmExtras = extras.getBundle("spm_extras");
        String spmPage = "unknown";
        if (spmExtras != null) {
            bundle = spmExtras.getBundle("spm_bundle");
            spmPage = spmExtras.getString("spm_page");
        } else {
            bundle = null;
        }
        SpmReporter.reportClick(spmPage + ".dialog_tiktok_share.0", bundle);
        ShareRouter.shareViaTiktok(this, getSupportFragmentManager(), this.comicInfo, shareBundle, extras);
        AnalyticsEvents.logShare("Tiktok", "main.player_comic.dialog_tiktok_share.0");
    }

    /**
     * Shows the urge panel after the last episode, hiding the controls and locking scrolling. A
     * successful urge purchase counts one more episode and advances. Users who are not logged in
     * are sent to login with code 1234, which onCountChanged maps back to the panel's action.
     */
    private void showPayBox(ComicDetailEpisodesResult.UrgeMoreInfo urgeMoreInfo) {
        this.readView.payPanel.setEpisodeId(this.episodeId);
        this.readView.clearControlAnimations();
        this.readView.hideControls(false);
        this.readView.fadeOutAutoReadButton();
        if (this.readView.isMenuVisible())
            this.readView.hideMenuPanel(false);
        this.layoutManager.setScrollEnabled(false);
        this.readView.payPanel.bindUrgeMoreInfo(urgeMoreInfo, new EpisodePayPanel.OnBuyListener() {
            @Override
            public void onBuyClick() {
                ReadActivity.this.onAdClosed();
            }

            @Override
            public void onUrgeMore(int episodeId) {
                if (UserSession.hasAccessToken()) {
                    PurchaseFlow.loadEpisodeDetail(ReadActivity.this, ReadActivity.this.cartoonId, episodeId, new EpisodeListener() {
                        @Override
                        public void removeListener(BuyEpisodeFailedEvent buyEpisodeContentFail) {
                            ReadActivity.this.handlePurchaseResult(buyEpisodeContentFail);
                        }

                        @Override
                        public void notifyEpisode(BuyEpisodeSuccessEvent buyEpisodeContentSuccess, ComicDetailEpisodesResult.Episode episodeDetail) {
                            ReadActivity.this.onAdClosed();
                            // The count is raised before advanceEpisode so its bounds check lets
                            // the new episode through.
                            ReadActivity.this.comicInfo.episodesCount++;
                            ReadActivity.this.advanceEpisode();
                        }
                    });
                } else {
                    ReadActivity.this.showLoginPromptWithCode(1234);
                }
            }
        });
        this.readView.resetPayPanel();
        if (AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
    }

    private void showErrorLayout() {
        this.progressView.setVisibility(View.GONE);
        this.retryView.setVisibility(View.VISIBLE);
    }

    private void showLoadingLayout() {
        this.progressView.setVisibility(View.VISIBLE);
        this.retryView.setVisibility(View.GONE);
    }

    private void hideLoadingViews() {
        this.progressView.setVisibility(View.GONE);
        this.retryView.setVisibility(View.GONE);
    }

    /**
     * Clears picture state for a new load. lastPage becomes 0, so callers that restore a page set
     * it after this call.
     */
    private void resetCartoonContent() {
        Logger.debug(TAG, "resetCartoonContent: ");
        this.showingDownloaded = false;
        this.picturesLoaded = false;
        this.cartoonPictures = null;
        this.lastPage = 0;
        this.pictureShown = false;
    }

    /**
     * pageReady is cleared here but not in resetCartoonContent, so showNetPictures keeps a
     * readiness that its own extra-page request then sets again.
     */
    private void resetPictureState() {
        this.pageReady = false;
        this.extraPageInfo = null;
    }

    private void resetAllContent() {
        Logger.debug(TAG, "resetAllContent: ");
        this.pictureShown = false;
        resetPictureState();
        resetCartoonContent();
    }

    // Retries a failed picture on the first backup host
    private void switchBackupHost(int position) {
        if (position < 0 || position >= this.listItems.size())
            return;
        SortableItem item = (SortableItem)this.listItems.get(position);
        if (!(item instanceof PictureItem))
            return;
        PictureItem pictureItem = (PictureItem)this.listItems.get(position);
        // Rows not marked for retry are left alone.
        if (!pictureItem.showRetry)
            return;
        String imageUrl = pictureItem.imageData.imageUrl;
        // Without backup hosts, the retry flag is cleared and the row rebinds with its current
        // URL.
        if (this.backupHosts == null) {
            pictureItem.showRetry = false;
            this.adapter.notifyItemChanged(position);
            return;
        }
        String originHost = Uri.parse(imageUrl).getHost();
        if (originHost != null && this.backupHosts.length > 0) {
            String backupHost = this.backupHosts[0];
            Logger.debug(TAG, "mBackupHosts = " + Arrays.toString(this.backupHosts));
            if (backupHost != null) {
                Logger.debug(TAG, "onClick: backupHost  = " + backupHost + " | originHost = " + originHost);
                // String.replace swaps each occurrence of the host text in the URL. The row is
                // then rebound with the new address.
                pictureItem.imageData.imageUrl = imageUrl.replace(originHost, backupHost);
                pictureItem.showRetry = false;
                this.adapter.notifyItemChanged(position);
            }
        }
    }

    /**
     * Stores the preference first, so the orientation listener's comparison sees the new value on
     * the next change.
     */
    private void setOrientationMode(int ori) {
        ReaderPrefs.setScreenOrientation(this, ori);
        // Preference 0 requests portrait and preference 1 requests landscape. Other values
        // are stored, but the requested orientation is left as it was.
        if (ori == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (ori == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    private void restoreOrientation() {
        setOrientationMode(ReaderPrefs.getScreenOrientation(this));
    }

    /**
     * Loads the episode at index: it clears state, shows a loading row and resolves the id, then
     * either shows downloaded files or calls buyEpisodeDefault. A page of -1 keeps the 0 set by
     * resetAllContent; for example, next and previous start at the top.
     */
    private void startShowComicContent(final int index, int page) {
        Logger.debug(TAG, "startShowComicContent: ");
        resetAllContent();
        loadLoadingItemAndClear();
        this.episodeIndex = index;
        if (page >= 0)
            this.lastPage = page;
        initCurrentEpisodeId(index, new OnEpisodeIdLoadedListener() {
            @Override
            public void onLoaded(int loadedEpisodeId) {
                // Code 3 marks a failed id lookup.
                if (loadedEpisodeId == -1) {
                    ReadActivity.this.refreshAdapterData(ReadActivity.this.buildEpisodeLabel(3));
                    ToastUtils.showShort(ReadActivity.this.getString(com.bravovio.comic.base.res.R.string.o0));
                } else {
                    DownloadEpisodeInfo info = DownloadStore.findEpisodeByIndex(ReadActivity.this.cartoonId, index);
                    if (ReadActivity.this.isDownloadedEpisode(info)) {
                        // Downloaded pages are shown directly when their stored label equals the
                        // current font mode.
                        if (FontModePrefs.getComicFontMode().equals(info.label)) {
                            ReadActivity.this.showLocalPictures(10);
                        } else {
                            Logger.debug(TAG, "startShowComicContent: getEpisodeSupportFont");
                            // Otherwise it asks which fonts the episode offers. If the current
                            // mode is among them, the episode goes through loadEpisodeAndBuy in
                            // that font. If not, the local files are shown with code 11. Replies
                            // for another episode are ignored.
                            ReadActivity.this.requestEpisodeFonts(new ResponseCallback() {
                                @Override
                                public void onResponse(WebResponse response) {
                                    Logger.debug(TAG, "startShowComicContent: getEpisodeSupportFont web finish");
                                    BaseBundle extras = response.extras;
                                    if ((extras != null ? extras.getInt("episode_id", -1) : -1) == ReadActivity.this.episodeId) {
                                        Object result = response.result;
                                        if (result != null) {
                                            TagListResult tagList = (TagListResult)result;
                                            if (tagList.isSuccess()) {
                                                String[] languages = tagList.data;
                                                if (languages != null && languages.length > 0) {
                                                    for (String language : languages) {
                                                        if (FontModePrefs.getComicFontMode().equals(language)) {
                                                            Logger.debug(TAG, "startShowComicContent: getEpisodeSupportFont checkEpisodeStatus");
                                                            Bundle bundle = new Bundle(1);
                                                            bundle.putString("episode_selected_font", language);
                                                            ReadActivity.this.loadEpisodeAndBuy(ReadActivity.this.episodeId, ReadActivity.this.episodeIndex, bundle);
                                                            ToastUtils.showShort(ReadActivity.this.getString(R.string.read_font_switched));
                                                            return;
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                        ToastUtils.showShort(ReadActivity.this.getString(R.string.read_font_unavailable));
                                        ReadActivity.this.showLocalPictures(11);
                                    }
                                }
                            });
                        }
                    } else {
                        Logger.debug(TAG, "startShowComicContent: checkEpisodeStatus");
                        ReadActivity.this.buyEpisodeDefault(ReadActivity.this.episodeId, ReadActivity.this.episodeIndex);
                    }
                }
            }
        });
    }

    /**
     * Reads the downloaded pages; each file must exist, or an error page with code 2 is shown. On
     * success the loading row is reset and showPictures runs without waiting for the network
     * flags.
     */
    private void showLocalPictures(int labelCode) {
        Logger.debug(TAG, "showCartoonPictureByLocal: ");
        setEpisodeTitle();
        this.showingDownloaded = true;
        this.cartoonPictures = DownloadPictureLoader.queryPictures(getApplicationContext(), DownloadStore.findEpisode(this.cartoonId, this.episodeId));
        if (this.cartoonPictures != null &&
                isAllFilesExist(this.cartoonPictures.data)) {
            this.cartoonPictures.isPreview = false;
            this.picturesLoaded = true;
            loadLoadingItemAndClear();
            showPictures(labelCode);
            return;
        }
        showErrorPage(formatLabel(R.string.read_local_failed, 2));
    }

    /**
     * A null or empty array counts as missing, and the first absent file ends the check.
     */
    private boolean isAllFilesExist(ComicPicturesResult.PictureItem[] pictures) {
        if (pictures != null && pictures.length != 0) {
            for (ComicPicturesResult.PictureItem picture : pictures) {
                if (!new File(picture.imageUrl).exists())
                    return false;
            }
            return true;
        }
        return false;
    }

    /**
     * Keeps at most one row per sort key among the rows added this way.
     */
    private void addItemIfAbsent(SortableItem item) {
        if (isNotInList(item.getSortKey()))
            this.listItems.add(item);
    }

    private boolean isNotInList(int id) {
        for (SortableItem item : (List<SortableItem>)this.listItems) {
            if (item.getSortKey() == id)
                return false;
        }
        return true;
    }

    /**
     * Asks for an extra page for the episode. pageReady is set whatever the outcome, and the data
     * is kept only on success. showPictures is called here only when the pictures arrived first.
     */
    private void loadCustomPictures(final int labelCode) {
        Logger.debug(TAG, "getCustomPictures: ");
        final int requestEpisodeId = this.episodeId;
        CommentApi.loadEpisodeImages(this.episodeId, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                // A reply for an episode that is no longer on screen is ignored.
                if (requestEpisodeId != ReadActivity.this.episodeId)
                    return;
                ReadActivity.this.pageReady = true;
                Object result = response.result;
                if (result != null) {
                    PopupResult popupResult = (PopupResult)result;
                    if (popupResult.isSuccess()) {
                        PopupResult.PopupData data = popupResult.data;
                        if (data != null)
                            ReadActivity.this.extraPageInfo = data;
                    }
                }
                if (ReadActivity.this.picturesLoaded)
                    ReadActivity.this.showPictures(labelCode);
            }
        });
    }

    /**
     * Starts the extra-page and picture requests together; showPictures runs when both have
     * answered. resetCartoonContent sets lastPage to 0, so the page is assigned after it.
     */
    private void showNetPictures(String font, int page, final int labelCode) {
        Logger.debug(TAG, "showCartoonPictureByNet: lastPage = " + page);
        setEpisodeTitle();
        refreshNavigation();
        resetCartoonContent();
        loadCustomPictures(labelCode);
        this.lastPage = page;
        CommentApi.loadEpisodeWatch(this.episodeId, font, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {
                // The reply carries its episode id in extras. A missing id gives -1, which does
                // not match a loaded episode.
                int requestEpisodeId = (response.extras != null) ? response.extras.getInt("episode_id", -1) : -1;
                if (requestEpisodeId == ReadActivity.this.episodeId) {
                    ReadActivity.this.picturesLoaded = true;
                    if (response.result != null) {
                        ComicPicturesResult picturesResult = (ComicPicturesResult)response.result;
                        if (picturesResult.isSuccess()) {
                            if (picturesResult.data != null) {
                                ReadActivity.this.cartoonPictures = picturesResult;
                                ReadActivity.this.cartoonPictures.isPreview = false;
                                ReadActivity.this.fillBackupHosts();
                            }
                        } else {
                            // A failed result removes the episode from the cache. Error code 1
                            // shows its own message, and other errors fall through to the generic
                            // failure in showPictures.
                            EpisodeCache.removeEpisode(ReadActivity.this.cartoonId, ReadActivity.this.episodeIndex);
                            ReadActivity.this.cartoonPictures = null;
                            if (picturesResult.errorCode == 1) {
                                ReadActivity.this.refreshAdapterData(ReadActivity.this.formatLabel(R.string.read_pictures_failed, 1));
                                return;
                            }
                        }
                    } else {
                        ReadActivity.this.cartoonPictures = null;
                    }
                    ReadActivity.this.showPictures(labelCode);
                }
            }
        });
    }

    // The first host is the one of the first picture, the rest come from the result
    private void fillBackupHosts() {
        if (this.cartoonPictures.backupImageHosts != null) {
            // The array is one longer than the server list; for example, two server hosts give the
            // first picture's host followed by both. With no pictures, the slots stay null, which
            // switchBackupHost checks.
            this.backupHosts = new String[this.cartoonPictures.backupImageHosts.length + 1];
            if (this.cartoonPictures.data != null && (this.cartoonPictures.data).length > 0) {
                String imageUrl = this.cartoonPictures.data[0].imageUrl;
                this.backupHosts[0] = Uri.parse(imageUrl).getHost();
                String[] serverHosts = this.cartoonPictures.backupImageHosts;
                int length = this.backupHosts.length;
                int i = 1, j = 0;
                while (i < length) {
                    this.backupHosts[i] = serverHosts[j];
                    i++;
                    j++;
                }
            }
        }
    }

    /**
     * Skipped when a preview is already loaded. Both flags are set on the reply because no
     * extra-page request runs for previews. Replies for another episode are ignored.
     */
    private void showPreviewPictures(String font, final int labelCode) {
        if (this.cartoonPictures == null || !this.cartoonPictures.isPreview) {
            Logger.debug(TAG, "showCartoonPreviewPicture: ");
            refreshNavigation();
            CommentApi.loadEpisodeLanguage(this.episodeId, font, new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    Logger.debug(TAG, "showCartoonPreviewPicture web finish: ");
                    BaseBundle extras = response.extras;
                    if ((extras != null ? extras.getInt("episode_id", -1) : -1) == ReadActivity.this.episodeId) {
                        ReadActivity.this.picturesLoaded = true;
                        ReadActivity.this.pageReady = true;
                        Object result = response.result;
                        if (result != null) {
                            ComicPicturesResult picturesResult = (ComicPicturesResult)result;
                            Logger.debug(TAG, "showCartoonPreviewPicture: picturesResult" + picturesResult.toString());
                            if (picturesResult.isSuccess() && picturesResult.data != null) {
                                ReadActivity.this.cartoonPictures = picturesResult;
                                ReadActivity.this.cartoonPictures.isPreview = true;
                                ReadActivity.this.fillBackupHosts();
                            } else {
                                ReadActivity.this.cartoonPictures = null;
                            }
                        } else {
                            ReadActivity.this.cartoonPictures = null;
                        }
                        ReadActivity.this.showPictures(labelCode);
                    }
                }
            });
        }
    }

    /**
     * With no pages, the list is replaced by the error title. Otherwise the pictures are bound
     * once and the optional rows added: the ad slot when logged out, the episode footer, the
     * update tip on the latest episode, the recommendation group from the counted total on,
     * comments, evaluation at the end and bottom space. The list is then sorted, refreshed and the
     * capture flag scheduled.
     */
    private void refreshAdapterData(String errorMessage) {
        Logger.debug(TAG, "setAdapterData: mPictureShowed = " + this.pictureShown + "; errorMessage:" + errorMessage);
        ComicPicturesResult picturesResult = this.cartoonPictures;
        if (picturesResult == null || picturesResult.data == null ||
                (picturesResult.data).length == 0) {
            this.readView.stopAutoRead();
            if (!this.readView.isControlsVisible()) {
                this.readView.showControls(false);
                this.readView.showAutoReadButton();
            }
            this.listItems.clear();
            this.listItems.add(new TitleItem(errorMessage));
            this.adapter.setItems(this.listItems);
            this.adapter.notifyDataSetChanged();
            return;
        }
        // Later calls, such as showPictures after a rotation, keep the existing picture rows
        // instead of rebuilding them.
        if (!this.pictureShown) {
            this.pictureShown = true;
            bindPictures(picturesResult, this.showingDownloaded);
        }
        if (!UserStateUtils.isLoggedIn())
            addItemIfAbsent(new AdItem(this.adHandler));
        EpisodeItem episodeItem = new EpisodeItem();
        episodeItem.detail = this.comicInfo;
        episodeItem.episode = getEpisode(this.episodeId);
        // The footer badge shows on the last available episode when it has reward info.
        episodeItem.showBadge = !hasMoreEpisodes() && hasRewardInfo(episodeItem.episode);
        addItemIfAbsent(episodeItem);
        if (this.episodeIndex == this.comicInfo.totalEpisodesCount && this.comicInfo != null &&
                !TextUtils.isEmpty(this.comicInfo.updateInfo))
            addItemIfAbsent(new ReadUpdateTipData(this.comicInfo.updateInfo));
        if (this.episodeIndex >= this.comicInfo.totalEpisodesCount)
            addItemIfAbsent(new TagGroupItem());
        addItemIfAbsent(new SectionData());
        if (this.comicInfo != null && !hasMoreEpisodes())
            addItemIfAbsent(new EvaluationData2(this.comicInfo));
        addItemIfAbsent(new BottomSpaceData());
        // SortableItem's natural order decides where each row sits among the pages.
        Collections.sort(this.listItems);
        this.adapter.setItems(this.listItems);
        this.adapter.notifyDataSetChanged();
        schedulePictureCheck();
    }

    /**
     * Evicts the previous pages from Fresco's memory cache, then rebuilds listItems with one
     * PictureItem per page, sets the page count and scrolls to lastPage. An empty page array
     * returns before the list is cleared.
     */
    private void bindPictures(ComicPicturesResult picturesResult, boolean showDownloadedPicture) {
        Logger.debug(TAG, "setAdapterPicResult: showDownloadedPicture = " + showDownloadedPicture);
        if (!this.imageUris.isEmpty()) {
            for (Uri uri : (List<Uri>)this.imageUris)
                Fresco.getImagePipeline().evictFromMemoryCache(uri);
            this.imageUris.clear();
        }
        ComicPicturesResult.PictureItem[] pictures = picturesResult.data;
        if (pictures == null || pictures.length <= 0)
            return;
        this.listItems.clear();
        for (int i = 0; i < pictures.length; i++) {
            PictureItem pictureItem = new PictureItem();
            ComicPicturesResult.PictureItem item = pictures[i];
            pictureItem.imageInfo = this.comicInfo;
            pictureItem.groupId = this.episodeId;
            pictureItem.imageData = item;
            pictureItem.position = i;
            pictureItem.showRetry = false;
            pictureItem.useFileScheme = showDownloadedPicture;
            this.listItems.add(pictureItem);
        }
        this.readView.setPageCount(picturesResult);
        this.layoutManager.scrollToPositionWithOffset(this.lastPage, 0);
        this.readView.setPage(this.lastPage);
    }

    private void keepScreenOn() {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    /**
     * Both actions share one receiver. From Android 13 the export flag must be given explicitly,
     * and this receiver is registered as exported. BatteryMonitor is registered alongside and
     * unregistered in onDestroy.
     */
    private void registerReceivers() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("download_update_comic_broadcast");
        intentFilter.addAction("android.intent.action.BATTERY_CHANGED");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(this.batteryReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        } else {
            registerReceiver(this.batteryReceiver, intentFilter);
        }
        BatteryMonitor.register(getApplicationContext());
    }

    /**
     * FLAG_SECURE blocks screenshots and recording of the window; clearing it allows them again.
     */
    private void applyScreenFlags(boolean allowCapture) {
        if (allowCapture) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * Adds a one-shot listener, only during auto-read, that removes itself after the next layout.
     * It scrolls on unless auto-read is paused waiting for an image.
     */
    private void addGlobalLayoutListener() {
        if (AutoReadManager.INSTANCE.isAutoReadActive()) {
            this.recyclerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    Logger.debug(TAG, "onGlobalLayout");
                    if (!AutoReadManager.INSTANCE.isAutoReadPaused())
                        ReadActivity.this.readView.scrollToLastPage();
                    ReadActivity.this.recyclerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }
            });
        }
    }

    /**
     * Starts a native ad load, then loads the full pages. A Chinese mode is used directly. For any
     * other value it first asks which fonts exist and uses the current mode if offered, or else
     * the first one listed, with a toast while the screen is active. A failed lookup shows code 4.
     */
    private void showRealContent(String episodeSelectedFont) {
        Logger.debug(TAG, "showRealContent: episodeSelectedFont :" + episodeSelectedFont + " | mLastPage = " + this.lastPage);
        loadLoadingItemAndClear();
        createAndLoadNativeAd();
        if (isChineseFont(episodeSelectedFont)) {
            showNetPictures(episodeSelectedFont, this.lastPage, 6);
        } else {
            Logger.debug(TAG, "showRealContent: getEpisodeSupportFont");
            requestEpisodeFonts(new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    Logger.debug(TAG, "showRealContent: getEpisodeSupportFont web finish");
                    int responseEpisodeId = (response.extras != null) ? response.extras.getInt("episode_id", -1) : -1;
                    if (responseEpisodeId == ReadActivity.this.episodeId) {
                        String font = null;
                        if (response.result != null) {
                            TagListResult tagList = (TagListResult)response.result;
                            if (tagList.isSuccess() && tagList.data != null && (tagList.data).length > 0) {
                                for (String language : tagList.data) {
                                    if (FontModePrefs.getComicFontMode().equals(language)) {
                                        font = language;
                                        break;
                                    }
                                }
                                if (TextUtils.isEmpty(font)) {
                                    font = tagList.data[0];
                                    if (!ReadActivity.this.paused)
                                        ToastUtils.showShort(ReadActivity.this.getString(R.string.read_font_fallback));
                                }
                                Logger.debug(TAG, "showRealContent: getEpisodeSupportFont showCartoonPictureByNet");
                                ReadActivity.this.showNetPictures(font, ReadActivity.this.lastPage, 7);
                                return;
                            }
                        }
                        Logger.debug(TAG, "showRealContent: getEpisodeSupportFont error");
                        ReadActivity.this.cartoonPictures = null;
                        ReadActivity.this.refreshAdapterData(ReadActivity.this.buildEpisodeLabel(4));
                    }
                }
            });
        }
    }

    private void requestEpisodeFonts(ResponseCallback requestCallback) {
        CommentApi.loadEpisodeVote(1, this.episodeId, requestCallback);
    }

    /**
     * Exact match on the two Chinese mode codes; null gives false.
     */
    private boolean isChineseFont(String font) {
        return ("zh_cn".equals(font) || "zh_tw".equals(font));
    }

    /**
     * Resets the list to a single loading row.
     */
    private void loadLoadingItemAndClear() {
        this.listItems.clear();
        this.listItems.add(new LoadingItem());
        this.adapter.setItems(this.listItems);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected void applySystemBarStyle(boolean followSystem, int brightness) {
        super.applySystemBarStyle(followSystem, brightness);
        this.readView.setBrightnessState(followSystem, brightness);
    }

    /**
     * Status 2 is the download status treated as ready to read.
     */
    private boolean isDownloadedEpisode(DownloadEpisodeInfo downloadEpisodeInfo) {
        return downloadEpisodeInfo != null && downloadEpisodeInfo.status == 2;
    }

    /**
     * Uses the cached episode's index, or 0 when the episode is not cached. For example, with 10
     * episodes and no cache entry, it reports more episodes.
     */
    private boolean hasMoreEpisodes() {
        if (this.comicInfo == null)
            return false;
        ComicDetailEpisodesResult.Episode episode = getEpisode(this.episodeId);
        return (episode != null ? episode.index : 0) < this.comicInfo.episodesCount;
    }

    /**
     * Unlike hasMoreEpisodes, this uses episodeIndex and also needs a resolved episode id.
     */
    private boolean isNotLastEpisode() {
        return this.episodeIndex < this.comicInfo.episodesCount && this.episodeId != -1;
    }

    /**
     * The saved page applies only when history points at the episode being opened.
     */
    private void restoreLastPage() {
        ComicDetailResult.ComicDetail comicDetail = HistoryDb.queryComicHistory(getApplicationContext(), this.cartoonId);
        if (comicDetail != null && this.episodeIndex == comicDetail.lastNaturalEpisode)
            this.lastPage = comicDetail.lastPosition;
    }

    private void requestCartoonInfo() {
        showLoadingLayout();
        CommentApi.loadComicDetail(this.cartoonId, false, 0, response -> onComicDetailLoaded(response));
    }

    /**
     * A fresh detail is cached in memory and written to the download store before the reader
     * starts. On failure it falls back to the downloaded detail, and only then shows the retry
     * view.
     */
    private void onComicDetailLoaded(WebResponse response) {
        hideLoadingViews();
        Object result = response.result;
        if (result instanceof ComicDetailResult) {
            ComicDetailResult comicDetailResult = (ComicDetailResult)result;
            if (comicDetailResult.data != null) {
                ComicCache.put(comicDetailResult);
                DownloadStore.updateDetail(this.comicInfo = comicDetailResult.data);
                initReader();
                return;
            }
        }
        if (loadComicFromCache()) {
            initReader();
        } else {
            showErrorLayout();
        }
    }

    /**
     * The tag holds the comment. The block or report dialog gets listeners for blocking and for
     * the comment's share action.
     */
    private void onCommentMoreClick(View v) {
        if (!UserSession.hasAccessToken()) {
            showLoginPrompt();
        } else {
            EpisodeCommentResult.EpisodeComment episodeComment = (EpisodeCommentResult.EpisodeComment)v.getTag();
            BlockReportDialog.Companion.create(new BlockClickListener(this, episodeComment), new ShareClickListener(this, v, episodeComment))
                    .show(getSupportFragmentManager(), "comment_more_action");
        }
    }

    private void openEpisodePage() {
        CommentRouter.openEpisodeComment(this, this.cartoonId, this.comicInfo.type, this.episodeId);
    }

    /**
     * Positive ids mean readIntentArgs succeeded. Only then is the ad option in the pay panel
     * refreshed.
     */
    @Override
    public void onResume() {
        super.onResume();
        this.paused = false;
        if (this.cartoonId > 0 && this.episodeIndex > 0)
            updateAdLayout(false);
    }

    /**
     * Auto-read is switched off fully, not just paused, when the screen stops.
     */
    @Override
    protected void onStop() {
        AutoReadManager autoReadManager = AutoReadManager.INSTANCE;
        if (autoReadManager.isAutoReadActive()) {
            autoReadManager.setAutoReadActive(false);
            this.readView.stopAutoRead();
        }
        super.onStop();
    }

    /**
     * Progress is saved on each pause while the arguments are valid.
     */
    @Override
    protected void onPause() {
        super.onPause();
        this.paused = true;
        if (this.cartoonId > 0 && this.episodeIndex > 0)
            saveCurrentPageProgress();
    }

    /**
     * checkAgreement's callback calls finishWithResult, so returning to this screen can close it.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (this.cartoonId > 0 && this.episodeIndex > 0) {
            updateAdLayout(false);
            checkAgreement();
        }
    }

    /**
     * Cleanup mirrors initReader's setup and runs only with valid arguments. The native ad loader
     * is released in every case.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (this.cartoonId > 0 && this.episodeIndex > 0) {
            uploadReadTime();
            releaseHelper();
            unregisterReceiverSafe(this.batteryReceiver);
            cancelPurchase(this.cartoonId);
            EpisodeCache.releaseProtected(this.cartoonId);
            BatteryMonitor.unregister(getApplicationContext());
            if (this.readView != null && this.readView.overlayFrame != null)
                removeAdView(this.readView.overlayFrame);
            this.handler.removeCallbacksAndMessages(null);
            dismissDialog("edit_dialog_tag");
        }
        releaseAdHandler();
    }

    /**
     * EventBus delivers results on the main thread. Only the episode-like code is handled here. On
     * success it updates the cached episode and toolbar, and each EpisodeItem row is refreshed
     * with a like payload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(SimpleResult result) {
        if (RequestCodes.EPISODE_LIKE == result.serviceCode) {
            if ("success".equals(result.status)) {
                markEpisodeLiked();
                updateEpisodeFlags();
                for (int i = 0; i < this.listItems.size(); i++) {
                    SortableItem item = (SortableItem)this.listItems.get(i);
                    if (item instanceof EpisodeItem) {
                        ((EpisodeItem)item).episode = getEpisode(this.episodeId);
                        this.adapter.notifyItemChanged(i, "like_payload");
                    }
                }
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.liked));
            } else if (!TextUtils.isEmpty(result.message)) {
                ToastUtils.showShort(result.message);
            } else {
                ToastUtils.showShort(getString(com.bravovio.comic.base.res.R.string.like_not_saved));
            }
        }
    }

    /**
     * Saves the ids and the serialized detail under the keys that readIntentArgs reads back, and
     * writes progress to history when rows are laid out.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("detail_id", this.cartoonId);
        outState.putInt("episode_index", this.episodeIndex);
        if (this.layoutManager != null && this.layoutManager.getChildCount() > 0)
            saveCurrentPageProgress();
        if (this.comicInfo != null)
            outState.putSerializable("detail_info_key", this.comicInfo);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * MotionEvent actions 0 and 1 are down and up, and read time is counted at each. During moves
     * (2), time is counted only once 13 s have passed since the last mark.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case 2:
                if (isTimeToUpload())
                    accumulateReadTime();
                break;
            case 0:
            case 1:
                accumulateReadTime();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Rebuilds the adapter and layout manager, shows the pages again with code 5, and scrolls to
     * scrollTarget, or to lastPage when no target was captured.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        Logger.debug(TAG, "onConfigurationChanged: ");
        if (this.readView != null) {
            this.recyclerView = this.readView.contentRecyclerView;
            this.readView.setOrientation(getRequestedOrientation());
            setupRecycler();
            showPictures(5);
            if (this.scrollTarget == -1)
                this.scrollTarget = this.lastPage;
            this.recyclerView.scrollToPosition(this.scrollTarget);
        }
    }

    /**
     * Views are bound before readIntentArgs, which writes to readView. Invalid arguments show the
     * no-episode view and stop. A known detail starts at once; offline it tries downloads;
     * otherwise the detail is fetched.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.read_activity);
        initHelper();
        bindViews();
        PageObserver pageTimeObserver = new PageObserver(this, "6");
        getLifecycle().addObserver(pageTimeObserver);
        if (!readIntentArgs(savedInstanceState)) {
            this.noEpisodeView.setVisibility(View.VISIBLE);
            return;
        }
        if (loadComicDetail()) {
            initReader();
        } else if (!AppConfig.networkAvailable && !AppConfig.wifiConnected) {
            if (loadComicFromCache()) {
                initReader();
            } else {
                showErrorLayout();
            }
        } else {
            requestCartoonInfo();
        }
    }

    @Override
    public void closeWithAnimation() {
        handleBack();
    }

    /**
     * Closing can be intercepted: a rating dialog or a favorite prompt may show instead, and the
     * activity then stays open. The favorite check receives the episode-load count.
     */
    private void handleBack() {
        removeAdView(this.readView.overlayFrame);
        if (AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
        if (GoodCommentUtils.canShowDialog()) {
            GoodCommentUtils.showDialogIfCanGive(this);
            return;
        }
        if (!FavoriteManager.isFavorited(this, this.comicInfo) && checkFavoriteDialog(this.idleCounter)) {
            this.idleCounter = 0;
            return;
        }
        finishWithResult();
    }

    private void finishWithResult() {
        // Result code 1004 with an empty intent is set before the close animation.
        setResult(1004, new Intent());
        super.closeWithAnimation();
    }

    private void checkAgreement() {
        GoodCommentUtils.checkAppDetailEndWithCallback(this, new GoodCommentUtils.Callback() {
            @Override
            public void onResult(boolean canGiveRice) {
                ReadActivity.this.finishWithResult();
            }
        });
    }

    @Override
    protected Fragment createDialogFragment(String tag) {
        // The edit dialog starts with the draft from the inline box, and its result comes back
        // through editDialogListener.
        if ("edit_dialog_tag".equals(tag)) {
            String content = (this.readView != null) ? this.readView.getEditTextContent() : null;

            InputDialogFragment inputDialogFragment = InputDialogFragment.newInstance(content);
            inputDialogFragment.setListener(this.editDialogListener);
            return inputDialogFragment;
        }
        return super.createDialogFragment(tag);
    }

    @Override
    protected View createDialogView(String tag) {
        // Sensitive-content dialog. Continue just closes it. Skip moves to the next episode; on
        // the last one it advances when reward info exists, or else shows a toast and closes the
        // reader.
        if (tag.equals("comic_sensitive_content")) {
            ContinueSkipView continueSkipView = new ContinueSkipView(this);
            continueSkipView.setContinueClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ReadActivity.this.dismissDialog("comic_sensitive_content");
                }
            });
            continueSkipView.setSkipClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (ReadActivity.this.episodeIndex < ReadActivity.this.comicInfo.episodesCount) {
                        ReadActivity.this.dismissDialog("comic_sensitive_content");
                        ReadActivity.this.advanceEpisode();
                    } else {
                        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findById(ReadActivity.this.cartoonId, ReadActivity.this.episodeId);
                        if (ReadActivity.this.hasRewardInfo(episode)) {
                            ReadActivity.this.advanceEpisode();
                        } else {
                            ToastUtils.showShort(ReadActivity.this.getString(com.bravovio.comic.base.res.R.string.w0));
                            ReadActivity.this.finishWithResult();
                        }
                    }
                }
            });
            return continueSkipView;
        }
        return super.createDialogView(tag);
    }

    @Override
    protected Fragment wrapViewAsFragment(View contentView) {
        // The sensitive-content dialog cannot be dismissed by back or by touching outside, so a
        // choice is required.
        if (contentView instanceof ContinueSkipView) {
            ViewDialogFragment viewDialogFragment = ViewDialogFragment.newInstance();
            viewDialogFragment.setContentView(contentView);
            viewDialogFragment.setCanceledOnTouchOutside(false);
            viewDialogFragment.setCancelable(false);
            return viewDialogFragment;
        }
        return super.wrapViewAsFragment(contentView);
    }

    @Override
    protected void setAutoPayState(int isAutoBuy) {
        super.setAutoPayState(isAutoBuy);
        this.readView.setSupportSubscribe(isAutoBuy);
    }

    @Override
    protected void shareText(String title, String url) {
        super.shareText(title, url);
        AnalyticsEvents.logShare("System", "main.player_comic.dialog_more_share.0");
    }

    @Override
    protected boolean isAdEnabled() {
        return true;
    }

    /**
     * 1234 is the code showPayBox uses for login. Afterwards the pay panel's action is triggered
     * again.
     */
    @Override
    public void onCountChanged(int requestCode) {
        if (1234 == requestCode) {
            if (this.readView != null)
                this.readView.payPanel.triggerActionClick();
        } else {
            super.onCountChanged(requestCode);
        }
    }

    /**
     * Prepares the next interstitial and deselects the ad option in the pay panel.
     */
    @Override
    public void onAdDismissed() {
        super.onAdDismissed();
        initAdView(this.readView.overlayFrame);
        hideAdLayout();
    }

    @Override
    protected void onDialogClosed() {
        super.onDialogClosed();
        updateAdLayout(false);
    }

    @Override
    protected void onAdLoaded(int first, int second) {
        super.onAdLoaded(first, second);
    }

    /**
     * After login the purchase check runs again for the current episode.
     */
    @Override
    protected void onLoginRefreshed() {
        super.onLoginRefreshed();
        buyEpisodeDefault(this.episodeId, this.episodeIndex);
    }

    /**
     * Does nothing in the no-episode state. The retry view fetches the detail again, and an error
     * title reloads the episode at lastPage.
     */
    public void retryLoad() {
        if (isErrorShowing()) {
            if (this.noEpisodeView.getVisibility() == View.VISIBLE)
                return;
            if (this.retryView.getVisibility() == View.VISIBLE) {
                requestCartoonInfo();
            } else {
                startShowComicContent(this.episodeIndex, this.lastPage);
            }
        }
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("player_comic.0.0");
    }

    /**
     * from_web_activity_id is added only when the source spm is main.activity.0.0.
     */
    @Override
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        String fromSpmid = getIntent().getStringExtra("from_spmid");
        bundle.putString("from_spmid", fromSpmid);
        if (fromSpmid != null && fromSpmid.equals("main.activity.0.0"))
            bundle.putString("from_web_activity_id", getIntent().getStringExtra("from_web_activity_id"));
        return bundle;
    }

    @Override
    public boolean enable() {
        return true;
    }

    private void onAutoPayChanged(CompoundButton buttonView, boolean isChecked) {
        // Ignores a change that matches the current state (1 for checked, -1 for unchecked);
        // otherwise it reports and updates auto-pay.
        if (isChecked && this.autoPayState == 1 || !isChecked && this.autoPayState == -1)
            return;
        Bundle bundle = new Bundle();
        bundle.putInt("cartoon_id", this.cartoonId);
        bundle.putInt("auto_pay", isChecked ? 1 : 0);
        SpmReporter.reportClick("player_comic.auto_pay.0", bundle);
        updateAutoPay(isChecked);
    }

    /**
     * Fetches the detail again and stops auto-read.
     */
    private void onRetryClick(View v) {
        requestCartoonInfo();
        if (AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
    }

    private void onRefreshClick(View v) {
        if (AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
    }

    private void onTopClick(View v) {
        if (AutoReadManager.INSTANCE.isAutoReadActive())
            this.readView.stopAutoRead();
    }

    /**
     * Called with the resolved episode id, or -1 when the lookup failed.
     */
    public interface OnEpisodeIdLoadedListener {
        void onLoaded(int episodeId);
    }

}
