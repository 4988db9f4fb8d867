package com.sysato.comic.apps;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.bravovio.ad.BannerAdView;
import com.sysato.comic.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;

import org.greenrobot.eventbus.EventBus;

import access.AccessChecker;
import api.RequestCodes;
import app.comic.util.CartoonApi;
import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import callback.ResponseCallback;

/**
 * Base of the detail page of a comic, video or book: it holds the shown detail and the episode
 * picked, opens the reader or player for an episode (or at the reading history when the episode
 * is -1), requests the detail again and hands the answer to its subclass, and keeps the page's ad.
 */
public abstract class ComicDetailActivity extends BaseActivity {
    protected ComicDetailResult.ComicDetail comicDetail;
    /** The id saved across a restart, used when the intent carries none. */
    protected int pendingDetailId = -1;
    protected ComicDetailEpisodesResult.Episode currentEpisode;
    protected boolean forceUnlocked;
    /** The window's content frame, for overlays such as the guide. */
    protected FrameLayout rootFrame;
    private Activity hostActivity;
    private ViewGroup adContainer;
    private ProgressDialog progressDialog;

    /** Detail answers: the one asked for again (REFRESH_REQUEST when the page comes back) or after a login. */
    protected com.bravovio.web.ResponseCallback taskListener = new com.bravovio.web.ResponseCallback() {
        @Override
        public void onResponse(com.bravovio.web.WebResponse response) {
            if (response == null || !(response.result instanceof ComicDetailResult)) {
                return;
            }
            ComicDetailResult result = (ComicDetailResult) response.result;
            if (result.data == null || comicDetail == null || result.data.id != comicDetail.id) {
                return;
            }
            ComicCache.put(result);
            if (response.requestCode == RequestCodes.REFRESH_REQUEST) {
                onDetailRefreshed(result.data);
            } else {
                onDetailLoaded(result.data);
            }
        }
    };

    /** Posts answers onto the page's own bus (eventBus), where its @Subscribe methods take them. */
    protected ResponseCallback busCallback = new ResponseCallback() {
        @Override
        public void onResult(Object result) {
            EventBus bus = eventBus;
            if (bus != null && result != null) {
                bus.post(result);
            }
        }
    };

