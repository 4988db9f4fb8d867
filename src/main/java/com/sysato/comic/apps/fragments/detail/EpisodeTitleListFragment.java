/*
 * Shows a work's episodes as a strip of numbered range tabs above a list, loading one range at a
 * time and marking history-highlighted and current episodes. onActivityCreated sets up the list
 * and calls loadComicDetail, which takes the episode count, group id and content type from
 * ComicCache or the network. refreshRanges then reads history for highlights and the current
 * episode, finds the matching tab and row offset, and renders the tabs. The chosen tab is clicked
 * after a 200 ms delay, which runs selectRangeTab and loadRangeEpisodes; the EpisodeCache reply
 * fills the adapter and scrolls. A request counter drops stale replies, and episode clicks open a
 * page through DetailActivity or are forwarded to the host listener.
 */
package com.sysato.comic.apps.fragments.detail;

import app.comic.util.ComicUtils;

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

import api.RequestCodes;
import app.args.FragmentArgs;
import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import app.dormenix.HistoryDb;
import detail.DetailView;
import episodes.EpisodeListCallback;
import detail.EpisodeListView;
import app.comic.util.CartoonApi;
import app.comic.util2.ClickThrottle;
import app.comic.util2.Logger;
import app.comic.util2.PageEventListener;
import app.comic.util2.SpmReporter;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.ContainerViewHolder;
import app.comic.viewholder.EpisodeCompactViewHolder;
import app.comic.viewholder.SpacerViewHolder;
import app.data.model.PlayRecord;
import app.data.playrecord.PlayRecordRepository;
import app.navigate.ContentTypeNames;
import app.rank.BaseFragment;
import app.videohistory.HistoryRepository;
import audio.history.AudioBookHistory;
import view.FrameAnimationView;

import com.sysato.comic.apps.DetailActivity;
import com.sysato.comic.detail.R;
import com.sysato.comic.models.ComicDetailEpisodesResult.Episode;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * 章节“标题”列表分页。
 * 负责"标题"模式下的范围条 + 分页列表 + 范围分页加载 + 当前章节滚动定位。
 */
public class EpisodeTitleListFragment extends BaseFragment implements EpisodeListView {

    private static final String TAG = Logger.buildTag("EpisodeTitleListFragment");

    // 列表的显示状态，同时作为 item 的 viewType
    private static final int VIEW_TYPE_EPISODE = 0;
    private static final int VIEW_TYPE_LOADING = 1;
    private static final int VIEW_TYPE_ERROR = 2;

    /**
     * Bound in onViewCreated; rangeContainer holds one TextView tab per label, each tagged with
     * its Integer index.
     */
    private HorizontalScrollView rangeScroller;
    private LinearLayout rangeContainer;
    private RecyclerView episodeList;

    private LinearLayoutManager layoutManager;
    private EpisodeAdapter adapter;

    /**
     * Set through setListener and told whether the list is scrolled to its top; it may stay null.
     */
    private DetailView listener;
    /**
     * Set in onAttach only when the context implements PageEventListener; used by episode clicks
     * outside DetailActivity.
     */
    private PageEventListener host;
    /**
     * cartoonId comes from the arguments; episodeCount, groupId and contentType are filled by
     * loadComicDetail, and contentType selects the 1, 2, 3 and 4 branches used throughout.
     */
    private int cartoonId;
    private int orderType;
    private int episodeCount;
    private int groupId;
    private int contentType;
    /**
     * Incremented by each range load; a callback whose captured id differs from the current value
     * is ignored.
     */
    private int episodeRequestId = 0;

    /**
     * Rebuilt by every findRangeIndex call from episodeCount, a range size of 100 and orderType;
     * renderRangeTabs draws whatever is stored here.
     */
    private String[] episodeRanges;
    /**
     * Index of the tab marked selected; loadRangeEpisodes reads the range to load from this tab's
     * text.
     */
    private int selectedRangeIndex = 0;
    /**
     * Row position of the target episode inside its range, written by findRangeIndex and used as
     * the scroll target after a load.
     */
    private int selectedOffset = 0;

