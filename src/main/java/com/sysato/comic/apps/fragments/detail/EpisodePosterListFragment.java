/*
 * Shows a content item's episodes as a row of range tabs above a vertical list, loading one range
 * at a time. Loading starts in onActivityCreated: loadDetail takes the total count, type and base
 * id from the cache or a request. reloadTabs then marks episodes from local history, finds the
 * last-reached episode, builds the range labels and selects the tab that holds it. Selecting a new
 * tab, by tap or by the delayed programmatic click, parses its label and asks EpisodeCache for
 * that range; the adapter switches between a loading row, an error row with a reload button, and
 * episode rows. Tapping an episode opens it through DetailActivity, or reports it to a
 * PageEventListener host, depending on the content type.
 */
package com.sysato.comic.apps.fragments.detail;

import app.comic.util.ComicUtils;
import app.comic.util.CartoonApi;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dormenix.EpisodeCache;
import app.dormenix.HistoryDb;
import app.dormenix.ComicCache;

import com.sysato.comic.apps.DetailActivity;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import app.comic.util2.PageEventListener;
import app.comic.util2.Logger;
import app.comic.util2.SpmReporter;
import app.comic.util2.ClickThrottle;

import app.rank.BaseFragment;

import app.args.FragmentArgs;

import app.navigate.ContentTypeNames;

import app.data.playrecord.PlayRecordRepository;
import app.videohistory.HistoryRepository;
import app.data.model.PlayRecord;
import audio.history.AudioBookHistory;
import api.RequestCodes;

import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.EpisodeItemViewHolder;
import app.comic.viewholder.ContainerViewHolder;
import app.comic.viewholder.SpacerViewHolder;
import view.FrameAnimationView;

import detail.DetailView;
import detail.EpisodeListView;
import episodes.EpisodeListCallback;

/**
 * Also acts as the EpisodeListView for a DetailView, which it tells after each scroll whether the
 * list is at its top; refresh, reordering and scrolling to the current episode come in through
 * that interface.
 */
public class EpisodePosterListFragment extends BaseFragment implements EpisodeListView {
    private static final String TAG = Logger.buildTag("EpisodePosterListFragme");

    /**
     * mViewMode decides the rows: mode 0 gives one row per episode, while modes 1 and 2 give a
     * single row of that type. Each data setter resets the mode to 0 and notifies, so new data
     * replaces any loading or error row.
     */
    private class EpisodeAdapter extends RecyclerView.Adapter {
        private Context mContext;
        /**
         * Episodes of the loaded range, already sorted by the fragment; null until a range loads
         * and again after clearEpisodes.
         */
        private List mEpisodes;
        /**
         * Integer episode ids read from local history by loadAdapterData; a row whose id appears
         * here gets a highlighted title.
         */
        private List mSelectedIds;
        /**
         * Episode index (not id) last reached according to history; the row whose index equals it
         * gets the title drawable.
         */
        private int mCurrentEpisode;
        /**
         * 0 for episode rows, 1 while a request is pending, 2 after a failure.
         */
        private int mViewMode;

        private int getCurrentEpisode() {
            return mCurrentEpisode;
        }

