/*
 * Shows comic, fiction, video and audio history inside the bookcase, one content type at a time,
 * plus a recommendation card while that history is empty. refreshData loads the list for
 * contentType on a TaskQueues task, and loadCallback moves the result onto the UI thread. There
 * HistoryAdapter.submitList either diffs it with HistoryDiffCallback or replaces it outright. The
 * recommendation arrives separately through the activity-scoped HomeViewModel and is held in
 * HistoryAdapter.recommend, which changes positions and view types only while no history rows
 * exist. Both click listeners read the ComicDetail stored as a view tag during binding, so a row
 * must be bound before its clicks can act.
 */
package com.sysato.comic.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ShareTrackerHub;
import audio.history.AudioBookHistory;
import app.dormenix.HistoryDb;
import app.counter.FavoriteCounter;
import app.util2.DensityUtil;
import app.font.LanguageUtils;
import app.listener2.ChangeListener;
import app.navigation.BookcaseRouter;
import task.ManagedTask;
import task.TaskQueues;
import app.comic.util2.Logger;
import app.comic.util2.SelectedTabPrefs;
import app.comic.util2.SpmReporter;
import app.comic.util2.TextFormatUtils;
import app.videohistory.HistoryRepository;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.BookcaseEditViewHolder;
import app.comic.viewholder.ImageCardViewHolder;
import app.api2.HomeViewModel;

import com.sysato.comic.apps.BaseDialogActivity;
import com.sysato.comic.bookcase.R;
import com.sysato.comic.db.BookHistoryProvider;
import com.sysato.comic.db.ComicHistoryProvider;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.models.HistoryListRecommend;

import java.util.ArrayList;
import java.util.List;

public class HistoryFragment extends BaseBookCaseFragment {
    /**
     * Set from the short_cut_history argument in initViews and cleared by the first load result,
     * so the shortcut opens an item at most once per fragment instance.
     */
    private boolean shortCutHistory = false;
    /**
     * Assigned in onActivityCreated; onResume and onHiddenChanged call loadRecommends on it, so
     * they rely on that having run first.
     */
    private HomeViewModel historyViewModel;