    // 首次可见时居中选中的范围标签，只执行一次
    private boolean dataRequested = false;

    /**
     * The tag is the Integer index set in renderRangeTabs. Clicking the tab that is already
     * selected reloads only when the adapter holds no episodes, as after clearEpisodes or a failed
     * load.
     */
    private View.OnClickListener rangeClickListener = v -> {
        Object tag = v.getTag();
        if (tag == null) {
            return;
        }
        int index = (int) tag;
        if (selectedRangeIndex != index || adapter.hasNoEpisodes()) {
            selectRangeTab(index);
            loadRangeEpisodes();
        }
    };

    /**
     * The row tag is the bound Episode. Inside DetailActivity the click is reported and a page
     * opens by content type; elsewhere it is reported under another key and forwarded to host.
     */
    private View.OnClickListener episodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Rapid repeated clicks are dropped before anything is reported or opened.
            if (ClickThrottle.isRapidClick()) {
                return;
            }

            FragmentActivity activity = getActivity();
            if (activity instanceof DetailActivity) {
                DetailActivity detailActivity = (DetailActivity) activity;
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                Episode episode = (Episode) tag;
                Bundle args = new Bundle();
                args.putInt("cartoon_id", cartoonId);
                args.putString("content_type", ContentTypeNames.getName(contentType));
                args.putInt("episode_id", episode.id);
                args.putString("episode_show_type", "title");
                SpmReporter.reportClick("detail.episode_click.0", args);
                // Types 1, 3 and 4 pass the 1-based episode.index to openBookPage, openCartoonPage
                // and openPageForResult.
                if (contentType  == 1) {
                    detailActivity.openBookPage(cartoonId, episode.index,
                            SpmReporter.buildMainSpm("detail.episode_click.0"));
                } else if (contentType == 3) {
                    detailActivity.openCartoonPage(cartoonId, episode.index,
                            SpmReporter.buildMainSpm("detail.episode_click.0"));
                } else if (contentType == 4) {
                    detailActivity.openPageForResult(cartoonId, episode.index,
                            SpmReporter.buildMainSpm("detail.episode_click.0"));
                } else if (contentType  == 2) {
                    // Type 2 passes episode.index - 1 twice, a zero-based position: episode 5 is
                    // passed as 4. Other types open nothing but still record the page event below.
                    detailActivity.openPageWithExtras(cartoonId, episode.index - 1, groupId,
                            episode.index - 1, SpmReporter.buildMainSpm("detail.episode_click.0"));
                }
                detailActivity.trackPageEvent("click_episode", episode.index);
            } else {
                Object tag = v.getTag();
                if (tag == null) {
                    return;
                }
                Episode episode = (Episode) tag;
                Bundle args = new Bundle();
                args.putInt("cartoon_id", cartoonId);
                args.putInt("episode_id", episode.id);
                args.putString("episode_show_type", "title");
                SpmReporter.reportClick("player_video.episode_click.0", args);

                // Only type 2 asks the host to scroll, with the same zero-based index; every type
                // still reports the page change.
                if (contentType == 2) {
                    host.onPageScroll(cartoonId, episode.index - 1, groupId, episode.index - 1);
                }
                host.onPageChanged("click_episode", episode.index);
            }
        }
    };

    private View.OnClickListener retryClickListener = v -> {
        // 点击加载出错时的重试按钮，重新请求当前范围；尚无范围标签时重新请求详情。
        adapter.setMode(VIEW_TYPE_LOADING);

        if (rangeContainer.getChildCount() == 0) {
            loadComicDetail();
        } else {
            loadRangeEpisodes();
        }
    };

    /**
     * Arguments are stored as strings; onActivityCreated reads them through
     * FragmentArgs.getIntArgument, falling back to -1 for the id and 0 for the order.
     */
    public static EpisodeTitleListFragment newInstance(int cartoonId, int orderType) {
        Bundle args = new Bundle();
        args.putString("cartoon_id", String.valueOf(cartoonId));
        args.putString("order_type", String.valueOf(orderType));

        EpisodeTitleListFragment fragment = new EpisodeTitleListFragment();
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // onActivityCreated runs after onViewCreated in the fragment lifecycle, so episodeList is
        // already bound here.
        cartoonId = FragmentArgs.getIntArgument(this,
                savedInstanceState, "cartoon_id", -1);
        orderType = FragmentArgs.getIntArgument(this,
                savedInstanceState, "order_type", 0);
        Logger.debug(TAG, "onActivityCreated: mOrderType = " + orderType);

        layoutManager = new LinearLayoutManager(getContext());
        episodeList.setLayoutManager(layoutManager);
        adapter = new EpisodeAdapter(getContext());
        episodeList.setAdapter(adapter);
        // After each scroll, reports whether the list is at its top: canScrollVertically(-1) is
        // false only when no further upward scroll is possible.
        episodeList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (null != listener) {
                    listener.setListAtTop(!recyclerView.canScrollVertically(-1));
                }
            }
        });

        // The adapter must exist before this call because loadComicDetail and its callbacks write
        // to it.
        loadComicDetail();
    }

    @Override
    public void onOrderChanged(int orderType) {
        if (getContext() == null) {
            return;
        }
        this.orderType = orderType;
        if (null != adapter) {
            // Order 0 targets episode 1 and any other order targets the last episode, for example
            // 250 when episodeCount is 250. findRangeIndex also rebuilds the labels for the new
            // order, so renderRangeTabs draws them and selects the tab holding that episode.
            int scrollTo = orderType == 0 ? 1 : episodeCount;
            // Clearing makes the delayed tab click reload even when the same tab index ends up
            // selected.
            adapter.clearEpisodes();
            renderRangeTabs(findRangeIndex(scrollTo));
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof PageEventListener) {
            host = (PageEventListener) context;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.debug(TAG, "onCreateView: ");
        return inflater.inflate(R.layout.fragment_episode_poster_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Logger.debug(TAG, "onViewCreated: ");

        rangeScroller = view.findViewById(R.id.episode_tab_scroll);
        rangeContainer = view.findViewById(R.id.episode_tab_container);
        episodeList = view.findViewById(R.id.episode_list);
    }

    @Override
    public void refresh() {
        if (getContext() == null) {
            return;
        }
        // Clearing first leaves the loading row showing and makes the later tab click reload.
        if (null != adapter) {
            adapter.clearEpisodes();
        }
        loadComicDetail();
    }

    @Override
    public void setListener(DetailView listener) {
        this.listener = listener;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only the first visible call centers the tab; later visibility changes do nothing here.
        // Centering is posted through handler with a 200 ms delay instead of running directly.
        if (isVisibleToUser && !dataRequested) {
            dataRequested = true;
            handler.postDelayed(this::centerSelectedRange, 200);
        }
    }

    @Override
    public void scrollToCurrentEpisode() {
        if (getContext() == null) {
            return;
        }
        // findCurrentEpisodeIndex also updates the adapter's selected episode, and findRangeIndex
        // sets selectedOffset; -1 means no history or no matching range.
        int range = findRangeIndex(findCurrentEpisodeIndex());
        if (range == -1) {
            return;
        }
        // A different range is reached by clicking its tab, whose load callback scrolls to
        // selectedOffset; within the same range the rows are already loaded, so the list scrolls
        // directly.
        if (range != selectedRangeIndex) {
            rangeContainer.getChildAt(range).callOnClick();
        } else {
            centerSelectedRange();
            scrollToEpisode(selectedOffset);
        }
    }

    @Override
    public void scrollToTop() {
        if (getContext() == null) {
            return;
        }
        if (episodeList != null) {
            episodeList.smoothScrollToPosition(0);
        }
    }

    public EpisodeListView asEpisodeListView() {
        return this;
    }

    /**
     * Rebuilds every tab from episodeRanges, so callers must refresh the labels through
     * findRangeIndex first. With no labels it stops after clearing, leaving the adapter mode
     * unchanged.
     */
    private void renderRangeTabs(int index) {
        rangeContainer.removeAllViews();
        if (null == episodeRanges || episodeRanges.length <= 0) {
            return;
        }

        for (int i =0, n = episodeRanges.length; i < n; i++) {
            TextView range = (TextView) LayoutInflater.from(getContext()).inflate(
                    com.sysato.comic.base.ui.R.layout.item_episode_tab,
                    rangeContainer, false);
            range.setText(episodeRanges[i]);
            range.setTag(i);
            range.setOnClickListener(rangeClickListener);
            rangeContainer.addView(range);
        }

        // An index of -1, returned when no episode is current, selects the first tab; an index
        // past the end selects the last.
        int selectedIndex = index;
        if (selectedIndex < 0) {
            selectedIndex = 0;
        } else if (selectedIndex >= episodeRanges.length) {
            selectedIndex = episodeRanges.length - 1;
        }
        if (adapter != null) {
            adapter.setMode(VIEW_TYPE_LOADING);
        }
        // 延迟 200ms 后选中对应的范围标签
        final int clickIndex = selectedIndex;
        // The simulated click runs rangeClickListener, which selects the tab and loads its range.
        handler.postDelayed(() -> rangeContainer.getChildAt(clickIndex).callOnClick(), 200);
    }

    /**
     * Scrolls the tab strip so the selected tab's center lines up with the screen's horizontal
     * center, measured in screen coordinates, not the scroller's width. Does nothing when no tab
     * exists at selectedRangeIndex.
     */
    private void centerSelectedRange() {
        if (getContext() == null) {
            return;
        }
        View selected = rangeContainer.getChildAt(selectedRangeIndex);
        if (null == selected) {
            return;
        }

        // 选中标签中心在屏幕上的横坐标
        int[] location = new int[2];
        selected.getLocationOnScreen(location);
        int selectedCenter = location[0] + selected.getWidth() / 2;
        // 屏幕宽度的一半
        int containerCenter = getContext().getResources().getDisplayMetrics().widthPixels / 2;

        // Example: a tab at x = 600 with width 200 has center 700; on a 1080-pixel-wide screen the
        // center is 540, so the strip scrolls right by 160. A negative offset scrolls left.
        int offset = selectedCenter - containerCenter;
        rangeScroller.smoothScrollBy(offset, 0);
    }

    /**
     * offset is an adapter position; the row there is placed at the top of the list with no extra
     * gap.
     */
    private void scrollToEpisode(int offset) {
        layoutManager.scrollToPositionWithOffset(offset, 0);
        // This runs after scrollToPositionWithOffset and keeps the list laying out from the top.
        layoutManager.setStackFromEnd(false);
    }

    /**
     * Moves the selected state from the old tab to the new one. An out-of-range index keeps the
     * previous selection, but the strip is still re-centered.
     */
    private void selectRangeTab(int index) {
        if (index >= 0 && index < rangeContainer.getChildCount()) {
            View newSelected = rangeContainer.getChildAt(index);
            View oldSelected = rangeContainer.getChildAt(selectedRangeIndex);
            if (null != oldSelected) {
                oldSelected.setSelected(false);
            }
            if (null != newSelected) {
                newSelected.setSelected(true);
            }
            selectedRangeIndex = index;
        }

        centerSelectedRange();
    }

    /**
     * Order matters: highlights are set first, then findCurrentEpisodeIndex sets the selected
     * episode, findRangeIndex rebuilds the labels and selectedOffset, and only then are tabs
     * rendered from those labels.
     */
    private void refreshRanges() {
        loadRangeData();
        renderRangeTabs(findRangeIndex(findCurrentEpisodeIndex()));
    }

    /**
     * Rebuilds episodeRanges for the current count and order, then finds the label containing
     * episodeIndex and stores its row offset in selectedOffset. Returns -1 for a null label array,
     * an index of 0 or less, or no match; the labels are rebuilt even then.
     */
    private int findRangeIndex(int episodeIndex) {
        episodeRanges = ComicUtils.buildRangeLabels(episodeCount, 100, orderType);

        if (null == episodeRanges || episodeIndex <= 0) {
            return -1;
        }
        for (int i = 0, n = episodeRanges.length; i < n; i++) {
            String[] parts = ComicUtils.splitRangeLabel(episodeRanges[i]);
            // A label that splits into one number matches only that exact episode, at offset 0.
            if (parts.length == 1) {
                int endOfStartIndex = ComicUtils.parseIntOrDefault(parts[0], 0);
                if (episodeIndex == endOfStartIndex) {
                    selectedOffset = 0;
                    return i;
                }
            } else {
                int start = ComicUtils.parseIntOrDefault(parts[0], 0);
                int end = ComicUtils.parseIntOrDefault(parts[1], 0);
                // Ascending bounds 101 and 200 with index 150 give offset 49, since row 0 is
                // episode 101. Descending bounds 200 and 101 give offset 50, since row 0 is
                // episode 200. Two equal bounds never match.
                if (end > start && episodeIndex >= start && episodeIndex <= end) {
                    selectedOffset = episodeIndex - start;
                    return i;
                } else if (end < start && episodeIndex >= end && episodeIndex <= start) {
                    selectedOffset = start - episodeIndex;
                    return i;
                }
            }
        }
        return -1;
    }

    /**
     * Turns the selected tab's text back into a start and count, then requests that slice from
     * EpisodeCache. Descending bounds 200 and 101 are swapped to start 101, limit 100; a single
     * number 7 gives start 7, limit 1. No request is made when start is not positive.
     */
    private void loadRangeEpisodes() {
        String[] parts = ComicUtils.splitRangeLabel(((TextView) rangeContainer.getChildAt(selectedRangeIndex)).getText().toString());
        int start = 0;
        int limit = 0;
        if (parts.length > 0) {
            start = ComicUtils.parseIntOrDefault(parts[0], 0);
            if (parts.length == 2) {
                int end = ComicUtils.parseIntOrDefault(parts[1], 0);
                if (end > 0 && end < start) {
                    int first = start;
                    start = end;
                    end = first;
                }
                limit = end - start + 1;
            } else {
                limit = 1;
            }
        }
        if (start > 0) {
            adapter.setMode(VIEW_TYPE_LOADING);
            // Each load takes a new id, so replies to earlier loads compare unequal and are
            // dropped, and switching tabs quickly cannot show an older range.
            final int requestId = ++episodeRequestId;
            EpisodeCache.loadRange(cartoonId, episodeCount, start, limit, new EpisodeListCallback() {
                @Override
                public void onEpisodesLoaded(int offset, int count, ArrayList<Episode> episodes) {
                    if (requestId != episodeRequestId) {
                        return;
                    }
                    // Episodes are sorted by orderType before display; selectedOffset counts rows
                    // from the label's first number.
                    episodes = ComicUtils.sortEpisodes(episodes, orderType);
                    if (adapter != null) {
                        adapter.setEpisodes(episodes);

                        int selectedIndex = adapter.getSelectedIndex();
                        // The selected episode is scrolled to only when its index lies within
                        // offset to offset + count - 1. Otherwise the list jumps to its first row.
                        if (selectedIndex >= offset && selectedIndex < offset + count) {
                            scrollToEpisode(selectedOffset);
                        } else {
                            scrollToEpisode(0);
                        }
                    }
                }

                @Override
                public void onEpisodesError(int offset, int limit) {
                    // Stale failures are ignored like stale successes; only the current one shows
                    // the error row with its retry action.
                    if (requestId != episodeRequestId) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.setMode(VIEW_TYPE_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Uses the cached detail and updates the ranges at once when present; otherwise it requests
     * the detail and does the same in the callback. Both paths set episodeCount, groupId and
     * contentType before refreshRanges, which depends on all three.
     */
    private void loadComicDetail() {
        ComicDetailResult cachedResult = ComicCache.getCached(cartoonId);
        if (cachedResult != null && cachedResult.data != null) {
            episodeCount = cachedResult.data.totalEpisodesCount;
            groupId = cachedResult.data.videoId;
            contentType = cachedResult.data.type;

            refreshRanges();

            return;
        }

        CartoonApi.requestSplitEpisodes(cartoonId, true,
                RequestCodes.COMIC_DETAIL, new ResponseCallback() {
                    @Override
                    public void onResponse(WebResponse response) {
                        // The reply can arrive after the fragment has lost its context; nothing is
                        // updated then.
                        if (getContext() == null) {
                            return;
                        }
                        if (null != response.data) {
                            ComicDetailResult result = (ComicDetailResult) response.data;
                            if (result.data != null) {
                                episodeCount = result.data.totalEpisodesCount;
                                groupId = result.data.videoId;
                                contentType = result.data.type;

                                refreshRanges();

                                return;
                            }
                        }
                        // A response without data shows the error row, whose retry button requests
                        // the detail again while no range tabs exist.
                        adapter.setMode(VIEW_TYPE_ERROR);
                    }
                });
    }

    /**
     * Picks the history source by content type: comic and book history for 1 and 3, cached ids for
     * 4, play records by groupId for 2. Other types pass null, which turns highlighting off;
     * setHighlightedIds also switches the adapter to episode mode.
     */
    private void loadRangeData() {
        if (getContext() != null) {
            List<Integer> highlightedIds = null;
            if (contentType == 1) {
                highlightedIds = HistoryDb.queryComicEpisodeIds(getContext(), cartoonId);
            } else if (contentType == 3) {
                highlightedIds = HistoryDb.queryBookEpisodeIds(getContext(), cartoonId);
            } else if (contentType == 4) {
                highlightedIds = HistoryDb.getCachedEpisodeIds(cartoonId);
            } else if (contentType == 2) {
                highlightedIds = PlayRecordRepository.getEpisodeList(groupId);
            }
            if (adapter != null) {
                adapter.setHighlightedIds(highlightedIds);
            }
        }
    }

    /**
     * Returns the 1-based index of the last episode from history for the content type, or -1 when
     * there is none, the type is unmatched or no adapter exists. It also stores that index in the
     * adapter, which marks the matching row.
     */
    private int findCurrentEpisodeIndex() {
        int currentIndex = -1;
        if (getContext() != null) {
            if (contentType == 1) {
                ComicDetailResult.ComicDetail cachedComicDetail = HistoryDb.queryComicHistory(getContext(), cartoonId);
                if (cachedComicDetail != null) {
                    if (adapter != null) {
                        currentIndex = cachedComicDetail.lastNaturalEpisode;
                        adapter.setSelectedIndex(currentIndex);
                    }
                }
            } else if (contentType == 3) {
                ComicDetailResult.ComicDetail cachedComicDetail = HistoryDb.queryBookHistory(getContext(), cartoonId, -1);
                if (cachedComicDetail != null) {
                    if (adapter != null) {
                        currentIndex = cachedComicDetail.lastNaturalEpisode;
                        adapter.setSelectedIndex(currentIndex);
                    }
                }
            } else if (contentType ==4) {
                AudioBookHistory history = HistoryDb.getCachedEntry(cartoonId);
                if (history != null) {
                    if (adapter != null) {
                        currentIndex = history.episodeIndex;
                        adapter.setSelectedIndex(currentIndex);
                    }
                }
            } else if (contentType == 2) {
                PlayRecord record = HistoryRepository.INSTANCE.findHistory(cartoonId, -1);
                if (record != null) {
                    if (adapter != null) {
                        // record.video_episode_id客户端当前集下标,视频是从0开始的所以客户端下标和实际下标要加1
                        currentIndex = record.video_episode_id + 1;
                        adapter.setSelectedIndex(currentIndex);
                    }
                }
            }
        }

        return currentIndex;
    }

    /**
     * One mode governs the whole list: loading and error show a single row, episode mode one row
     * per episode. Every setter sets a mode and calls notifyDataSetChanged, so any update redraws
     * the full list.
     */
    private class EpisodeAdapter extends RecyclerView.Adapter {
        private Context context;
        private int mode;
        /**
         * Replaced on each range load; null until the first load and after clearEpisodes.
         */
        private List<Episode> episodes;
        private List<Integer> highlightedIds;
        /**
         * The 1-based index of the current episode, compared with episode.index when binding; it
         * is not a list position.
         */
        private int selectedIndex;

        private EpisodeAdapter(Context context) {
            this.context = context;
        }

        private int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * Linear scan of highlightedIds; a null or empty list highlights no row.
         */
        private boolean isHighlighted(int id) {
            if (null != highlightedIds && !highlightedIds.isEmpty()) {
                for (int currentId : highlightedIds) {
                    if (currentId == id) {
                        return true;
                    }
                }
            }
            return false;
        }

        private boolean hasNoEpisodes() {
            return null == episodes || episodes.isEmpty();
        }

        private void setEpisodes(List<Episode> episodes) {
            this.episodes = episodes;
            setMode(VIEW_TYPE_EPISODE);
        }

        /**
         * Switching to episode mode before any episodes arrive gives an item count of 0, an empty
         * list, until the next loading or data update.
         */
        private void setHighlightedIds(List<Integer> highlightedIds) {
            this.highlightedIds = highlightedIds;
            setMode(VIEW_TYPE_EPISODE);
        }

        private void setSelectedIndex(int selectedIndex) {
            this.selectedIndex = selectedIndex;
            setMode(VIEW_TYPE_EPISODE);
        }

        public void clearEpisodes() {
            episodes = null;
            setMode(VIEW_TYPE_LOADING);
        }

        @Override
        public int getItemViewType(int position) {
            // The mode doubles as the view type; episode mode with nothing to show maps to the
            // error row.
            if (mode == VIEW_TYPE_EPISODE && (null == episodes || episodes.isEmpty())) {
                return VIEW_TYPE_ERROR;
            }
            return mode;
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The loading row is a FrameAnimationView in a container; the error row's layout gets
            // retryClickListener on one of its child views.
            switch (viewType) {
                case VIEW_TYPE_EPISODE:
                    View view = LayoutInflater.from(context).
                            inflate(R.layout.item_episode_title,
                                    parent, false);
                    return new EpisodeCompactViewHolder(view);
                case VIEW_TYPE_LOADING:
                    return new ContainerViewHolder(new FrameAnimationView(context));
                case VIEW_TYPE_ERROR:
                    View emptyNoVip = LayoutInflater.from(context).
                            inflate(com.sysato.comic.base.ui.R.layout.w,
                                    parent, false);
                    emptyNoVip.findViewById(com.sysato.comic.base.ui.R.id.w0).setOnClickListener(retryClickListener);
                    return new SpacerViewHolder(emptyNoVip);
            }
            return null;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindEpisode((BaseViewHolder) holder, position);
        }

        @Override
        public int getItemCount() {
            // Loading and error each take exactly one row, whatever the episode list holds.
            if (mode == VIEW_TYPE_ERROR || mode == VIEW_TYPE_LOADING) {
                return 1;
            }
            return episodes == null ? 0 : episodes.size();
        }

        public void setMode(int mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }

        public void bindEpisode(BaseViewHolder holder, int index) {
            // Only episode rows carry data; loading and error rows need no binding.
            switch (getItemViewType(index)) {
                case VIEW_TYPE_EPISODE:
                    EpisodeCompactViewHolder vh = (EpisodeCompactViewHolder) holder;
                    Episode episode = episodes.get(index);
                    if (episode != null) {
                        vh.setTitle(episode.title);
                        vh.setBadgeVisible(false);
                        vh.setPageCount(episode.createdAt);
                        // Highlighting comes from the history ids, while the title drawable marks
                        // the current episode by comparing 1-based indexes.
                        vh.setTitleHighlighted(isHighlighted(episode.id));
                        vh.setTitleDrawable(episode.index == selectedIndex);
                        // episodeClickListener casts this tag back to Episode.
                        vh.itemView.setTag(episode);
                        vh.itemView.setOnClickListener(episodeClickListener);
                        vh.bindItem(episode.feeInfo);
                    }
                    break;
            }
        }
    }
}