        /**
         * Linear scan compared by int value; a null or empty list highlights nothing, and every
         * element must be an Integer or the cast throws.
         */
        private boolean isSelected(int episodeId) {
            if (mSelectedIds != null && !mSelectedIds.isEmpty()) {
                for (Iterator it = mSelectedIds.iterator(); it.hasNext();) {
                    Integer id = (Integer) it.next();
                    if (id.intValue() == episodeId) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Lets the tab listener reload the already selected tab once the list has been cleared.
         */
        private boolean hasNoEpisodes() {
            return mEpisodes == null || mEpisodes.isEmpty();
        }

        private void setEpisodes(List episodes) {
            mEpisodes = episodes;
            setViewMode(0);
        }

        private void setSelectedIds(List selectedIds) {
            mSelectedIds = selectedIds;
            setViewMode(0);
        }

        private void setCurrentEpisode(int currentEpisode) {
            mCurrentEpisode = currentEpisode;
            setViewMode(0);
        }

        @Override
        public int getItemCount() {
            // In modes 1 and 2 exactly one row is shown, whatever the episode list holds.
            if (mViewMode == 2 || mViewMode == 1)
                return 1;
            return mEpisodes == null ? 0 : mEpisodes.size();
        }

        @Override
        public int getItemViewType(int i) {
            // In mode 0 a null or empty list maps to type 2; otherwise the type is the mode
            // itself, so all rows in one mode share one layout.
            if (mViewMode == 0 && (mEpisodes == null || mEpisodes.isEmpty()))
                return 2;
            return mViewMode;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int i) {
            bindItem((BaseViewHolder) viewholder, i);
        }

        public void bindItem(BaseViewHolder viewholder, int i) {
            // Only episode rows are bound; loading and error rows carry no data.
            if (getItemViewType(i) != 0)
                return;
            ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode)mEpisodes.get(i);
            EpisodeItemViewHolder episodeviewholder = (EpisodeItemViewHolder)viewholder;
            if (episode != null) {
                episodeviewholder.setCover(episode.imgUrl);
                episodeviewholder.setTitle(episode.title);
                episodeviewholder.setCount(episode.createdAt);
                episodeviewholder.setIndex(episode.likeCount);
                episodeviewholder.setTitleHighlighted(isSelected(episode.id));
                episodeviewholder.setTitleDrawable(episode.index == mCurrentEpisode);
                episodeviewholder.bindItem(episode.feeInfo);
                // The tag holds the episode, so the single shared mEpisodeClickListener can tell
                // which row was tapped.
                episodeviewholder.itemView.setTag(episode);
                episodeviewholder.itemView.setOnClickListener(mEpisodeClickListener);
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup viewgroup, int i) {
            View view = null;
            BaseViewHolder baseviewholder;
            switch(i) {
            case 0:
                baseviewholder = new EpisodeItemViewHolder(LayoutInflater.from(mContext).inflate(com.sysato.comic.detail.R.layout.item_episode_poster, viewgroup, false));
                break;
            case 2:
                View spacerview = LayoutInflater.from(mContext).inflate(com.sysato.comic.base.ui.R.layout.w, viewgroup, false);
                View morebtn = spacerview.findViewById(com.sysato.comic.base.ui.R.id.w0);
                morebtn.setOnClickListener(mMoreClickListener);
                baseviewholder = new SpacerViewHolder(spacerview);
                break;
            case 1:
                view = new FrameAnimationView(mContext);
                baseviewholder = new ContainerViewHolder((FrameAnimationView) view);
                break;
            default:
                baseviewholder = null;
                break;
            }
            return baseviewholder;
        }

        /**
         * Used by refresh and onOrderChanged so the next click on the current tab reloads instead
         * of being ignored.
         */
        public void clearEpisodes() {
            mEpisodes = null;
            setViewMode(0);
        }

        /**
         * Every mode change rebinds the whole list.
         */
        public void setViewMode(int viewmode) {
            mViewMode = viewmode;
            notifyDataSetChanged();
        }

        private EpisodeAdapter(Context context) {
            mContext = context;
        }
    }


    /**
     * Passed to buildRangeLabels and sortEpisodes. After a reorder, 0 makes episode 1 the default,
     * and any other value makes the last episode the default.
     */
    private int mOrderType;
    /**
     * Range labels, rebuilt on every findTabIndex call, so they follow the current order type and
     * total.
     */
    private String mEpisodeTitles[];
    private int mCartoonId;
    /**
     * videoId from the detail; passed along when a type 2 episode is opened.
     */
    private int mEpisodeBase;
    /**
     * type from the detail; selects the history source, the current-position lookup and how an
     * episode tap is opened.
     */
    private int mContentType;
    private int mTotalEpisodes;
    private int mCurrentTabIndex;
    /**
     * Position of the current episode inside its range; set by the latest findTabIndex call and
     * used to scroll once a range loads.
     */
    private int mCurrentEpisodeOffset;
    /**
     * Incremented per range request; callbacks carrying an older id are ignored, so a slow
     * response for an earlier tab cannot overwrite the current one.
     */
    private int mEpisodeRequestId;
    private android.widget.LinearLayout mTabGrid;
    private android.widget.HorizontalScrollView mTabContainer;
    private RecyclerView mEpisodeList;
    private LinearLayoutManager mLayoutManager;
    private EpisodeAdapter mAdapter;
    private PageEventListener mHost;
    private DetailView mPageListener;
    /**
     * Makes the first-visible tab centring run once.
     */
    private boolean mInitialized;

    /**
     * Inflates one tab per label, tagging each with its index. With no labels, no tabs are built
     * and nothing is loaded.
     */
    private void renderTabs(int defaultTabIndex) {
        int tabIndex = defaultTabIndex;
        mTabGrid.removeAllViews();
        if (mEpisodeTitles != null && mEpisodeTitles.length > 0) {
            int i = mEpisodeTitles.length;
            for (int index = 0; index < i; index++) {
                TextView tabView = (TextView) LayoutInflater.from(getContext()).inflate(com.sysato.comic.base.ui.R.layout.item_episode_tab, mTabGrid, false);
                tabView.setText(mEpisodeTitles[index]);
                tabView.setTag(Integer.valueOf(index));
                tabView.setOnClickListener(mTabClickListener);
                mTabGrid.addView(tabView);
            }

            // Clamps the wanted index into range: with 3 tabs, 5 becomes 2 and -1 (no history)
            // becomes 0.
            int selectedTab = tabIndex;
            if (selectedTab >= 0) {
                if (selectedTab >= mEpisodeTitles.length) {
                    selectedTab = mEpisodeTitles.length - 1;
                }
            } else {
                selectedTab = 0;
            }

            // The loading row shows until the delayed click below starts a range request.
            if (mAdapter != null) {
                mAdapter.setViewMode(1);
            }
            final int finalSelectedTab = selectedTab;
            // Selection goes through mTabClickListener 200 ms later, so it takes the same path as
            // a user tap, including its rule for reloading the same tab.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mTabGrid.getChildAt(finalSelectedTab).callOnClick();
                }
            }, 200L);
        }
    }