    /** An episode row (its tag is the episode) opens that episode. */
    protected View.OnClickListener readClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag instanceof ComicDetailEpisodesResult.Episode) {
                currentEpisode = (ComicDetailEpisodesResult.Episode) tag;
                openReadOrDetail(currentEpisode.id, comicDetail.type, forceUnlocked);
            }
        }
    };

    /** Answers of a detail asked for from this page (openEpisodeByRequest) open that work's page. */
    protected com.bravovio.web.ResponseCallback detailOrderCallback = new com.bravovio.web.ResponseCallback() {
        @Override
        public void onResponse(com.bravovio.web.WebResponse response) {
            if (response != null && response.result instanceof ComicDetailResult
                    && ((ComicDetailResult) response.result).data != null) {
                ComicDetailResult result = (ComicDetailResult) response.result;
                ComicCache.put(result);
                android.content.Intent intent = new android.content.Intent(ComicDetailActivity.this, DetailActivity.class);
                intent.putExtra("detail_id", result.data.id);
                startActivity(intent);
            } else {
                showToastRes(ComicDetailActivity.this, R.string.network_error);
            }
        }
    };

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        rootFrame = findViewById(android.R.id.content);
        androidx.appcompat.widget.Toolbar toolbar = findViewById(R.id.detail_toolbar);
        if (toolbar != null) {
            setSupportActionBar(toolbar);
        }
    }

    protected void setTitleRes(int titleRes) {
        setTitle(titleRes);
    }

    public abstract void initViews();

    public void showToastRes(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    /** Dismisses the progress shown while a request of this page runs. */
    public void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /** The page's more menu: copy the link (item 3) or read the newest episode (item 4). */
    public void showMenuDialog(String tag) {
        final int[] ids = getResources().getIntArray(R.array.detail_menu_item_ids);
        new AlertDialog.Builder(this)
                .setItems(R.array.detail_menu_items, (dialog, which) -> onMenuItemSelected(ids[which]))
                .show();
    }

    protected void onMenuItemSelected(int menuId) {
    }

    public void checkLoginAndReward() {
    }

    protected void onPurchaseSuccess() {
    }

    public void setHostActivity(Activity activity) {
        hostActivity = activity;
    }

    /** Shows the page's ad in the container, once. */
    public void showAd(ViewGroup container) {
        if (container != null && (container != adContainer || isAdAbsent())) {
            adContainer = container;
            BannerAdView adView = new BannerAdView(hostActivity != null ? hostActivity : this);
            adView.setAdKey(RequestCodes.getBannerSlot());
            container.addView(adView);
            adView.showBanner();
        }
    }

    public void removeAd(ViewGroup container) {
        if (container != null) {
            container.removeAllViews();
        }
    }

    public boolean isAdAbsent() {
        return adContainer == null || adContainer.getChildCount() == 0;
    }

    /** Opens the comic episode with this id, or the episode of the reading history for -1. */
    public void readEpisode(int episodeId) {
        if (episodeId == -1) {
            openByType(this, 1, comicDetail.id, null);
        } else {
            openReadOrDetail(episodeId, comicDetail.type, forceUnlocked);
        }
    }

    /** Plays the video episode with this id, or goes on from the watch history for -1. */
    public void continueReading(int episodeId) {
        openPlayer(comicDetail.id, comicDetail.type, episodeId == -1 ? -1 : indexOf(episodeId), -1);
    }

    /** Opens the book chapter with this id, or the chapter of the reading history for -1. */
    public void buyEpisodeDirect(int episodeId) {
        if (episodeId == -1) {
            openByType(this, 3, comicDetail.id, null);
        } else {
            openBookReader(comicDetail.id, indexOf(episodeId));
        }
    }

    /** Opens the episode with this id in the reader or player of the work's type. */
    protected void openReadOrDetail(int episodeId, int detailType, boolean forceUnlocked) {
        int index = indexOf(episodeId);
        if (AccessChecker.isVideoType(detailType)) {
            openPlayer(comicDetail.id, detailType, index, -1);
        } else if (AccessChecker.isBookType(detailType)) {
            openBookReader(comicDetail.id, index);
        } else if (AccessChecker.isAudioType(detailType)) {
            openSoundFiction(comicDetail.id, index, null);
        } else {
            openComicRead(comicDetail.id, index, null);
        }
    }

    protected void openBookReader(int packId, int loadPosition) {
        openFictionRead(packId, loadPosition, null);
    }

    public void openBookReaderWithAd(int packId, int loadPosition, boolean forceUnlocked) {
        openBookReader(packId, loadPosition);
    }

    protected void openBookReaderAtPosition(int packId, int position, int loadPosition, boolean forceUnlocked) {
        openFictionRead(packId, position, null);
    }

    /**
     * Plays the work's video at the 1-based episode position (-1 goes on from the history). The
     * player reads the episode from extra_episode_id alone, zero-based: position 2 is sent as 1.
     */
    protected void openPlayer(int detailId, int bookType, int position, int videoQuality) {
        openPlayer(detailId, -1, comicDetail.videoId, position > 0 ? position - 1 : -1, null);
    }

    /** Hooks of the episode access and purchase answers. */
    protected void onEpisodeAccess(int episodeId, int bookType, int quality, int old) {
    }

    protected void onUnlockResult(int episodeId, int bookType) {
    }

    protected void onPackPurchased(int state, int episodeId) {
    }

    /** The detail asked for again (taskListener) has arrived. */
    protected abstract void onDetailLoaded(ComicDetailResult.ComicDetail detail);

    /** The detail refreshed when the page comes back to the front has arrived. */
    protected abstract void onDetailRefreshed(ComicDetailResult.ComicDetail detail);

    @Override
    public void onRestart() {
        super.onRestart();
        if (comicDetail != null && eventBus != null) {
            CartoonApi.requestSplitEpisodes(comicDetail.id, true, RequestCodes.REFRESH_REQUEST, taskListener);
        }
    }

    /** Asks for the detail of another work, whose answer goes to the listener. */
    public void openEpisodeByRequest(int detailId, int detailType, int page, com.bravovio.web.ResponseCallback listener) {
        CartoonApi.requestSplitEpisodes(detailId, false, RequestCodes.REQUEST_DETAIL, listener);
    }

    /** After an episode was bought elsewhere, its lock state is fetched again with the detail. */
    public void requestByName(int episodeId, String spmId, com.bravovio.web.ResponseCallback callback) {
        EpisodeCache.removeCaches(comicDetail.id);
        openEpisodeByRequest(comicDetail.id, comicDetail.type, 1, callback);
    }

    /** The id of the work's newest episode, or -1 (the reading history) while its episodes are not known. */
    protected int latestEpisodeId() {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findByIndex(comicDetail.id, comicDetail.episodesCount);
        return episode != null ? episode.id : -1;
    }

    /** The 1-based index of the episode with this id, or 1 when the episode is not known. */
    protected int indexOf(int episodeId) {
        ComicDetailEpisodesResult.Episode episode = EpisodeCache.findById(comicDetail.id, episodeId);
        return episode != null ? episode.index : 1;
    }
}
