/*
 * Shows a content item's episodes as a four-column grid of numbered buttons, grouped under a
 * scrollable strip of range tabs. onActivityCreated sets up the grid and an adapter in its loading
 * state, then calls loadCartoonDetail, which takes the detail from ComicCache or the network and
 * stores the episode count, video id and content type. refreshEpisodes then marks viewed episodes,
 * finds the tab holding the last-viewed episode and has buildTabs rebuild the strip and click that
 * tab 200 ms later. The tab listener selects the tab and calls loadEpisodes, which fetches that
 * range from EpisodeCache; episodeRequestId discards replies to superseded requests. Episode
 * clicks open a page through DetailActivity, or notify the PageEventListener host when the
 * activity is anything else.
 */
package com.sysato.comic.apps.fragments.detail;

import app.comic.util.ComicUtils;
import app.comic.util.CartoonApi;
import app.dormenix.ComicCache;
import app.dormenix.EpisodeCache;
import app.dormenix.HistoryDb;
import app.args.FragmentArgs;
import episodes.EpisodeListCallback;
import detail.EpisodeListView;
import detail.DetailView;
import app.comic.util2.ClickThrottle;
import app.comic.util2.Logger;
import app.comic.util2.PageEventListener;
import app.comic.util2.SpmReporter;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.ContainerViewHolder;
import app.comic.viewholder.SpacerViewHolder;
import app.data.model.PlayRecord;
import app.data.playrecord.PlayRecordRepository;
import app.navigate.ContentTypeNames;
import app.rank.BaseFragment;
import app.videohistory.HistoryRepository;
import api.RequestCodes;
import audio.history.AudioBookHistory;
import view.FrameAnimationView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.apps.DetailActivity;
import com.sysato.comic.detail.R;
import com.sysato.comic.models.ComicDetailEpisodesResult;
import com.sysato.comic.models.ComicDetailResult;
import com.bravovio.web.ResponseCallback;
import com.bravovio.web.WebResponse;

import java.util.ArrayList;
import java.util.List;

public class EpisodeButtonListFragment extends BaseFragment implements EpisodeListView {

    private static final String TAG = Logger.buildTag("EpisodeButtonListFragment");

    /**
     * Assigned only in onAttach when the host context implements PageEventListener, and null
     * otherwise; the non-DetailActivity branch of episodeClickListener calls it.
     */
    private PageEventListener pageEventListener;
    private HorizontalScrollView tabScrollView;
    private LinearLayout tabContainer;
    private RecyclerView recyclerView;
    private EpisodeAdapter adapter;
    private DetailView detailView;
    /**
     * findTabIndex rewrites this on every call from totalEpisodeCount, the page size 20 and
     * orderType, and buildTabs reads it, so findTabIndex must run before buildTabs for the tabs to
     * match the current order.
     */
    private String[] tabLabels; //标签列表
    private int cartoonId; //漫画id
    private int contentType; //内容类型
    private int videoId;
    /**
     * onOrderChanged treats 0 as starting from episode 1 and any other value as starting from the
     * last episode.
     */
    private int orderType; //排序方式
    /**
     * Index into tabContainer's children; loadEpisodes reads the label text of that child to work
     * out which range to request.
     */
    private int selectedTabIndex = 0;
    private int totalEpisodeCount;
    /**
     * Makes setUserVisibleHint centre the selected tab only the first time the fragment becomes
     * visible.
     */
    private boolean tabCentered = false;
    /**
     * Raised once per range request and captured by its callbacks. If tab 2 and then tab 3 are
     * tapped quickly, requests 1 and 2 are in flight, and only replies carrying id 2 reach the
     * adapter.
     */
    private int episodeRequestId = 0;
    private ComicDetailResult.ComicDetail comicDetail;