    /**
     * All three listeners are created here, before any view can bind them.
     */
    public EpisodePosterListFragment() {
        mCurrentTabIndex = 0;
        mCurrentEpisodeOffset = 0;
        mInitialized = false;
        mTabClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Object tagObj = view.getTag();
                if (tagObj == null)
                    return;
                int tabIndex = ((Integer) tagObj).intValue();
                // A tap on the already selected tab does nothing unless the list is empty, as
                // after clearEpisodes; the delayed click in renderTabs relies on this to reload
                // after a refresh or reorder.
                if (mCurrentTabIndex != tabIndex || mAdapter.hasNoEpisodes()) {
                    selectTabAt(tabIndex);
                    loadEpisodes();
                    return;
                } else {
                    // no action needed when same tab
                    return;
                }
            }

        };
        mEpisodeClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // A tap that ClickThrottle reports as rapid is dropped.
                if (ClickThrottle.isRapidClick())
                    return;
                FragmentActivity activity = getActivity();
                if (activity instanceof DetailActivity) {
                    DetailActivity host = (DetailActivity) activity;
                    Object tag = view.getTag();
                    if (tag != null) {
                        ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) tag;
                        Bundle params = new Bundle();
                        params.putInt("cartoon_id", mCartoonId);
                        params.putString("content_type", ContentTypeNames.nameOf(mContentType));
                        params.putInt("episode_id", episode.id);
                        params.putString("episode_show_type", "poster");
                        SpmReporter.reportClick("detail.episode_click.0", params);
                        // Each content type opens through a different DetailActivity method. Type
                        // 2 passes episode.index - 1, undoing the +1 that resolveCurrentPosition
                        // adds to video_episode_id, so index 5 sends 4. Other types open nothing
                        // but still record the page event.
                        if (mContentType == 1) {
                            host.openBookPage(mCartoonId, episode.index, SpmReporter.buildMainSpm("detail.episode_click.0"));
                        } else if (mContentType == 3) {
                            host.openCartoonPage(mCartoonId, episode.index, SpmReporter.buildMainSpm("detail.episode_click.0"));
                        } else if (mContentType == 4) {
                            host.openPageForResult(mCartoonId, episode.index, SpmReporter.buildMainSpm("detail.episode_click.0"));
                        } else if (mContentType == 2) {
                            host.openPageWithExtras(mCartoonId, episode.index - 1, mEpisodeBase, episode.index - 1, SpmReporter.buildMainSpm("detail.episode_click.0"));
                        }
                        host.trackPageEvent("click_episode", episode.index);
                    }
                } else {
                    // non-DetailActivity host — fall back to PageEventListener
                    Object tag = view.getTag();
                    if (tag != null) {
                        ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) tag;
                        Bundle params = new Bundle();
                        params.putInt("cartoon_id", mCartoonId);
                        params.putInt("episode_id", episode.id);
                        params.putString("episode_show_type", "poster");
                        SpmReporter.reportClick("player_video.episode_click.0", params);
                        if (mContentType == 2) {
                            mHost.onPageScroll(mCartoonId, episode.index - 1, mEpisodeBase, episode.index - 1);
                        }
                        mHost.onPageChanged("click_episode", episode.index);
                    }
                }
            }

        };
        mMoreClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The error view's reload button shows the loading row and retries the currently
                // selected tab, or the detail when no tabs exist yet.
                mAdapter.setViewMode(1);
                // No tabs means the detail never loaded, so the detail request is repeated
                // instead.
                if (mTabGrid.getChildCount() == 0) {
                    loadDetail();
                } else {
                    loadEpisodes();
                }
            }

        };
    }

    /**
     * Returns this fragment typed as EpisodeListView.
     */
    public EpisodeListView asListener() {
        EpisodeListView listener = EpisodePosterListFragment.this;
        return listener;
    }

    @Override
    public void refresh() {
        // Does nothing once detached. Otherwise it clears the list so the delayed tab click
        // reloads it, then re-reads the detail, which rebuilds the tabs and history marks.
        if (getContext() == null)
            return;
        if (mAdapter != null)
            mAdapter.clearEpisodes();
        loadDetail();
    }

    @Override
    public void setListener(DetailView pageListener) {
        mPageListener = pageListener;
    }

    /**
     * Both values are stored as strings; onActivityCreated reads them back through
     * FragmentArgs.getIntArgument, with defaults -1 and 0.
     */
    public static EpisodePosterListFragment newInstance(int cartoonId, int orderType) {
        EpisodePosterListFragment fragment = new EpisodePosterListFragment();
        Bundle args = new Bundle();
        args.putString("cartoon_id", String.valueOf(cartoonId));
        args.putString("order_type", String.valueOf(orderType));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void scrollToCurrentEpisode() {
        if (getContext() == null)
            return;
        int targetTabIndex = findTabIndex(resolveCurrentPosition());
        if (targetTabIndex == -1)
            return;
        if (targetTabIndex != mCurrentTabIndex) {
            mTabGrid.getChildAt(targetTabIndex).callOnClick();
        } else {
            scrollTabToSelected();
            scrollListToPosition(mCurrentEpisodeOffset);
        }
    }

    /**
     * Scrolls the strip so the selected tab's centre lands at the screen's horizontal centre. With
     * a 1080 px screen and a 200 px tab at x 900, the scroll is 900 - (540 - 100) = 460, which
     * moves the tab's left edge to 440 and its centre to 540.
     */
    private void scrollTabToSelected() {
        if (getContext() == null)
            return;
        View selectedTab = mTabGrid.getChildAt(mCurrentTabIndex);
        if (selectedTab != null) {
            int position[] = new int[2];
            selectedTab.getLocationOnScreen(position);
            int tabWidth = selectedTab.getWidth();
            int halfScreenWidth = getContext().getResources().getDisplayMetrics().widthPixels / 2;
            int tabXOnScreen = position[0];
            int targetOffset = tabXOnScreen - (halfScreenWidth - tabWidth / 2);
            mTabContainer.smoothScrollBy(targetOffset, 0);
        }
    }

    private void scrollListToPosition(int position) {
        // Jumps so the row sits at the top edge; later layouts keep laying out from the top.
        mLayoutManager.scrollToPositionWithOffset(position, 0);
        mLayoutManager.setStackFromEnd(false);
    }

    @Override
    public void onOrderChanged(int order) {
        if (getContext() == null)
            return;
        mOrderType = order;
        if (mAdapter == null)
            return;
        int defaultEpisode = order == 0 ? 1 : mTotalEpisodes;
        mAdapter.clearEpisodes();
        int tabIndex = findTabIndex(defaultEpisode);
        renderTabs(tabIndex);
    }

    /**
     * An out-of-range index leaves the selection as it was, but the strip is still re-centred on
     * the current tab.
     */
    private void selectTabAt(int index) {
        if (index >= 0 && index < mTabGrid.getChildCount()) {
            View targetTab = mTabGrid.getChildAt(index);
            View previousTab = mTabGrid.getChildAt(mCurrentTabIndex);
            if (previousTab != null)
                previousTab.setSelected(false);
            if (targetTab != null)
                targetTab.setSelected(true);
            mCurrentTabIndex = index;
        }
        scrollTabToSelected();
    }

    /**
     * Order matters: setSelectedIds and setCurrentEpisode each reset the adapter to mode 0, and
     * renderTabs then switches it back to the loading row before the delayed tab click.
     */
    private void reloadTabs() {
        loadAdapterData();
        int locatedEpisode = resolveCurrentPosition();
        int tabIndex = findTabIndex(locatedEpisode);
        renderTabs(tabIndex);
    }

    // Rebuilds the range labels and returns the tab containing the episode, remembering its offset in that range.
    private int findTabIndex(int episode) {
        mEpisodeTitles = ComicUtils.buildRangeLabels(mTotalEpisodes, 50, mOrderType);
        // The labels are rebuilt even when this returns -1; an episode of 0 or less, as when there
        // is no history, gives -1.
        if (mEpisodeTitles == null || episode <= 0)
            return -1;
        for (int index = 0; index < mEpisodeTitles.length; index++) {
            String bounds[] = ComicUtils.splitRangeLabel(mEpisodeTitles[index]);
            // A single-bound label matches only that exact episode. With two bounds, the offset
            // counts from the first bound in either direction: bounds 51 and 100 with episode 73
            // give 22, while bounds 100 and 51 give 27. Equal bounds meet neither test.
            if (bounds.length == 1) {
                int singleEp = ComicUtils.parseIntOrDefault(bounds[0], 0);
                if (episode == singleEp) {
                    mCurrentEpisodeOffset = 0;
                    return index;
                }
            } else {
                int low = ComicUtils.parseIntOrDefault(bounds[0], 0);
                int high = ComicUtils.parseIntOrDefault(bounds[1], 0);
                if (high > low && episode >= low && episode <= high) {
                    mCurrentEpisodeOffset = episode - low;
                    return index;
                }
                if (high < low && episode >= high && episode <= low) {
                    mCurrentEpisodeOffset = low - episode;
                    return index;
                }
            }
        }

        return -1;
    }

    private void loadEpisodes() {
        int episodeIndex = 0;
        int rangeLimit = 0;
        View selectedTab = mTabGrid.getChildAt(mCurrentTabIndex);
        // The range comes from the selected tab's own text.
        String title = ((TextView) selectedTab).getText().toString();
        String rangeParts[] = ComicUtils.splitRangeLabel(title);
        if (rangeParts.length > 0) {
            int startEp = ComicUtils.parseIntOrDefault(rangeParts[0], 0);
            episodeIndex = startEp;
            if (rangeParts.length == 2) {
                int endEp = ComicUtils.parseIntOrDefault(rangeParts[1], 0);
                // Descending bounds are swapped so the request starts at the lower one: 100 and 51
                // give start 51 and count 100 - 51 + 1 = 50. A single bound gives count 1.
                if (endEp > 0 && endEp < startEp) {
                    episodeIndex = endEp;
                    endEp = startEp;
                }
                rangeLimit = endEp - episodeIndex;
                rangeLimit++;
            } else {
                rangeLimit = 1;
            }
        }
        // A start of 0 or less, as when the label does not parse, sends no request and leaves the
        // adapter as it was.
        if (episodeIndex > 0) {
            mAdapter.setViewMode(1);
            final int requestId = ++mEpisodeRequestId;
            EpisodeCache.loadRange(mCartoonId, mTotalEpisodes, episodeIndex, rangeLimit,
                    new EpisodeListCallback() {
                        @Override
                        public void onEpisodesLoaded(int startIndex, int requestedCount, ArrayList episodes) {
                            if (requestId != mEpisodeRequestId)
                                return;
                            // Episodes are sorted by mOrderType before display.
                            List sortedList = ComicUtils.sortEpisodes(episodes, mOrderType);
                            if (mAdapter != null) {
                                mAdapter.setEpisodes(sortedList);
                                int currentEp = mAdapter.getCurrentEpisode();
                                // The stored offset is used only when the current episode lies in
                                // [startIndex, startIndex + requestedCount): start 51 with count
                                // 50 covers 51 to 100, so current episode 73 scrolls to the
                                // offset, while 120 scrolls to the top.
                                if (currentEp < startIndex || currentEp >= startIndex + requestedCount) {
                                    scrollListToPosition(0);
                                } else {
                                    scrollListToPosition(mCurrentEpisodeOffset);
                                }
                            }
                        }

                        @Override
                        public void onEpisodesError(int startIndex, int requestedCount) {
                            if (requestId != mEpisodeRequestId)
                                return;
                            if (mAdapter != null) {
                                // A failed range shows the error row, whose button retries the
                                // selected tab.
                                mAdapter.setViewMode(2);
                            }
                        }

                    });
        }
    }

    private void loadDetail() {
        // A cached detail with data is used at once; otherwise the detail is requested. Either
        // way, the total, base id and type are copied before reloadTabs, which needs all three.
        ComicDetailResult detailResult = ComicCache.getCached(mCartoonId);
        if (detailResult == null || detailResult.data == null) {
            CartoonApi.requestSplitEpisodes(mCartoonId, true, RequestCodes.SPLIT_EPISODES, new ResponseCallback() {
                @Override
                public void onResponse(WebResponse response) {
                    // A response arriving after detach is ignored; a missing result or missing
                    // data shows the error row.
                    if (getContext() == null)
                        return;
                    if (response.result == null || ((ComicDetailResult) response.result).data == null) {
                        mAdapter.setViewMode(2);
                    } else {
                        ComicDetailResult result = (ComicDetailResult) response.result;
                        mTotalEpisodes = result.data.totalEpisodesCount;
                        mEpisodeBase = result.data.videoId;
                        mContentType = result.data.type;
                        EpisodePosterListFragment.this.reloadTabs();
                    }
                }

            });
        } else {
            mTotalEpisodes = detailResult.data.totalEpisodesCount;
            mEpisodeBase = detailResult.data.videoId;
            mContentType = detailResult.data.type;
            reloadTabs();
        }
    }

    private void loadAdapterData() {
        // Picks the local history source by mContentType; any other type leaves the list null, so
        // no title is highlighted.
        if (getContext() == null)
            return;
        ArrayList localEpisodeIds = null;
        if (mContentType == 1) {
            localEpisodeIds = HistoryDb.queryComicEpisodeIds(getContext(), mCartoonId);
        } else if (mContentType == 3) {
            localEpisodeIds = HistoryDb.queryBookEpisodeIds(getContext(), mCartoonId);
        } else if (mContentType == 4) {
            localEpisodeIds = HistoryDb.getCachedEpisodeIds(mCartoonId);
        } else if (mContentType == 2) {
            localEpisodeIds = PlayRecordRepository.getEpisodeList(mEpisodeBase);
        }
        if (mAdapter != null) {
            mAdapter.setSelectedIds(localEpisodeIds);
        }
    }

    private int resolveCurrentPosition() {
        // Reads the last-reached episode from the history source for the type and also pushes it
        // into the adapter. Returns -1 when detached, when no record exists, when the adapter is
        // missing, or for any other type.
        if (getContext() == null)
            return -1;
        int position = -1;
        if (mContentType == 1) {
            ComicDetailResult.ComicDetail comicDetail = HistoryDb.queryComicHistory(getContext(), mCartoonId);
            if (comicDetail != null && mAdapter != null) {
                position = comicDetail.lastNaturalEpisode;
                mAdapter.setCurrentEpisode(position);
            }
        } else if (mContentType == 3) {
            ComicDetailResult.ComicDetail bookDetail = HistoryDb.queryBookHistory(getContext(), mCartoonId, -1);
            if (bookDetail != null && mAdapter != null) {
                position = bookDetail.lastNaturalEpisode;
                mAdapter.setCurrentEpisode(position);
            }
        } else if (mContentType == 4) {
            AudioBookHistory audioHistory = HistoryDb.getCachedEntry(mCartoonId);
            if (audioHistory != null && mAdapter != null) {
                position = audioHistory.episodeIndex;
                mAdapter.setCurrentEpisode(position);
            }
        } else if (mContentType == 2) {
            PlayRecord videoHistory = HistoryRepository.INSTANCE.findHistory(mCartoonId, -1);
            if (videoHistory != null && mAdapter != null) {
                // Type 2 records hold video_episode_id one below the index used by the list, so 4
                // maps to 5.
                position = videoHistory.video_episode_id + 1;
                mAdapter.setCurrentEpisode(position);
            }
        }
        return position;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Runs after onViewCreated, so the views are set. The adapter is created and put in
        // loading mode before loadDetail, because the load callbacks write to mAdapter.
        super.onActivityCreated(savedInstanceState);
        getArguments();
        mCartoonId = FragmentArgs.getIntArgument(this, savedInstanceState, "cartoon_id", -1);
        mOrderType = FragmentArgs.getIntArgument(this, savedInstanceState, "order_type", 0);
        Logger.debug(TAG, "onActivityCreated: mOrderType = " + mOrderType);
        mLayoutManager = new LinearLayoutManager(getContext());
        mEpisodeList.setLayoutManager(mLayoutManager);
        mAdapter = new EpisodeAdapter(getContext());
        mEpisodeList.setAdapter(mAdapter);
        mAdapter.setViewMode(1);
        // After every scroll, tells the DetailView listener, if set, whether the list can still
        // scroll up.
        mEpisodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (mPageListener != null) {
                    boolean atTop = !recyclerView.canScrollVertically(-1);
                    mPageListener.setListAtTop(atTop);
                }
            }
        });
        loadDetail();
    }

    @Override
    public void onAttach(Context context) {
        // mHost stays null when the context does not implement PageEventListener.
        super.onAttach(context);
        if (context instanceof PageEventListener) {
            mHost = (PageEventListener) context;
        }
    }

    @Override
    public android.view.View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView: ");
        return inflater.inflate(com.sysato.comic.detail.R.layout.fragment_episode_poster_list, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        // Keeps the tab strip, tab row and list for setup in onActivityCreated.
        super.onViewCreated(rootView, savedInstanceState);
        Logger.debug(TAG, "onViewCreated: ");
        mTabContainer = (HorizontalScrollView) rootView.findViewById(com.sysato.comic.detail.R.id.episode_tab_scroll);
        mTabGrid = (LinearLayout) rootView.findViewById(com.sysato.comic.detail.R.id.episode_tab_container);
        mEpisodeList = (RecyclerView) rootView.findViewById(com.sysato.comic.detail.R.id.episode_list);
    }

    @Override
    public void scrollToTop() {
        if (getContext() == null) {
            return;
        }
        if (mEpisodeList != null)
            mEpisodeList.smoothScrollToPosition(0);
    }

    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible && !mInitialized) {
            mInitialized = true;
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    scrollTabToSelected();
                }
            }, 200L);
        }
    }

    /**
     * Assigned in the constructor; used by every episode row, by the error row's button and by
     * every tab view.
     */
    private View.OnClickListener mEpisodeClickListener;
    private View.OnClickListener mMoreClickListener;
    private View.OnClickListener mTabClickListener;

}
