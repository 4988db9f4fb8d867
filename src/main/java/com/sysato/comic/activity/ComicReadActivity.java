/*
 * Displays one comic episode as a vertical list of pictures, with title, navigation, like, reward,
 * orientation and ad controls around it. onCreate builds the comic detail from a cached copy
 * merged with downloaded-episode state. It then calls loadEpisodeContent, which gets pictures from
 * local download data or through BookApi and also requests custom content. Responses arrive as
 * EventBus events on the main thread; each sets a loaded flag, and tryShowPictures renders only
 * when both flags are set, so resetReadState must clear them before any episode change. Episode
 * switches go through AccountLogic.checkEpisode, and pendingEpisode lets a detail refresh after
 * login re-run that check.
 */
package com.sysato.comic.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.sysato.comic.R;
import com.sysato.comic.apps.BaseActivity;
import com.sysato.comic.apps.LoginActivity;
import com.sysato.comic.constants.WebServiceCode;
import com.sysato.comic.download.data.DownloadDataLoader;
import com.sysato.comic.layouts.RewardDialogView;
import com.sysato.comic.layouts.dialog.PayDialogManager;
import com.sysato.comic.layouts.read.ReadCustomListener;
import com.sysato.comic.layouts.read.ReadFunctionView;
import com.sysato.comic.layouts.read.ReadLayout;
import com.sysato.comic.layouts.read.ReadTitleView;
import com.sysato.comic.logics.AppSession;
import com.sysato.comic.logics.BookHistoryLogic;
import com.sysato.comic.logics.account.AccountLogic;
import com.sysato.comic.logics.account.EpisodeLoadListener;
import com.sysato.comic.logics.book.BookApi;
import com.sysato.comic.models.ApiComicPicturesResult;
import com.sysato.comic.models.ComicCustomContentResult;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.PostResult;
import com.sysato.comic.utils.Utils;
import com.bravovio.ad.AdCardView;
import com.bravovio.ad.AdListener;
import com.bravovio.web.RequestError;
import com.bravovio.web.RequestResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ComicReadActivity extends BaseActivity {
    /**
     * Request code compared in onActivityResult to recognise the return from login.
     */
    private static final int REQUEST_LOGIN = 1000;
    private ReadLayout readLayout;
    private ReadTitleView titleView;
    private ReadFunctionView functionView;
    private RecyclerView pictureList;
    private LinearLayoutManager layoutManager;
    private PictureAdapter pictureAdapter;
    private FrameLayout topAdContainer;
    private FrameLayout bottomAdContainer;
    private AdCardView topAd;
    private AdCardView bottomAd;
    RewardDialogView rewardDialog;
    /**
     * True while the top ad is on screen; goBack uses it to choose between dismissing the ad and
     * leaving.
     */
    private boolean adShowing;
    long lastClickTime;
    /**
     * Width in pixels captured in onCreate; applyPictures scales every picture to it.
     */
    int screenWidth;
    int episodeId;
    int comicId;
    ComicDetailResult.ComicDetail comicDetail;
    EventBus eventBus;
    /**
     * Holds the downloaded copy of the comic only when the current episode's download state was 1
     * or 2 at load time; otherwise it keeps its previous value, which may be null.
     */
    private ComicDetailResult.ComicDetail downloadedDetail;
    /**
     * Passed to the adapter with the pictures; set only on the local-download path.
     */
    private boolean fromDownload;

    /**
     * This flag and customLoaded gate tryShowPictures; each is set by a success or an error for
     * its own request.
     */
    private boolean picturesLoaded;
    private boolean customLoaded;
    private ApiComicPicturesResult pictures;
    private ComicCustomContentResult customContent;
    /**
     * -1 means the saved position has not been read yet, so loadScrollPosition reads it only once.
     */
    private int scrollPosition = -1;
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action must match the one registered in registerDownloadReceiver.
            if ("download_update_broadcast".equals(intent.getAction())) {
                loadDownloadedDetail();
                // Passing null skips the copy step, so applyDetail only merges the new download
                // states into the current detail.
                applyDetail(null);
            }
        }
    };
    private AdListener adListener = new AdListener() {
        @Override
        public boolean onAdEvent(AdListener.ADS ad, HashMap<String, Object> extras) {

            // START marks the ad as showing; CLOSE clears the flag and runs goBack, which saves
            // progress and may try to show the top ad again. CLOSE returns true; every other event
            // returns false.
            if (AdListener.ADS.START == ad) {
                adShowing = true;
            } else if (AdListener.ADS.CLOSE == ad) {
                adShowing = false;
                goBack();
                return true;
            }
            return false;
        }
    };

    View.OnClickListener closeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            goBack();
        }
    };

    private View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            nextEpisode();
        }
    };

    private View.OnClickListener previousClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            previousEpisode();
        }
    };

    private View.OnClickListener likeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            likeEpisode();
        }
    };

    private View.OnClickListener orientationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            toggleOrientation();
        }
    };

    private View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            goBack();
        }
    };

    private View.OnClickListener rewardClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            handleRewardClick();
        }
    };

    private ReadCustomListener customListener = new ReadCustomListener() {
        @Override
        public void onComicError() {
            // The current episode is reloaded from scratch: flags and adapter are cleared before
            // the new requests go out.
            resetReadState();
            loadEpisodeContent();
        }
    };

    private View.OnClickListener rewardDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Only an Integer tag triggers the reward request; any other tag just closes the
            // dialog.
            if (tag instanceof Integer) {
                BookApi.rewardComic(comicDetail.id, (Integer) tag, eventBus);
            }
            removeDialogFragment("pay_dialog");
        }
    };

    private View.OnClickListener dialogBackListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            removeDialogFragment("pay_dialog");
        }
    };

    private EpisodeLoadListener episodeLoadListener = new EpisodeLoadListener() {

        @Override
        public void onEpisodeReady(ComicDetailResult.ComicEpisode episode) {
            // episodeId must change before the reset and reload, because loadEpisodeContent and
            // the later event handlers all look up the episode by this id.
            episodeId = episode.id;
            resetReadState();
            loadEpisodeContent();
            onEpisodeSelected(episode);
        }
    };
    /**
     * Episode the reader asked to move to, kept until checkEpisode is re-run after a detail
     * refresh or cleared on a login result of 1012.
     */
    private ComicDetailResult.ComicEpisode pendingEpisode;

    final void toggleOrientation() {
        int orientation = AppSession.getReadOrientation(getApplicationContext());
        // Stored values other than 0 and 1 are left unchanged.
        switch (orientation) {
            case 0:
                changeOrientation(1);
                break;
            case 1:
                changeOrientation(0);
                break;
        }
    }

    final void loadEpisodeContent() {
        // State 1 sets the adapter to status 3 without requesting pictures, so picturesLoaded
        // stays false here; state 2 reads local files; every other value, including 4 for an
        // unknown episode, requests pictures online.
        int state = getEpisodeState(comicDetail, episodeId);
        switch (state) {
            case 1:
                showLockedState();
                break;
            case 2:
                loadDownloadedPictures();
                break;
            default:
                requestOnlinePictures();
                break;
        }
        // Custom content is requested for every state so tryShowPictures can combine it with the
        // pictures.
        requestCustomContent();
    }

    final void loadDownloadedPictures() {
        // Local loading is synchronous, so the flag is set before tryShowPictures checks it.
        picturesLoaded = true;
        fromDownload = true;
        pictures = DownloadDataLoader.loadPictures(getApplicationContext(), episodeId);
        tryShowPictures();
    }

    private void showLockedState() {
        pictureAdapter.setStatus(3);
    }

    final void requestOnlinePictures() {
        // Status 1 is shown while the online request is pending; the answer comes back through
        // onPicturesEvent or onErrorEvent.
        pictureAdapter.setStatus(1);
        BookApi.requestPictures(episodeId, eventBus);
    }

    final void requestCustomContent() {
        BookApi.requestCustomContent(episodeId, eventBus);
    }

    // Shows the pictures once both the picture list and the custom content have arrived.
    private void tryShowPictures() {
        // Whichever response arrives last triggers rendering; the first one only records its flag.
        if (customLoaded && picturesLoaded) {
            if (pictures != null && pictures.pictures != null) {
                if (customContent != null && customContent.content != null) {
                    List<ApiComicPicturesResult.ApiPictureResult> resultList = new ArrayList<>((pictures.pictures.length + 1));
                    resultList.addAll(Arrays.asList(pictures.pictures));
                    ApiComicPicturesResult src = new ApiComicPicturesResult();
                    src.pictures = new ApiComicPicturesResult.ApiPictureResult[resultList.size()];
                    ApiComicPicturesResult.ApiPictureResult customPicture = new ApiComicPicturesResult.ApiPictureResult();
                    customPicture.height = customContent.content.height;
                    customPicture.width = customContent.content.width;
                    customPicture.imageUrl = customContent.content.imageUrl;
                    int customIndex = customContent.content.position;
                    // Placement of the extra picture: with 5 pictures, position 2 inserts it at
                    // index 2 so it becomes the third of six; a position of 0 or less puts it
                    // first; position 9 exceeds the size of 5 and inserts at index 4.
                    if (customIndex <= 0) {
                        resultList.add(0, customPicture);
                    } else if (customIndex > resultList.size()) {
                        resultList.add((resultList.size() - 1), customPicture);
                    } else {
                        resultList.add(customIndex, customPicture);
                    }
                    src.pictures = resultList.toArray(src.pictures);
                    applyPictures(src);
                } else {
                    applyPictures(pictures);
                }
            } else {
                // Both requests finished but no pictures are available, so the adapter shows
                // status 2.
                pictureAdapter.setStatus(2);
            }
            // Title, navigation and like state are refreshed even when no pictures are shown,
            // since the episode may have changed.
            updateEpisodeTitle();
            updateNavigation();
            updateLikeButton();
        }
    }

    private void markEpisodeLiked() {
        // findCurrentEpisodeIndex falls back to 0, so an id missing from the list marks the first
        // episode.
        int index = findCurrentEpisodeIndex();
        // Updating the local flag lets updateLikeButton reflect the like without reloading the
        // detail.
        comicDetail.episodes[index].liked = true;
    }

    private void updateLikeButton() {
        int index = findCurrentEpisodeIndex();
        readLayout.setLikeBtnStatus(comicDetail.episodes[index].liked);
    }

    private void loadScrollPosition() {
        if (scrollPosition == -1) {
            scrollPosition = BookHistoryLogic.getReadPosition(getApplicationContext(), comicDetail.id, episodeId);
        }
    }

    private void updateTitle() {
        titleView.setTitle(comicDetail.title);
    }

    private void updateEpisodeTitle() {
        if (comicDetail == null || comicDetail.episodes == null) {
            return;
        }
        String title = null;
        for (ComicDetailResult.ComicEpisode episode : comicDetail.episodes) {
            if (episodeId == episode.id) {
                title = episode.title;
                break;
            }
        }
        // A null title is passed when the id is not in the list.
        titleView.setEpisode(title);
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("download_update_broadcast");
        registerReceiver(downloadReceiver, filter);
    }

    final void resetReadState() {
        picturesLoaded = false;
        customLoaded = false;
        fromDownload = false;
        pictures = null;
        customContent = null;
        // The adapter is emptied so the previous episode's pictures are not shown while the next
        // ones load.
        pictureAdapter.clear();
    }

    final void handleRewardClick() {
        // Without a login the reader is sent to LoginActivity with the source "read_reward", which
        // onActivityResult checks to reopen the reward flow.
        if (AccountLogic.isLoggedIn()) {
            showRewardDialog();
        } else {
            Utils.startActivityWithSource(this, LoginActivity.class, "read_reward");
        }
    }

    final void nextEpisode() {
        int currentIndex = findCurrentEpisodeIndex();
        // With 3 episodes and the current index 2, the condition fails and nothing happens,
        // matching the disabled next button.
        if (currentIndex < comicDetail.episodes.length-1) {
            ComicDetailResult.ComicEpisode next = comicDetail.episodes[currentIndex + 1];
            // pendingEpisode is recorded before the check so a later detail refresh can re-run it
            // for the same episode.
            pendingEpisode = next;
            AccountLogic.checkEpisode(next, episodeLoadListener);
        }
    }


    final void previousEpisode() {
        int currentIndex = findCurrentEpisodeIndex();
        if (currentIndex > 0) {
            ComicDetailResult.ComicEpisode previous = comicDetail.episodes[currentIndex - 1];
            pendingEpisode = previous;
            AccountLogic.checkEpisode(previous, episodeLoadListener);
        }
    }

    final void likeEpisode() {
        BookApi.likeEpisode(episodeId, eventBus);
    }

    private void clearPendingEpisode() {
        pendingEpisode = null;
    }

    private void saveReadProgress() {
        int currentIndex = findCurrentEpisodeIndex();
        int readPosition = layoutManager.findFirstVisibleItemPosition();
        // The episode index is stored 1-based, and the position is the first visible list item,
        // which is the value later read back into scrollPosition.
        BookHistoryLogic.saveReadHistory(getApplication(), comicDetail, episodeId, currentIndex + 1, readPosition);
    }

    private void showRewardDialog() {
        FragmentTransaction ft = getSupportFragmentManager().a();
        // The lookup uses the same "pay_dialog" tag under which the new dialog is shown, so a
        // dialog already on screen is found first.
        Fragment prev = getSupportFragmentManager().findFragmentByTag("pay_dialog");
        if (prev != null) {
            ft.a(prev);
        }

        PayDialogManager payDialog = PayDialogManager.newInstance();
        rewardDialog = new RewardDialogView(getApplicationContext());
        rewardDialog.setTitle(comicDetail.rewardTitle);
        rewardDialog.setOrientation(getApplication());
        rewardDialog.setRewardClickListener(rewardDialogListener);
        rewardDialog.setBackViewClickListener(dialogBackListener);

        payDialog.setDialogView(rewardDialog);
        payDialog.show(ft, "pay_dialog");
    }

    /**
     * Returns the downloadState of the episode with the given id, or 4 when the detail, its
     * episode list or the id is missing.
     */
    private int getEpisodeState(ComicDetailResult.ComicDetail detail, int episodeId) {
        if (null != detail && null != detail.episodes) {
            for (ComicDetailResult.ComicEpisode episode : detail.episodes) {
                if (episodeId == episode.id) {
                    return episode.downloadState;
                }
            }
        }
        return 4;
    }

    private void refreshComicDetail(int comicId, EventBus eventBus) {
        // The request carries REFRESH_COMIC_DETAIL, and its ComicDetailResult reaches
        // onReFreshDetailInfo.
        BookApi.requestComicDetail(comicId, true, WebServiceCode.REFRESH_COMIC_DETAIL, eventBus);
    }

    private void applyPictures(ApiComicPicturesResult result) {
        if (result == null || result.pictures == null) {
            return;
        }
        // Heights are computed once here and given to both the layout and the adapter so they
        // agree on item sizes.
        int length = result.pictures.length;
        int[] viewHeights = new int[length];
        for (int i = 0; i < length; i++) {
            ApiComicPicturesResult.ApiPictureResult apiInfo = result.pictures[i];
            // Keeps the aspect ratio at screen width; the multiplication runs before the integer
            // division, so with screenWidth 1080 and a 800x1200 picture the height is
            // 1080*1200/800 = 1620.
            int height = screenWidth * apiInfo.height / apiInfo.width;
            viewHeights[i] = height;
        }
        readLayout.setPictureHeights(viewHeights);
        pictureAdapter.setPictureHeights(viewHeights);
        pictureAdapter.setPictures(result, fromDownload);
        // Scrolls to the saved position read by loadScrollPosition; it stays -1 when
        // loadScrollPosition has not run.
        pictureList.scrollToPosition(scrollPosition);
    }

    private void applyDetail(ComicDetailResult.ComicDetail storage) {
        // A new detail object is built from the stored fields, but the episode objects are the
        // same references as in storage, so later changes to them also show in the stored data.
        if (storage != null) {
            comicDetail = new ComicDetailResult.ComicDetail();
            comicDetail.id = storage.id;
            comicDetail.description = storage.description;
            comicDetail.updateStatus = storage.updateStatus;
            comicDetail.author = storage.author;
            comicDetail.coverUrl = storage.coverUrl;
            comicDetail.title = storage.title;
            comicDetail.episodes = new ComicDetailResult.ComicEpisode[storage.episodes.length];
            // Episodes are copied in reverse: a stored order of e3, e2, e1 becomes e1, e2, e3
            // here, and every index-based lookup in this class relies on that order.
            for (int i = storage.episodes.length - 1, j = 0; i >=0; i--, j++) {
                comicDetail.episodes[j] = storage.episodes[i];
            }
        }
        // With no cached detail the downloaded detail is used as is; with both, only each matching
        // episode's downloadState is copied across.
        if (comicDetail == null && downloadedDetail != null && downloadedDetail.episodes != null) {
            comicDetail = downloadedDetail;
        } else if (comicDetail != null && downloadedDetail != null && downloadedDetail.episodes != null) {
            for (ComicDetailResult.ComicEpisode downloaded : downloadedDetail.episodes) {
                for (ComicDetailResult.ComicEpisode episode : comicDetail.episodes) {
                    if (episode.id == downloaded.id) {
                        episode.downloadState = downloaded.downloadState;
                        break;
                    }
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LOGIN) {
            // 1001 repeats the reward flow when login started from the reward button, and
            // otherwise refreshes the detail so pay state is current; 1012 abandons the pending
            // episode move.
            switch (resultCode) {
                case 1001:
                    if (data != null) {
                        String loginFrom = data.getExtras().getString("login_from", null);
                        if (!TextUtils.isEmpty(loginFrom) && "read_reward".equals(loginFrom)) {
                            handleRewardClick();
                        } else {
                            refreshComicDetail(comicDetail.id, eventBus);
                        }
                    }
                    break;
                case 1012:
                    clearPendingEpisode();
                    break;
            }
        }
    }

    private void onEpisodeSelected(ComicDetailResult.ComicEpisode episode) {
    }

    private void removeDialogFragment(String key) {
        FragmentTransaction ft = getSupportFragmentManager().a();
        Fragment prev = getSupportFragmentManager().findFragmentByTag(key);
        if (prev != null) {
            ft.a(prev);
        }
        ft.b();
    }

    private void updateNextButton(int i) {
        // With 3 episodes, index 2 or more disables next and index 0 or less disables previous.
        if (i >= comicDetail.episodes.length - 1) {
            functionView.disableNext();
        } else {
            functionView.enableNext();
        }
    }

    private void updatePreviousButton(int i) {
        if (i <= 0) {
            functionView.disablePrevious();
        } else {
            functionView.enablePrevious();
        }
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        if (null != intent) {
            // Both ids default to -1, which onCreate treats as missing and finishes.
            episodeId = intent.getIntExtra("episode_id", -1);
            comicId = intent.getIntExtra("id", -1);
        }
    }

    private void changeOrientation(int orientation) {
        // Nothing changes when the stored orientation already matches the requested one.
        if (AppSession.getReadOrientation(getApplicationContext()) != orientation) {
            int savedOrientation;
            switch (orientation) {
                case 0:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    savedOrientation = 0;
                    break;
                case 1:
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    savedOrientation = 1;
                    break;
                // Unknown values request no orientation but still store 0.
                default:
                    savedOrientation = 0;
                    break;
            }
            // The function view is told whether the orientation is portrait before the choice is
            // persisted.
            functionView.setOrientation(savedOrientation == 0);
            AppSession.setReadOrientation(getApplicationContext(), savedOrientation);
        }
    }

    private ComicDetailResult.ComicDetail loadCachedDetail() {
        // Reads the cached comic result for comicId and returns only its detail.
        return BookApi.getCachedDetail(comicId).detail;
    }

    private void loadDownloadedDetail() {
        ComicDetailResult.ComicDetail downloaded = DownloadDataLoader.loadComicDetail(comicId);
        // The state is checked for the current episode only; a comic with that episode in any
        // other state leaves downloadedDetail unchanged.
        int state = DownloadDataLoader.getEpisodeState(downloaded, episodeId);
        if (state == 2 || state == 1) {
            downloadedDetail = downloaded;
        }
    }

    private void bindViews() {
        titleView = readLayout.titleView;
        functionView = readLayout.functionView;
        pictureList = readLayout.recyclerView;
        topAdContainer = readLayout.topAdContainer;
        bottomAdContainer = readLayout.bottomAdContainer;
    }

    private void setupTopAd() {
        // A previous top ad is detached from its container and listener before a new one is
        // created, and adShowing is reset with it.
        if (null != topAd) {
            topAdContainer.removeView(topAd);
            topAd.setListener(null);
            topAd = null;
        }
        adShowing = false;
        topAd = new AdCardView(this);
        topAd.setPosition("reader");
        topAd.loadAd();
        topAdContainer.addView(topAd);
        topAd.setListener(adListener);
    }

    private void setupPictureList() {
        pictureAdapter = new PictureAdapter(this, getApplicationContext());
        layoutManager = new LinearLayoutManager(getApplicationContext());
        pictureList.setLayoutManager(layoutManager);
        pictureList.setAdapter(pictureAdapter);
    }

    private void bindListeners() {
        readLayout.setNextClickListener(nextClickListener);
        readLayout.setPreviousClickListener(previousClickListener);
        readLayout.setLikeClickListener(likeClickListener);
        readLayout.setOrientationClickListener(orientationClickListener);
        readLayout.setOnCustomListener(customListener);
        readLayout.setRewardClickListener(rewardClickListener);
        readLayout.setBackClickListener(backClickListener);
    }

    final void updateNavigation() {
        int currentIndex = findCurrentEpisodeIndex();
        updateNextButton(currentIndex);
        updatePreviousButton(currentIndex);
    }

    private int findCurrentEpisodeIndex() {
        // Returns 0 when the id is not found, so callers treat an unknown episode as the first
        // one; ids 10, 11, 12 with episodeId 12 give index 2.
        int currentIndex = 0;

        int length = comicDetail.episodes.length;

        for (int i = 0; i < length; i++) {
            ComicDetailResult.ComicEpisode episode = comicDetail.episodes[i];
            if (episodeId == episode.id) {
                currentIndex = i;
                break;
            }
        }
        return currentIndex;
    }

    private void applyOrientationPreference() {
        int orientation = AppSession.getReadOrientation(getApplicationContext());
        // Stored 1 requests landscape and 0 portrait; any other value requests nothing, yet the
        // function view is still set to portrait because only 1 counts as landscape.
        if (orientation == 1) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (orientation == 0) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        functionView.setOrientation(orientation != 1);
    }

    protected void setupBottomAd() {
        bottomAd = new AdCardView(this).setBannerMode(true).setShowCloseButton(false);
        bottomAd.setAdKey("YOUR_AD_KEY");
        // The bottom ad shares adListener with the top ad, so its START and CLOSE events also
        // drive adShowing and goBack.
        bottomAd.setListener(adListener);
        bottomAd.loadAd();
        bottomAdContainer.addView(bottomAd);
    }


    // Leaving the reader may first show the top ad; a second back dismisses it.
    @Override
    public void goBack() {
        if (adShowing) {
            // After the ad is dismissed topAd is null, so the next back press goes straight to
            // super.goBack.
            if (topAd != null) {
                topAd.dismiss();
                topAd.setListener(null);
                topAd = null;
                adShowing = false;
            }
        } else {
            // Progress is saved before any attempt to leave, so it is kept whether the ad shows or
            // the activity exits.
            saveReadProgress();
            if (topAd == null || !topAd.showAd()) {
                super.goBack();
            }else {
                // showAd returned true, so the screen stays open and the next back press dismisses
                // the ad.
                adShowing = true;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        // Both ids are required; a missing one closes the screen before any view is built.
        if (comicId < 0 || episodeId < 0) {
            finish();
        } else {
            // The downloaded detail must be loaded before applyDetail so the merge can see it.
            ComicDetailResult.ComicDetail storage = loadCachedDetail();
            loadDownloadedDetail();
            applyDetail(storage);

            // Neither a cached nor a downloaded detail exists, so there is nothing to read.
            if (comicDetail == null) {
                finish();
            } else {
                // The order matters: the width and views exist before pictures can be sized, the
                // adapter exists before loadEpisodeContent clears or sets it, the bus is
                // registered before any request is sent, and loadScrollPosition runs before
                // pictures arrive so they open at the saved position.
                screenWidth = getResources().getDisplayMetrics().widthPixels;
                readLayout = new ReadLayout(getApplicationContext());
                setContentView(readLayout);
                bindViews();
                setupTopAd();
                setupBottomAd();
                setupPictureList();
                bindListeners();
                updateLikeButton();
                if (eventBus == null) {
                    eventBus = EventBus.a();
                    eventBus.a(this);
                }
                loadScrollPosition();
                updateNavigation();
                applyOrientationPreference();
                loadEpisodeContent();
                updateTitle();
                updateEpisodeTitle();

                registerDownloadReceiver();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomPictureEvent(ComicCustomContentResult result) {
        // A null result still counts as loaded; tryShowPictures then shows the pictures without
        // the extra item.
        customLoaded = true;
        customContent = result;

        tryShowPictures();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (eventBus != null) {
            eventBus.b(this);
        }
        unregisterReceiverSafely(downloadReceiver);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorEvent(RequestError error) {
        // A failed request marks its side as loaded so rendering is not blocked: a custom-content
        // failure shows the plain pictures, and a pictures failure leads to adapter status 2.
        if (WebServiceCode.CUSTOM_CONTENT == error.mServiceCode) {
            customLoaded = true;
            tryShowPictures();
        } else if (WebServiceCode.COMIC_PICTURES == error.mServiceCode) {
            picturesLoaded = true;
            tryShowPictures();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPicturesEvent(ApiComicPicturesResult result) {
        // Stored even when null; tryShowPictures treats a null list as no pictures.
        picturesLoaded = true;
        pictures = result;

        tryShowPictures();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostEvent(RequestResult result) {
        // Only the like result is handled here; other RequestResult events are ignored.
        if (WebServiceCode.LIKE_EPISODE == result.mServiceCode) {
            markEpisodeLiked();
            updateLikeButton();
            String message = getString(R.string.like_episode_success);
            showToast(getApplication(), message);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPostResult(PostResult result) {
        // A reward success only shows a message; the dialog has already been closed by
        // rewardDialogListener.
        if (WebServiceCode.REWARD_COMIC == result.mServiceCode) {
            showToast(getApplication(), R.string.detail_dialog_reward_success_text);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReFreshDetailInfo(ComicDetailResult result) {
        // Any ComicDetailResult is ignored unless an episode move is waiting.
        if (pendingEpisode != null) {
            ComicDetailResult.ComicEpisode localEpisode = null;
            for (ComicDetailResult.ComicEpisode temp : comicDetail.episodes) {
                if (temp.id == pendingEpisode.id) {
                    localEpisode = temp;
                    break;
                }
            }

            ComicDetailResult.ComicEpisode remoteEpisode = null;
            if (result != null && result.detail != null && result.detail.episodes != null) {
                for (ComicDetailResult.ComicEpisode temp : result.detail.episodes) {
                    if (temp.id == pendingEpisode.id) {
                        remoteEpisode = temp;
                        break;
                    }
                }
            }
            // Only pay-related fields are copied from the refreshed detail, so the local episode
            // keeps its download state and other fields.
            if (localEpisode != null && remoteEpisode != null) {
                localEpisode.payStatus = remoteEpisode.payStatus;
                localEpisode.purchased = remoteEpisode.purchased;
                localEpisode.price = remoteEpisode.price;
            }

            // The check runs again with the updated pay data; on success episodeLoadListener
            // switches to the episode.
            AccountLogic.checkEpisode(localEpisode, episodeLoadListener);
        }
    }
}