    private View.OnClickListener tabClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            if (tag != null) {
                // The tag is the Integer position that buildTabs set on each tab.
                int i = ((Integer) tag).intValue();
                // Reloads only when another tab is chosen or the grid is empty. Tapping the
                // current tab after a failed or cleared load therefore retries, while tapping a
                // filled current tab does nothing. The delayed click from buildTabs also goes
                // through this check.
                if (selectedTabIndex != i || adapter.hasNoEpisodes()) {
                    selectTab(i);
                    loadEpisodes();
                }
            }
        }
    };

    private View.OnClickListener episodeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Rapid repeat taps are dropped before anything is reported or opened.
            if (ClickThrottle.isRapidClick()) {
                return;
            }

            FragmentActivity ac = getActivity();
            // Inside DetailActivity the tap opens a page directly; under any other host it is
            // forwarded to pageEventListener.
            if (ac instanceof DetailActivity) {

                Object tag = v.getTag();
                if (tag != null) {

                    ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) tag;

                    Bundle bundle = new Bundle();
                    bundle.putInt("cartoon_id", cartoonId);
                    bundle.putString("content_type", ContentTypeNames.nameOf(contentType));
                    bundle.putInt("episode_id", episode.id);
                    bundle.putString("episode_show_type", "button");
                    SpmReporter.reportClick("detail.episode_click.0", bundle);

                    // Type 1 opens a book page, 3 a cartoon page and 4 a page for result, each
                    // with the 1-based episode.index. Type 2 passes zero-based positions, so
                    // episode 5 goes as 4. Other types open nothing but are still tracked below.
                    if (contentType == 1) {
                        ((DetailActivity) ac).openBookPage(cartoonId, episode.index, SpmReporter.buildMainSpm("detail.episode_click.0"));
                    } else if (contentType == 3) {
                        ((DetailActivity) ac).openCartoonPage(cartoonId, episode.index, SpmReporter.buildMainSpm("detail.episode_click.0"));
                    } else if (contentType == 4) {
                        ((DetailActivity) ac).openPageForResult(cartoonId, episode.index, SpmReporter.buildMainSpm("detail.episode_click.0"));
                    } else if (contentType == 2) {
                        ((DetailActivity) ac).openPageWithExtras(cartoonId, episode.index - 1, videoId, episode.index - 1, SpmReporter.buildMainSpm("detail.episode_click.0"));
                    }
                    ((DetailActivity) ac).trackPageEvent("click_episode", episode.index);
                }

            } else {

                // This route reports under the player spm and leaves out content_type.
                Object tag = v.getTag();
                if (tag != null) {
                    ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) tag;

                    Bundle params = new Bundle();
                    params.putInt("cartoon_id", cartoonId);
                    params.putInt("episode_id", episode.id);
                    params.putString("episode_show_type", "button");
                    SpmReporter.reportClick("player_video.episode_click.0", params);

                    // Only type 2 moves the host's page, using zero-based positions as in the
                    // activity branch.
                    if (contentType == 2) {
                        pageEventListener.onPageScroll(cartoonId, episode.index - 1, videoId, episode.index - 1);
                    }
                    // Every content type reports the page change with the 1-based episode index.
                    pageEventListener.onPageChanged("click_episode", episode.index);
                }
            }

        }
    };

    private View.OnClickListener retryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The error row shows this retry button, so loading state is set before the same tab
            // is fetched again, or the detail when no tabs exist yet.
            adapter.setViewState(EpisodeAdapter.STATE_LOADING);
            if (tabContainer.getChildCount() == 0) {
                loadCartoonDetail();
            } else {
                loadEpisodes();
            }
        }
    };

    /**
     * Stores both ids as strings; onActivityCreated reads them back with
     * FragmentArgs.getIntArgument, using -1 and 0 as defaults.
     */
    public static EpisodeButtonListFragment newInstance(int bookId, int orderType) {
        Bundle args = new Bundle();
        args.putString("cartoon_id", String.valueOf(bookId));
        args.putString("order_type", String.valueOf(orderType));
        EpisodeButtonListFragment fragment = new EpisodeButtonListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Reads from the arguments or the saved state; -1 means no id was given.
        cartoonId = FragmentArgs.getIntArgument(this, savedInstanceState, "cartoon_id", -1);
        orderType = FragmentArgs.getIntArgument(this, savedInstanceState, "order_type", 0);
        Logger.debug(TAG, "onActivityCreated: mOrderType = " + orderType);

        // Four columns. The span lookup below gives loading and error rows all 4 spans, so they
        // fill a full row, while each episode button takes 1.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 4);
        recyclerView.setLayoutManager(gridLayoutManager);
        recyclerView.addItemDecoration(new EpisodeItemDecoration(getContext()));
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (adapter.getItemViewType(position) == EpisodeAdapter.TYPE_ITEM) {
                    return 1;
                } else {
                    return 4;
                }
            }
        });
        // The same dimension serves as list padding here and as the spacing unit of
        // EpisodeItemDecoration.
        int padding = (int) getResources().getDimension(com.bravovio.comic.base.res.R.dimen.f);
        recyclerView.setPadding(padding, 0, padding, 0);
        adapter = new EpisodeAdapter(getContext());
        recyclerView.setAdapter(adapter);
        // Shows the loading row until the detail and the first range arrive.
        adapter.setViewState(EpisodeAdapter.STATE_LOADING);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (detailView != null) {
                    // canScrollVertically(-1) is false when the list cannot scroll further up, so
                    // detailView learns the list sits at its top.
                    detailView.setListAtTop(!recyclerView.canScrollVertically(-1));
                }

            }
        });

        // Starts the chain: detail, then tabs, then the delayed tab click, then the episode range.
        loadCartoonDetail();
    }

    @Override
    public void scrollToTop() {

        // A null context means the fragment is detached, so the call is ignored.
        if (getContext() == null) {
            return;
        }

        if (recyclerView != null) {
            recyclerView.smoothScrollToPosition(0);
        }
    }

    @Override
    public void onOrderChanged(int orderType) {

        if (getContext() == null) {
            return;
        }

        this.orderType = orderType;
        // Before onActivityCreated there is no adapter; the new order is still stored and is used
        // by the first findTabIndex.
        if (adapter != null) {
            // Picks the episode that comes first in the new order. With 57 episodes, order 0 gives
            // 1 and any other order gives 57, and the tab containing it is selected. findTabIndex
            // rebuilds the labels with the new order before buildTabs uses them.
            int currentEpisodeIndex = orderType == 0 ? 1 : totalEpisodeCount;
            // Emptying the grid lets the delayed tab click pass tabClickListener's check even when
            // the target tab keeps its old index.
            adapter.clearEpisodes();
            buildTabs(findTabIndex(currentEpisodeIndex));
        }

    }

    private void loadCartoonDetail(){

        // A cached detail skips the network. Both paths set the same four fields and end in
        // refreshEpisodes.
        ComicDetailResult entry = ComicCache.getCached(cartoonId);
        if (entry != null && entry.data != null) {
            comicDetail = entry.data;
            totalEpisodeCount = entry.data.totalEpisodesCount;
            videoId = entry.data.videoId;
            contentType = entry.data.type;
            refreshEpisodes();
            return;
        }

        // On a cache miss the detail is requested; the reply lands in the callback below.
        CartoonApi.requestSplitEpisodes(cartoonId, true, RequestCodes.episodeList, new ResponseCallback() {
            @Override
            public void onResponse(WebResponse response) {

                // Replies that arrive after the fragment has detached are ignored.
                if (getContext() == null) {
                    return;
                }

                if (response.data != null) {
                    ComicDetailResult data = (ComicDetailResult) response.data;
                    if (data.data != null) {
                        comicDetail = data.data;
                        totalEpisodeCount = data.data.totalEpisodesCount;
                        videoId = data.data.videoId;
                        contentType = data.data.type;
                        refreshEpisodes();
                        return;
                    }
                }
                // Any reply without detail data shows the error row; its retry calls back here
                // while no tabs exist.
                adapter.setViewState(EpisodeAdapter.STATE_ERROR);
            }
        });
    }

    /**
     * The order matters. Highlights need contentType and videoId from the detail.
     * applyCurrentEpisode returns the last-viewed episode or -1. findTabIndex rebuilds the labels
     * before buildTabs reads them. With -1, findTabIndex returns -1 and buildTabs falls back to
     * the first tab.
     */
    private void refreshEpisodes() {
        updateAdapterList();
        int currentEpisodeIndex = applyCurrentEpisode();
        buildTabs(findTabIndex(currentEpisodeIndex));
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        if (context instanceof PageEventListener) {
            pageEventListener = (PageEventListener) context;
        }
    }

    @Override
    public void setListener(DetailView viewHandler) {
        detailView = viewHandler;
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

        // These views exist before onActivityCreated, which configures them.
        tabScrollView = view.findViewById(R.id.episode_tab_scroll);
        tabContainer = view.findViewById(R.id.episode_tab_container);
        recyclerView = view.findViewById(R.id.episode_list);
    }

    @Override
    public void refresh() {

        if (getContext() == null) {
            return;
        }

        if (adapter != null) {
            adapter.clearEpisodes();
        }
        // Reloads from the top, reusing the cached detail when one exists; clearing the episodes
        // first lets the later tab click reload.
        loadCartoonDetail();
    }

    @Override
    public void scrollToCurrentEpisode() {

        if (getContext() == null) {
            return;
        }

        // Also pushes the last-viewed episode to the adapter as the selected button, even when no
        // tab change follows.
        int currentEpisodeIndex = applyCurrentEpisode();
        // Shadows the field on purpose so the result can be compared with the current selection.
        int selectedTabIndex = findTabIndex(currentEpisodeIndex);
        if (selectedTabIndex == -1) {
            return;
        }
        if (selectedTabIndex != this.selectedTabIndex) {
            // Goes through the tab listener, so selection, centring and loading run just as for a
            // user tap. It relies on the tabs having been built from the same labels.
            tabContainer.getChildAt(selectedTabIndex).callOnClick();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (isVisibleToUser && !tabCentered) {
            tabCentered = true;
            // centerSelectedTab reads the tab's on-screen position and width, which only reflect
            // the layout after the tabs have been laid out.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerSelectedTab();
                }
            }, 200);
        }
    }

    public EpisodeListView asEpisodeListView() {
        return this;
    }

    /**
     * An out-of-range index leaves the selection unchanged, but the current tab is still
     * re-centred.
     */
    private void selectTab(int index) {

        if (index >= 0 && index < tabContainer.getChildCount()) {
            View newTab = tabContainer.getChildAt(index);
            View oldTab = tabContainer.getChildAt(selectedTabIndex);
            if (oldTab != null) {
                oldTab.setSelected(false);
            }
            if (newTab != null) {
                newTab.setSelected(true);
            }
            selectedTabIndex = index;
        }

        centerSelectedTab();
    }

    private void centerSelectedTab() {

        if (getContext() == null) {
            return;
        }

        View view = tabContainer.getChildAt(selectedTabIndex);
        if (view != null) {
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int dx = location[0];
            int itemWidth = view.getWidth();
            int screenWidth = getContext().getResources().getDisplayMetrics().widthPixels;
            // Scrolls so the tab's centre lands on the screen's centre. With a 1080 px screen and
            // a 200 px tab at x = 900, targetX is 440 and the strip scrolls by 460, moving the tab
            // to x = 440 with its centre at 540.
            int targetX = screenWidth / 2 - itemWidth / 2;
            int naxtX = dx - targetX;
            tabScrollView.smoothScrollBy(naxtX, 0);
        }
    }

    /**
     * 构造标签，并在短暂延迟后点击选中的标签。
     *
     * @param tabIndex 要选中的标签序号。小于0时选中第一个标签，超出范围时选中最后一个标签。
     */
    private void buildTabs(int tabIndex) {
        // Old tabs are always removed. When no labels exist the container stays empty, nothing is
        // clicked, and retry then reloads the detail.
        tabContainer.removeAllViews();
        if (tabLabels != null && tabLabels.length > 0) {

            final int count = tabLabels.length;
            for (int i = 0; i < count; i++) {
                TextView textView = (TextView) LayoutInflater.from(getContext()).inflate(com.sysato.comic.base.ui.R.layout.item_episode_tab, tabContainer, false);
                textView.setText(tabLabels[i]);
                textView.setTag(Integer.valueOf(i));
                textView.setOnClickListener(tabClickListener);
                tabContainer.addView(textView);
            }

            int tempTabIndex = -1;

            if (tabIndex < 0) {
                tempTabIndex = 0;
            } else {
                if (tabIndex >= tabLabels.length) {
                    tempTabIndex = tabLabels.length - 1;
                } else {
                    tempTabIndex = tabIndex;
                }
            }

            if (adapter != null) {
                // The grid shows loading from now until the delayed click's range request answers.
                adapter.setViewState(EpisodeAdapter.STATE_LOADING);
            }

            final int target = tempTabIndex;
            // The click runs tabClickListener, which selects the tab and loads its range if the
            // check there passes.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabContainer.getChildAt(target).callOnClick();
                }
            }, 200);
        }
    }

    /**
     * Returns the position of the tab whose range contains episodeIndex, or -1 when the index is 0
     * or below, no labels exist or nothing matches.
     */
    private int findTabIndex(int episodeIndex){

        // A side effect that callers rely on: the labels are rebuilt here each time.
        tabLabels = ComicUtils.buildRangeLabels(totalEpisodeCount, 20, orderType);

        if (tabLabels != null) { //遍历标签数组匹配区间
            if (episodeIndex > 0) {
                int selectedIndex = -1;
                for (int i = 0; i < tabLabels.length; i++) {
                    String[] splits = ComicUtils.splitRangeLabel(tabLabels[i]);
                    // A one-number label matches only that exact episode.
                    if (splits.length == 1) {
                        int start = ComicUtils.parseIntOrDefault(splits[0], 0);
                        if (episodeIndex == start) {
                            selectedIndex = i;
                            break;
                        }
                    } else {
                        int s = ComicUtils.parseIntOrDefault(splits[0], 0);
                        int e = ComicUtils.parseIntOrDefault(splits[1], 0);
                        // Ranges may run either way. A label that splits into 40 and 21, as in
                        // reverse order, matches episodes 21 to 40, so episode 33 selects it.
                        if (e > s) {
                            if (episodeIndex >= s && episodeIndex <= e) {
                                selectedIndex = i;
                                break;
                            }
                        } else if (e < s) {
                            if (episodeIndex >= e && episodeIndex <= s) {
                                selectedIndex = i;
                                break;
                            }
                        }
                    }
                }
                return selectedIndex;
            }
        }

        return -1;
    }

    private void loadEpisodes() {

        // The visible label is the only source of the range, so the tab text and the splitting
        // must agree.
        String content = ((TextView)tabContainer.getChildAt(selectedTabIndex)).getText().toString();
        String[] splits = ComicUtils.splitRangeLabel(content);
        int rangeStart = 0;
        int rangeEnd = 0;
        int rangeCount = 0;

        if (splits.length > 0) {
            int start = ComicUtils.parseIntOrDefault(splits[0], 0);
            rangeStart = start;
            if (splits.length == 2) {
                int end = ComicUtils.parseIntOrDefault(splits[1], 0);
                // Puts a reverse range back in order. 40 and 21 give start 21, end 40 and count
                // 20; 1 and 20 give 1 to 20 and count 20; a single 57 gives start 57 and count 1.
                if (end > 0 && end < start) {
                    rangeStart = end;
                    rangeEnd = start;
                } else {
                    rangeEnd = end;
                }
                rangeCount = rangeEnd - rangeStart + 1;
            } else {
                rangeCount = 1;
            }
        }

        // If the start parses to 0, no request is made and the grid keeps its current state.
        if (rangeStart > 0) {
            adapter.setViewState(EpisodeAdapter.STATE_LOADING);
            final int requestId = ++episodeRequestId;
            EpisodeCache.loadRange(cartoonId, totalEpisodeCount, rangeStart, rangeCount, new EpisodeListCallback() {
                @Override
                public void onEpisodesLoaded(int offset, int limit, ArrayList episodes) {
                    if (requestId != episodeRequestId) {
                        return;
                    }
                    // Episodes are sorted by the current order before display, so a reverse tab
                    // lists its highest number first.
                    ArrayList episodeList = ComicUtils.sortEpisodes(episodes, orderType);
                    if (adapter != null) {
                        adapter.applyEpisodes(episodeList);
                    }
                }

                @Override
                public void onEpisodesError(int pageIndex, int pageSize) {
                    // Errors from superseded requests are dropped just like their results.
                    if (requestId != episodeRequestId) {
                        return;
                    }
                    if (adapter != null) {
                        adapter.setViewState(EpisodeAdapter.STATE_ERROR);
                    }
                }
            });
        }
    }

    /**
     * Looks up the last-viewed episode in the history store for the content type, sets it as the
     * adapter's selected button and returns it. It returns -1 when there is no context, no history
     * or no adapter, or the type is not 1 to 4.
     */
    private int applyCurrentEpisode() {

        if (getContext() != null) {
            if (contentType == 1) {
                ComicDetailResult.ComicDetail detail = HistoryDb.queryComicHistory(getContext(), cartoonId);
                if (detail != null) {
                    if (adapter != null) {
                        int currentEpisode = detail.lastNaturalEpisode;
                        adapter.applySelectedEpisode(currentEpisode);
                        return currentEpisode;
                    }
                }
            } else if (contentType == 3) {
                ComicDetailResult.ComicDetail detail = HistoryDb.queryBookHistory(getContext(), cartoonId, -1);
                if (detail != null) {
                    if (adapter != null) {
                        int currentEpisode = detail.lastNaturalEpisode;
                        adapter.applySelectedEpisode(currentEpisode);
                        return currentEpisode;
                    }
                }
            } else if (contentType == 4) {
                AudioBookHistory entry = HistoryDb.getCachedEntry(cartoonId);
                if (entry != null) {
                    if (adapter != null) {
                        int currentEpisode = entry.episodeIndex;
                        adapter.applySelectedEpisode(currentEpisode);
                        return currentEpisode;
                    }
                }
            } else if (contentType == 2) {
                PlayRecord playRecord = HistoryRepository.INSTANCE.findHistory(cartoonId, -1);
                if (playRecord != null) {
                    if (adapter != null) {
                        // Play records hold a zero-based episode id; adding 1 matches
                        // episode.index, so id 4 becomes episode 5.
                        int currentEpisode = playRecord.video_episode_id + 1;
                        adapter.applySelectedEpisode(currentEpisode);
                        return currentEpisode;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Collects the viewed-episode list for the content type; type 2 is looked up by videoId rather
     * than cartoonId. Any other type passes null, which clears all highlights.
     */
    private void updateAdapterList() {
        if (getContext() != null) {
            List episodeIds = null;
            if (contentType == 1) {
                episodeIds = HistoryDb.queryComicEpisodeIds(getContext(), cartoonId);
            } else if (contentType == 3) {
                episodeIds = HistoryDb.queryBookEpisodeIds(getContext(), cartoonId);
            } else if (contentType == 4) {
                episodeIds = HistoryDb.getCachedEpisodeIds(cartoonId);
            } else if (contentType == 2) {
                episodeIds = PlayRecordRepository.getEpisodeList(videoId);
            }
            if (adapter != null) {
                adapter.applyHighlightedIndexes(episodeIds);
            }
        }
    }

    /**
     * viewState decides what shows: loading or error is a single full-width row, and state 0, the
     * same value as TYPE_ITEM, shows the episodes. Each apply method switches to state 0 and
     * redraws everything.
     */
    private class EpisodeAdapter extends RecyclerView.Adapter {

        public static final int TYPE_ITEM = 0;
        public static final int STATE_LOADING = 1;
        public static final int STATE_ERROR = 2;

        private Context context;
        private List episodes;
        private List highlightedIndexes;
        private int viewState;
        /**
         * Before any history is applied, episode 1 is drawn as the selected one.
         */
        private int selectedEpisode = 1;

        private EpisodeAdapter(Context context) {
            this.context = context;
        }

        /**
         * The highlight list holds zero-based positions, so episode 5 is highlighted when the list
         * contains 4; each call scans the whole list.
         */
        private boolean isHighlighted(int index) {

            if (highlightedIndexes != null && !highlightedIndexes.isEmpty()) {
                for (Object highlightedIndex : highlightedIndexes) {
                    int tempIndex = ((Integer) highlightedIndex).intValue();
                    if (tempIndex == index - 1) {
                        return true;
                    }
                }
            }

            return false;
        }

        private boolean hasNoEpisodes() {
            return episodes == null || episodes.isEmpty();
        }

        private void applyEpisodes(List episodes) {
            this.episodes = episodes;
            // State 0 shows the new episodes in place of the loading row.
            setViewState(0);
        }

        private void applyHighlightedIndexes(List highlightedIndexes) {
            this.highlightedIndexes = highlightedIndexes;
            setViewState(0);
        }

        private void applySelectedEpisode(int selectedIndex) {
            this.selectedEpisode = selectedIndex;
            setViewState(0);
        }

        /**
         * With state 0 and no episodes, getItemCount is 0, so the grid goes blank rather than
         * showing the error row.
         */
        public void clearEpisodes() {
            this.episodes = null;
            setViewState(0);
        }

        public void setViewState(int state) {
            this.viewState = state;
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {

            // The state values double as view types, so onCreateViewHolder switches on them
            // directly.
            if (viewState == STATE_ERROR) {
                return STATE_ERROR;
            } else if (viewState == STATE_LOADING) {
                return STATE_LOADING;
            } else {
                // State 0 with an empty list reports the error type, which the span lookup and
                // decoration read as a full-width non-episode row.
                if (episodes == null || episodes.isEmpty()) {
                    return STATE_ERROR;
                } else {
                    return TYPE_ITEM;
                }
            }
        }

        @Override
        public int getItemCount() {

            // Loading and error always occupy exactly one row.
            if (viewState == STATE_ERROR || viewState == STATE_LOADING) {
                return 1;
            } else {
                return episodes == null ? 0 : episodes.size();
            }
        }

        @Override
        public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            BaseViewHolder holder = null;
            View itemView = null;

            switch (viewType) {
                case TYPE_ITEM:

                    itemView = LayoutInflater.from(context).inflate(R.layout.item_episode_button, parent, false);
                    holder = new EpisodeViewHolder(itemView);
                    break;
                case STATE_LOADING:

                    // The loading row is an animation view built in code, wrapped in a plain
                    // container holder.
                    FrameAnimationView animationView = new FrameAnimationView(context);
                    holder = new ContainerViewHolder(animationView);
                    break;
                case STATE_ERROR:

                    itemView = LayoutInflater.from(context).inflate(com.sysato.comic.base.ui.R.layout.w, parent, false);
                    View retry = itemView.findViewById(com.sysato.comic.base.ui.R.id.w0);
                    // The retry button reloads through retryClickListener, which picks between the
                    // detail and the current range.
                    retry.setOnClickListener(retryClickListener);
                    holder = new SpacerViewHolder(itemView);
                    break;
            }

            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        public void bindItem(BaseViewHolder holder, int position) {

            // Only episode rows are bound; loading and error rows need no data.
            if (getItemViewType(position) == TYPE_ITEM) {

                EpisodeViewHolder h = (EpisodeViewHolder) holder;
                ComicDetailEpisodesResult.Episode episode = (ComicDetailEpisodesResult.Episode) episodes.get(position);
                if (episode != null) {
                    h.titleView.setText(String.valueOf(episode.index));
                    h.setBadge(episode.feeInfo);
                    h.setTextStyle(isHighlighted(episode.index), episode.index == selectedEpisode);
                    // The tag carries the episode to episodeClickListener, which reads its id and
                    // index from it.
                    holder.itemView.setTag(episode);
                    holder.itemView.setOnClickListener(episodeClickListener);
                }
            }
        }
    }

    private class EpisodeViewHolder extends BaseViewHolder {

        private TextView titleView;
        private ImageView badgeView;

        private EpisodeViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.b);
            badgeView = itemView.findViewById(R.id.a);
        }

        /**
         * The text colour follows a priority: selected beats viewed, and viewed beats the default.
         * The background depends only on viewed, so a viewed, selected episode gets the selected
         * colour on the viewed background.
         */
        private void setTextStyle(boolean highlighted, boolean selected) {
            if (selected) {
                titleView.setTextColor(itemView.getContext().getResources().getColorStateList(R.color.d));
            } else if (highlighted) {
                titleView.setTextColor(itemView.getContext().getResources().getColorStateList(R.color.c));
            } else {
                titleView.setTextColor(itemView.getContext().getResources().getColorStateList(R.color.b));
            }

            if (highlighted) {
                titleView.setBackgroundResource(R.drawable.e);
            } else {
                titleView.setBackgroundResource(R.drawable.d);
            }
        }

        private void setBadge(ComicDetailEpisodesResult.Episode.FeeInfo feeInfo) {

            // Without fee data the badge is hidden; every listed fee type shows the unlocked icon
            // once the status is true.
            if (feeInfo == null) {
                badgeView.setVisibility(View.GONE);
            } else {
                badgeView.setVisibility(View.VISIBLE);
                switch (feeInfo.feeType) {
                    case 1:
                    // Fee types 1 and 4 show unlocked or locked.
                    case 4:
                        if (feeInfo.status) {
                            badgeView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_episode_unlocked);
                        } else {
                            badgeView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_episode_locked);
                        }
                        break;
                    // Fee type 2 shows unlocked or paid.
                    case 2:
                        if (feeInfo.status) {
                            badgeView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_episode_unlocked);
                        } else {
                            badgeView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_episode_paid);
                        }
                        break;
                    case 3:
                    case 5:
                    case 7:
                        if (feeInfo.status) {
                            badgeView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_episode_unlocked);
                            // Returning here ends the method just as break would.
                            return;
                        }
                        // When still locked, a VIP type of 1 shows the VIP icon and anything else
                        // shows the countdown icon.
                        if (feeInfo.feeVipType == 1) {
                            badgeView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_episode_vip);
                        } else {
                            badgeView.setImageResource(com.bravovio.comic.base.res.R.drawable.ic_episode_countdown);
                        }
                        break;
                }
            }
        }
    }

    /**
     * Only episode buttons get spacing: the list dimension on the sides and 1.5 times it above and
     * below. An 8 px unit gives 12 px top and bottom, and a 9 px unit gives 13 px because of
     * integer division.
     */
    private class EpisodeItemDecoration extends RecyclerView.ItemDecoration {

        private int spacing;

        private EpisodeItemDecoration(Context context) {
            spacing = (int) context.getResources().getDimension(com.bravovio.comic.base.res.R.dimen.f);
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);

            int pos = parent.getChildLayoutPosition(view);

            // Loading and error rows keep zero offsets, so they fill the padded width.
            if (adapter.getItemViewType(pos) == EpisodeAdapter.TYPE_ITEM) {
                outRect.top = spacing * 3 / 2;
                outRect.bottom = spacing * 3 / 2;
                outRect.left = spacing;
                outRect.right = spacing;
            }
        }
    }
}