    /**
     * Receives the list built by refreshData's task. A null result or a null adapter drops the
     * update and the shown list stays as it was. Otherwise the work is posted with runOnUiThread
     * because it changes the adapter and the RecyclerView.
     */
    private final FavoriteCounter.CountCallback loadCallback = new FavoriteCounter.CountCallback() {
        @Override
        public void onResult(final Object result) {
            if (adapter != null && result != null) {
                Activity activity = getActivity();
                if (activity != null && !activity.isFinishing()) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Cancels the 400 ms fallback posted by refreshData, so that runnable
                            // only runs when this result arrives after the delay.
                            handler.removeCallbacks(scrollTopRunnable);
                            ArrayList<ComicDetailResult.ComicDetail> comicHistoryList = (ArrayList<ComicDetailResult.ComicDetail>) result;
                            if (adapter instanceof HistoryAdapter) {
                                HistoryAdapter historyAdapter = (HistoryAdapter) adapter;
                                // Computed against the items held before submitList swaps in the
                                // new list, so it reflects the change this result brings.
                                boolean adapterReset = areListsDifferent(comicHistoryList, historyAdapter.getItems());
                                historyAdapter.submitList(comicHistoryList);
                                // Jumps to the top only when membership or order changed; a list
                                // with the same ids in the same order but new progress keeps the
                                // scroll position.
                                if (adapterReset) {
                                    recyclerView.scrollToPosition(0);
                                }
                                reportBookcaseVisibility();
                                // An empty history seen while the page is visible reports an
                                // exposure named after contentType. Values outside 0–3 produce an
                                // "un support:" name carrying the number.
                                if (comicHistoryList.size() == 0 && HistoryFragment.this.getUserVisibleHint()) {
                                    String spm;
                                    switch (contentType) {
                                        case 0:
                                            spm = "history_comic";
                                            break;
                                        case 1:
                                            spm = "history_fiction";
                                            break;
                                        case 2:
                                            spm = "history_video";
                                            break;
                                        case 3:
                                            spm = "history_audio";
                                            break;
                                        default:
                                            spm = "un support:" + contentType;
                                    }
                                    reportFeatureExposure(spm);
                                }

                                Logger.debug(TAG, "onLoadFinished: mShortCutHistory = " + shortCutHistory);
                                // One-shot: the flag is cleared before the size check, so even an
                                // empty first result consumes it. With items present, the first
                                // one is opened through the host activity, and only when that
                                // activity is a BaseDialogActivity.
                                if (shortCutHistory) {
                                    shortCutHistory = false;
                                    if (comicHistoryList.size() > 0) {
                                        ComicDetailResult.ComicDetail item = comicHistoryList.get(0);
                                        FragmentActivity hostActivity = getActivity();

                                        if (hostActivity instanceof BaseDialogActivity) {
                                            ((BaseDialogActivity) hostActivity).openComicItem(
                                                    item,
                                                    SpmReporter.buildMainSpm("bookcase.shortcuts.history")
                                            );
                                        }
                                    }
                                }
                            }
                        }
                    });
                }
            }
        }
    };

    /**
     * Fallback posted 400 ms after refreshData starts. If the load has not delivered by then, it
     * calls initViewType(2), the same call HistoryAdapter's constructor makes; loadCallback
     * removes it when the data arrives first.
     */
    private final Runnable scrollTopRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.initViewType(2);
        }
    };

    /**
     * Opens a history row. The ComicDetail comes from the itemView tag set in bindHistoryItem. The
     * URL is built from its id and type with the last argument true, while the recommendation card
     * passes false.
     */
    private final View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && getActivity() != null) {
                final ComicDetailResult.ComicDetail item = (ComicDetailResult.ComicDetail) object;
                logItemClick(item.id);
                BaseDialogActivity activity = ((BaseDialogActivity) getActivity());
                String openUrl = activity.buildUrlByType(item.id, item.type, true);
                BookcaseRouter.openUrlWithSpmId(getContext(), openUrl, SpmReporter.buildMainSpm("bookcase.item.0"));
                ShareTrackerHub.trackBookShelfContentClick(
                        getContext(),
                        "history",
                        TextFormatUtils.getContentTypeName(mapContentType(contentType)),
                        item.id
                );
            }
        }
    };

    /**
     * Bound to each row's extra view, whose tag bindHistoryItem sets. Reports the continue click
     * with feature name, content type and item id, then opens the item through the host activity
     * and notifies ShareTrackerHub.
     */
    private final View.OnClickListener continueClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Object object = v.getTag();
            if (object != null && getActivity() != null) {
                ComicDetailResult.ComicDetail item = (ComicDetailResult.ComicDetail) object;
                Bundle params = new Bundle();
                params.putString("feature_name", getFeatureName(featureType));
                params.putString("content_type", TextFormatUtils.getContentTypeName(mapContentType(contentType)));
                params.putInt("cartoon_id", item.id);
                SpmReporter.reportClick("bookcase.history_continue.0", params);
                ((BaseDialogActivity) getActivity()).openComicItem(item, SpmReporter.buildMainSpm("bookcase.history_continue.0"));
                ShareTrackerHub.notifyContinue(
                        getContext(),
                        "history",
                        TextFormatUtils.getContentTypeName(mapContentType(contentType)),
                        item.id
                );
            }
        }
    };

    /**
     * Decides whether loadCallback scrolls to the top. Returns true when either list is null, the
     * sizes differ, or any index holds a different id. For example, ids [5,7] against [7,5] give
     * true, while [5,7] against [5,7] with new progress gives false, because only id is compared.
     */
    private boolean areListsDifferent(ArrayList newItems, ArrayList oldItems) {
        boolean flag;
        if (newItems == null || oldItems == null) {
            return true;
        }

        if (newItems.size() != oldItems.size()) {
            return true;
        }
        flag = false;
        for (int i = 0; i < newItems.size(); i++) {
            if (((ComicDetailResult.ComicDetail) newItems.get(i)).id != ((ComicDetailResult.ComicDetail) oldItems.get(i)).id) {
                flag = true;
                break;
            }
        }

        return flag;
    }

    /**
     * Builds the fragment with its starting tab position and the shortcut flag; initViews reads
     * both keys back from the arguments.
     */
    public static HistoryFragment newInstance(ChangeListener callback, int position, boolean shortCutHistory) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        args.putBoolean("short_cut_history", shortCutHistory);
        HistoryFragment fragment = new HistoryFragment();
        fragment.setCallback(callback);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Replaces the whole argument bundle of the given fragment, so only position is set afterwards
     * and short_cut_history reads as false in initViews.
     */
    public void setPositionArgument(HistoryFragment fragment, int position) {
        Bundle args = new Bundle();
        args.putInt("position", position);
        fragment.setArguments(args);
    }

    @Override
    protected BookcaseAdapter createAdapter() {
        // Every instanceof HistoryAdapter check in this fragment depends on this adapter type.
        return new HistoryAdapter(getContext());
    }

    /**
     * Does nothing without a host activity. Otherwise it posts the scroll fallback, loads the
     * history on a managed task, and hands the list, possibly null, to loadCallback.
     */
    @Override
    protected void refreshData() {
        if (getActivity() != null) {
            handler.postDelayed(scrollTopRunnable, 400);
            TaskQueues.execute2(new ManagedTask() {
                @Override
                protected void runTask() {

                    ArrayList<ComicDetailResult.ComicDetail> items = null;
                    // contentType picks the source: 0 comic, 1 book, 2 HistoryRepository, 3 audio.
                    // Any other value, or a null audio cache, leaves items null, and loadCallback
                    // then ignores the result.
                    switch (contentType) {
                        case 0:
                            items = ComicHistoryProvider.getComicHistory();
                            break;
                        case 1:
                            items = BookHistoryProvider.getHistoryBooks();
                            break;
                        case 2:
                            items = HistoryRepository.getAllHistory();
                            break;
                        case 3:
                            // Audio entries are AudioBookHistory objects converted one by one into
                            // ComicDetail, so the adapter handles a single item type. An empty
                            // cache yields an empty list, which does reach the adapter.
                            List<AudioBookHistory> cached = HistoryDb.getCachedHistory();
                            if (cached != null) {
                                items = new ArrayList<>();
                                for (AudioBookHistory history : cached) {
                                    ComicDetailResult.ComicDetail detail = HistoryDb.convertToModel(history);
                                    items.add(detail);
                                }
                            }
                            break;
                    }
                    if (loadCallback != null) {
                        loadCallback.onResult(items);
                    }
                }
            });
        }
    }

    /**
     * Chooses the title table the base class uses for the type tabs: English gets twoTypeTitles,
     * every other language allTypeTitles.
     */
    @Override
    protected int[][] getTypeTitleIds() {
        switch (LanguageUtils.helper.getCurrentLanguage()) {
            case EN: {
                return twoTypeTitles;
            }
            default: {
                return allTypeTitles;
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to the activity, so any component using the same activity as owner gets this same
        // HomeViewModel instance. The observer is tied to the view lifecycle and stops once the
        // view is destroyed.
        historyViewModel = new ViewModelProvider(getActivity()).get(HomeViewModel.class);
        historyViewModel.getRecommends2().observe(getViewLifecycleOwner(), new Observer() {
            @Override
            public void onChanged(Object data) {
                applyRecommends((ArrayList) data);
            }

            // Only the first recommendation is used. An empty list clears the card, while a null
            // list is ignored.
            public void applyRecommends(ArrayList<HistoryListRecommend> recommends) {
                if (adapter instanceof HistoryAdapter && recommends != null) {
                    HistoryAdapter adapter = (HistoryAdapter) HistoryFragment.this.adapter;
                    // Read before setRecommend changes the adapter. If the list was at the very
                    // top, scrolling to position 0 afterwards brings a card inserted at position 0
                    // into view.
                    int scrollOffset = recyclerView.computeVerticalScrollOffset();
                    if (recommends.size() > 0) {
                        adapter.setRecommend(recommends.get(0));
                    } else {
                        adapter.setRecommend(null);
                    }
                    if (scrollOffset == 0) {
                        recyclerView.scrollToPosition(0);
                    }
                }
            }
        });
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Reloads recommendations each time the fragment is shown again, on top of the reload in
        // onResume.
        if (!hidden) {
            historyViewModel.loadRecommends();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        historyViewModel.loadRecommends();
    }

    /**
     * Turns off item animations and lays rows out as a vertical list. The decoration adds space
     * only at the top and zeroes the other three sides for every row.
     */
    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        disableItemAnimations();
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int position = parent.getChildAdapterPosition(view);
                // only the first item of view type 0 or 100 gets a top gap
                if (adapter.getItemViewType(position) == 0 ||
                    adapter.getItemViewType(position) == 100) {
                    if (position == 0) {
                        outRect.top = DensityUtil.dpToPx(6.0F);
                    } else {
                        outRect.top = 0;
                    }
                } else {
                    outRect.top = 0;
                }
                outRect.left = 0;
                outRect.right = 0;
                outRect.bottom = 0;
            }
        });
    }

    /**
     * Reads the starting tab and the shortcut flag from the arguments. featureType is set to 0
     * whether or not arguments exist.
     */
    @Override
    protected void initViews() {

        Bundle arguments = getArguments();
        if (arguments != null) {
            selectedIndex = arguments.getInt("position", getDefaultType());
            shortCutHistory = arguments.getBoolean("short_cut_history", false);
            // When isSelectedType accepts the argued position, the tab saved in SelectedTabPrefs
            // replaces it. Saved 0, 1 and 3 are used as they are; 2 becomes 1 in English and stays
            // 2 otherwise; any other value falls back to 0. For example, a saved 2 on an English
            // device opens tab 1.
            if (isSelectedType(selectedIndex)) {
                switch (SelectedTabPrefs.getHistorySelectedType(getInitialType())) {
                    case 0x0000:
                        selectedIndex = 0x0000;
                        break;
                    case 0x0001:
                        selectedIndex = 0x0001;
                        break;
                    case 0x0002:
                        if (LanguageUtils.helper.isEnglish()) {
                            selectedIndex = 0x0001;
                        } else {
                            selectedIndex = 0x0002;
                        }
                        break;
                    case 0x0003:
                        selectedIndex = 0x0003;
                        break;
                    default:
                        selectedIndex = 0x0000;
                        break;
                }
            }
        }

        featureType = 0;
    }

    /**
     * Besides the base handling, reloads the history when the broadcast action marks a login
     * history sync as finished.
     */
    @Override
    protected void onBookcaseBroadcast(Context context, Intent intent) {
        super.onBookcaseBroadcast(context, intent);
        if ("broadcast_action_login_history_sync_finish".equals(intent.getAction())) {
            refreshData();
        }
    }

    /**
     * Reloads through refreshData, which reads contentType rather than newType. It then stores
     * newType as the tab initViews restores and tracks the switch.
     */
    @Override
    protected void onTypeChanged(int newType) {
        refreshData();
        SelectedTabPrefs.setHistorySelectedType(newType);
        ShareTrackerHub.trackBookShelfContentType(
                getActivity(),
                "history",
                TextFormatUtils.getContentTypeName(mapContentType(newType))
        );
    }

    /**
     * Adds an optional recommendation card to the base bookcase adapter. The card occupies
     * position 0 with view type 100 only while the adapter holds no history data. getContentCount,
     * getItemViewType and getDataPosition apply that same condition, so positions stay consistent.
     */
    private class HistoryAdapter extends BookcaseAdapter<Object> {

        /**
         * Latest recommendation from the view model. It is kept even while history rows exist, but
         * then no row shows it.
         */
        private HistoryListRecommend recommend;
        private HistoryAdapter(Context context) {
            super(context);
            initViewType(2);
        }

        /**
         * Full bind for a history row. Only a BookcaseEditViewHolder is filled, and a null item
         * leaves the holder untouched. The item is stored as the tag of both the extra view and
         * the itemView, which is how the two click listeners find it.
         */
        protected void bindHistoryItem(BaseViewHolder holder, final ComicDetailResult.ComicDetail item, int position) {
            if (item == null) {
                return;
            }

            if (holder instanceof BookcaseEditViewHolder) {
                BookcaseEditViewHolder editViewHolder = (BookcaseEditViewHolder) holder;

                // cover
                editViewHolder.cover.setImageURI(item.imgUrl);

                // title
                editViewHolder.title.setText(item.title);

                // info
                editViewHolder.info.setText(context.getResources().getString(R.string.bookcase_episodes_info, item.author));
                bindTextStyle(editViewHolder.date, item.episodesCount, item.status, item.type);
                // checkbox
                editViewHolder.selectBox.setVisibility(View.GONE);

                // continue button
                editViewHolder.extra.setTag(item);
                editViewHolder.extra.setOnClickListener(continueClickListener);

                // item.type picks the TextFormatUtils formatter. Type 2 uses lastEpisode and
                // totalPosition, while 1, 3 and 4 use lastNaturalEpisode and lastPosition; other
                // types do not write the tag view here.
                switch (item.type) {
                    case 0x0001:
                        TextFormatUtils.setPageText(context, editViewHolder.tag, item.lastNaturalEpisode, item.lastPosition);
                        break;
                    case 0x0002:
                        TextFormatUtils.setTimeRemainingText(context, editViewHolder.tag, item.lastEpisode, item.totalPosition);
                        break;
                    case 0x0003:
                        TextFormatUtils.setEpisodeText(context, editViewHolder.tag, item.lastNaturalEpisode, item.lastPosition);
                        break;
                    case 0x0004:
                        TextFormatUtils.setDurationText(context, editViewHolder.tag, item.lastNaturalEpisode, item.lastPosition);
                        break;
                }

                // item
                editViewHolder.itemView.setTag(item);
                editViewHolder.itemView.setOnClickListener(itemClickListener);
            }
        }

        /**
         * Partial bind driven by HistoryDiffCallback. An empty payload list goes to the base
         * bindItemWithPayloads. When the first payload is the status-update string, only the date
         * style, the extra view's tag and the progress text are refreshed, and cover, title and
         * info stay as bound. Any other payload changes nothing.
         */
        protected void bindHistoryItemPayload(BaseViewHolder holder, final ComicDetailResult.ComicDetail item, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.bindItemWithPayloads(holder, item, position, payloads);
            } else if ("history_item_status_update".equals(payloads.get(0)) && item != null) {
                if (holder instanceof BookcaseEditViewHolder) {
                    BookcaseEditViewHolder editViewHolder = (BookcaseEditViewHolder) holder;
                    bindTextStyle(editViewHolder.date, item.episodesCount, item.status, item.type);
                    // Re-tagging extra makes continueClickListener use the updated object. The
                    // itemView tag is not replaced and still holds the earlier object, whose id
                    // matches by areItemsTheSame.
                    editViewHolder.extra.setTag(item);
                    switch (item.type) {
                        case 0x0001:
                            TextFormatUtils.setPageText(context, editViewHolder.tag, item.lastNaturalEpisode, item.lastPosition);
                            break;
                        case 0x0002:
                            TextFormatUtils.setTimeRemainingText(context, editViewHolder.tag, item.lastEpisode, item.totalPosition);
                            break;
                        case 0x0003:
                            TextFormatUtils.setEpisodeText(context, editViewHolder.tag, item.lastNaturalEpisode, item.lastPosition);
                            break;
                        case 0x0004:
                            TextFormatUtils.setDurationText(context, editViewHolder.tag, item.lastNaturalEpisode, item.lastPosition);
                            break;
                    }
                }
            }
        }

        protected void submitList(ArrayList<ComicDetailResult.ComicDetail> newList) {
            // The DiffUtil path runs only when the adapter already holds data and the new list is
            // non-empty; every other case goes through setItems. The diff is calculated against
            // getItems() before replaceItems swaps in the new list.
            if (getDataCount() > 0 && newList != null && !newList.isEmpty()) {
                // Built with no header offset and with move detection on. The calculation runs on
                // the thread that calls submitList, which in loadCallback is the UI thread.
                DiffUtil.DiffResult diff = DiffUtil.calculateDiff(new HistoryDiffCallback(
                        getItems(),
                        newList, false), true);
                // The data is swapped before dispatchUpdatesTo, so the notifications it sends
                // match the counts the adapter then reports.
                replaceItems(newList);
                diff.dispatchUpdatesTo(HistoryAdapter.this);
            } else {
                setItems(newList);
            }
        }

        /**
         * Ignores no-op updates: both values null, or the same id as the current card. The view
         * type of position 0 is read before the field changes because getItemViewType depends on
         * recommend.
         */
        protected void setRecommend(HistoryListRecommend next) {
            if (recommend == null && next == null) {
                return;
            }

            if (recommend != null && next != null && recommend.getId() == next.getId()) {
                return;
            }

            int old = getItemViewType(0);

            recommend = next;

            // Notifications are sent only while there is no history data, since only then does the
            // card occupy a row. With no data and a card already shown (old 100), a card with
            // another id is a change at 0. With no card before, it is an insertion at 0, and
            // clearing a shown card is a removal at 0. With data present the field changes
            // silently.
            if (getDataCount() == 0) {
                if (recommend != null) {
                    if (old == 100) {
                        notifyItemChanged(0);
                    } else {
                        notifyItemInserted(0);
                    }
                } else {
                    if (old == 100) {
                        notifyItemRemoved(0);
                    }
                }
            }
        }

        @Override
        protected int getContentCount() {
            // Counts the card as one extra row only when there is no history data, matching
            // getItemViewType and getDataPosition.
            if (getDataCount() == 0 && recommend != null) {
                return super.getContentCount() + 1;
            } else {
                return super.getContentCount();
            }
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            // Position 0 is bound as the card when its type is 100; every other position goes to
            // the base bindItem.
            int viewType = getItemViewType(position);
            if (viewType == 100) {
                if (holder instanceof ImageCardViewHolder && recommend != null) {
                    ImageCardViewHolder h = (ImageCardViewHolder) holder;
                    h.cover.setImageURI(recommend.getImage_url());
                    h.title.setText(recommend.getTitle());
                    h.subtitle.setText(recommend.getDesc());
                    h.refreshPlaceholder();

                    // The listener reads the recommend field when tapped, so it acts on whichever
                    // card is current at that moment. Without an action URL it builds the target
                    // from the card's id and type; with one it opens that URL directly. Both paths
                    // report bookcase.promote.item with different parameters.
                    h.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (TextUtils.isEmpty(recommend.getAction_url())) {
                                Bundle params = new Bundle();
                                params.putString("feature_name", getFeatureName(featureType));
                                params.putString("content_type", TextFormatUtils.getContentTypeName(mapContentType(contentType)));
                                params.putInt("result_cartoon_id", recommend.getId());
                                params.putString("result_content_type", TextFormatUtils.getContentTypeName(recommend.getType()));
                                SpmReporter.reportClick("bookcase.promote.item", params);
                                BaseDialogActivity activity = ((BaseDialogActivity) getActivity());
                                String openUrl = activity.buildUrlByType(recommend.getId(), recommend.getType(), false);
                                BookcaseRouter.openUrlWithSpmId(getContext(), openUrl, SpmReporter.buildMainSpm("bookcase.promote.item"));
                            } else {
                                Bundle params = new Bundle();
                                params.putString("feature_name", getFeatureName(featureType));
                                params.putString("content_type", TextFormatUtils.getContentTypeName(mapContentType(contentType)));
                                params.putString("url", recommend.getAction_url());
                                SpmReporter.reportClick("bookcase.promote.item", params);
                                BookcaseRouter.openUrlWithSpmId(getContext(), recommend.getAction_url(), SpmReporter.buildMainSpm("bookcase.promote.item"));
                            }
                        }
                    });
                }
            } else {
                super.bindItem(holder, position);
            }
        }

        @Override
        protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Every history row uses the edit-item layout whatever viewType is passed; the card's
            // type 100 is created in createFooterViewHolder instead.
            View rootView = LayoutInflater.from(context).inflate(R.layout.cm_bookcase_edit_item, parent, false);
            BookcaseEditViewHolder viewHolder = new BookcaseEditViewHolder(rootView);
            return viewHolder;
        }

        @Override
        public BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            // Type 100 produces the ImageCardViewHolder that bindItem expects for the
            // recommendation; other types are left to the base class.
            if (viewType == 100) {
                return new ImageCardViewHolder(LayoutInflater.from(context).inflate(R.layout.image_card, parent, false));
            } else {
                return super.createFooterViewHolder(parent, viewType);
            }
        }

        // view type 100 is the recommendation header shown at position 0
        @Override
        public int getItemViewType(int position) {
            if (position == 0 && getDataCount() == 0 && recommend != null) {
                return 100;
            } else {
                return super.getItemViewType(position);
            }
        }

        @Override
        protected void bindItem(BaseViewHolder holder, Object item, int position) {
            // The cast holds because submitList, the only place in this fragment that fills the
            // adapter, passes ComicDetail lists.
            bindHistoryItem(holder, (ComicDetailResult.ComicDetail) item, position);
        }

        @Override
        protected void bindItemWithPayloads(BaseViewHolder holder, Object item, int position, List<Object> payloads) {
            bindHistoryItemPayload(holder, (ComicDetailResult.ComicDetail) item, position, payloads);
        }

        @Override
        protected int getTitleResId(int position) {
            // Maps the tab position to its history_empty_* string; positions outside 0–3 return 0.
            switch (position) {
                case 0:
                    return R.string.history_empty_comic;
                case 1:
                    return R.string.history_empty_novel;
                case 2:
                    return R.string.history_empty_video;
                case 3:
                    return R.string.history_empty_audio;
            }
            return 0;
        }

        @Override
        protected int getDataPosition(int position) {
            // Shifts by one only while the recommendation row is shown at position 0 (no history
            // data, as in getContentCount); a recommendation held beside rows shifts nothing.
            if (getDataCount() == 0 && recommend != null && position > 0) {
                return position - 1;
            } else {
                return super.getDataPosition(position);
            }
        }
    }

    // when a recommendation header is shown, list positions are shifted by one
    private static class HistoryDiffCallback extends DiffUtil.Callback {
        private final ArrayList oldList;
        private final ArrayList newList;

        /**
         * When true, index 0 on both sides stands for the card and every list index is shifted
         * down by one. submitList always passes false.
         */
        private final boolean hasRecommendHeader;

        public HistoryDiffCallback(ArrayList oldList, ArrayList newList, boolean header) {
            this.oldList = oldList;
            this.newList = newList;
            hasRecommendHeader = header;
        }

        @Override
        public int getOldListSize() {
            // A null list counts as empty; the header flag adds one row to the size.
            int size = oldList == null ? 0 : oldList.size();
            return hasRecommendHeader ? size + 1 : size;
        }

        @Override
        public int getNewListSize() {
            int size = newList == null ? 0 : newList.size();
            return hasRecommendHeader ? size + 1 : size;
        }

        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            // A header row matches only the header row on the other side, never a history item.
            if (hasRecommendHeader && (oldItemPosition == 0 || newItemPosition == 0)) {
                return oldItemPosition == 0 && newItemPosition == 0;
            }

            int oi = hasRecommendHeader ? oldItemPosition - 1 : oldItemPosition;
            int ni = hasRecommendHeader ? newItemPosition - 1 : newItemPosition;

            // Null lists or out-of-range indices count as unchanged here, while areItemsTheSame
            // treats the same cases as different items.
            if (oldList == null || newList == null) {
                return true;
            }

            ComicDetailResult.ComicDetail oldItem = oi >= oldList.size() ? null : (ComicDetailResult.ComicDetail) oldList.get(oi);
            ComicDetailResult.ComicDetail newItem = ni < newList.size() ? (ComicDetailResult.ComicDetail) newList.get(ni) : null;
            if (oldItem == null || newItem == null) {
                return true;
            }

            // Only status and progress fields are compared, so a change in title, imgUrl, author
            // or type alone produces no update.
            return oldItem.status == newItem.status
                    && oldItem.episodesCount == newItem.episodesCount
                    && oldItem.lastNaturalEpisode == newItem.lastNaturalEpisode
                    && oldItem.lastPosition == newItem.lastPosition
                    && oldItem.lastEpisode == newItem.lastEpisode
                    && oldItem.totalPosition == newItem.totalPosition;
        }

        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            // Same header rule as areContentsTheSame: position 0 pairs only with position 0.
            if (hasRecommendHeader && (oldItemPosition == 0 || newItemPosition == 0)) {
                return oldItemPosition == 0 && newItemPosition == 0;
            }

            int oi = hasRecommendHeader ? oldItemPosition - 1 : oldItemPosition;
            int ni = hasRecommendHeader ? newItemPosition - 1 : newItemPosition;

            if (oldList == null || newList == null) {
                return false;
            }

            ComicDetailResult.ComicDetail oldItem = oi >= oldList.size() ? null : (ComicDetailResult.ComicDetail) oldList.get(oi);
            ComicDetailResult.ComicDetail newItem = ni < newList.size() ? (ComicDetailResult.ComicDetail) newList.get(ni) : null;
            if (oldItem == null || newItem == null) {
                return false;
            }

            // Identity is the id alone, so with move detection on DiffUtil can follow a row whose
            // position changed.
            return oldItem.id == newItem.id;
        }

        /**
         * DiffUtil asks for a payload only for pairs whose items match but whose contents differ.
         * This constant string is what bindHistoryItemPayload checks before doing a partial
         * rebind.
         */
        @Override
        public Object getChangePayload(int oldItemPosition, int newItemPosition) {
            return "history_item_status_update";
        }
    }
}
