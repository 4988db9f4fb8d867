/*
 * Shows the downloaded comics, books or audio books for the selected content type as a list, and
 * keeps each row's progress and status text current while downloads run. refreshData reads the
 * entries for the current contentType from DownloadStore into DownloadAdapter. When the ids are
 * unchanged, the adapter keeps its items and only re-binds progress; otherwise it replaces them.
 * While started, the fragment listens for per-type update broadcasts and runs progressRunnable on
 * the inherited handler, and the progressPosted flag keeps at most one run pending. onStart and
 * onStop pair the receiver registration with the progress loop, so neither outlives the started
 * fragment.
 */
package com.sysato.comic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.analytics.ShareTrackerHub;
import app.comic.util2.ReceiverUtils;
import app.comic.util2.SelectedTabPrefs;
import app.comic.util2.TextFormatUtils;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.BookcaseItemViewHolder;
import app.download3.DownloadStore;
import app.font.LanguageUtils;
import app.listener2.ChangeListener;
import app.navigation.BookcaseRouter;
import app.util2.DensityUtil;

import com.sysato.comic.bookcase.R;
import com.sysato.comic.download.models.DownloadDetailInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadFragment extends BaseBookCaseFragment {
    /**
     * Argument key for the initial tab index; newInstance and setPositionArgument write it and
     * initViews reads it.
     */
    private static final String KEY_POSITION = "position";
    /**
     * True while progressRunnable is queued on handler. The synchronized post and cancel methods
     * guard it, so a burst of broadcasts queues only one run.
     */
    private boolean progressPosted = false;

    /**
     * Reacts only to the broadcast whose action matches the current contentType (0 comic, 1 book,
     * 3 audio book); other actions are ignored. Each match asks for a refresh one second later,
     * which merges with any run already pending.
     */
    private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (contentType == 0 && "download_update_comic_broadcast".equals(action)) {
                postProgressUpdate(true);
            } else if (contentType == 1 && "download_update_book_broadcast".equals(action)) {
                postProgressUpdate(true);
            } else if (contentType == 3 && "download_update_audio_book_broadcast".equals(action)) {
                postProgressUpdate(true);
            }
        }
    };

    // Refreshes the progress of visible items and reschedules itself while downloads of the current type are active.
    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            if (adapter != null) {
                // The progress payload makes bindItemWithPayloads update only the date text style
                // and status text of each content row, without rebinding covers and titles.
                adapter.notifyItemRangeChanged(0, adapter.getContentCount(), "download_item_progress_update");
            }
            // Clears progressPosted before re-posting; otherwise postProgressUpdate would still
            // see the flag set and the loop would stop after one run.
            cancelProgressUpdate();
            // Keeps polling once a second only while the store reports an active download of this
            // type. Once none remain, the loop ends until a broadcast or onStart starts it again.
            if (contentType == 0 && DownloadStore.hasActiveEpisode()) {
                postProgressUpdate(true);
            } else if (contentType == 1 && DownloadStore.hasActiveBook()) {
                postProgressUpdate(true);
            } else if (contentType == 3 && DownloadStore.hasActiveAudio()) {
                postProgressUpdate(true);
            }
        }
    };

    /**
     * Builds the fragment with the initial tab index in its arguments; the listener is set
     * directly on the instance, not put in the bundle.
     */
    public static DownloadFragment newInstance(ChangeListener changeListener, int selectedIndex) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, selectedIndex);
        DownloadFragment fragment = new DownloadFragment();
        fragment.setCallback(changeListener);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void registerUpdateReceiver() {
        if (getContext() != null) {
            ReceiverUtils.registerReceiver(getContext(), updateReceiver,
                    "download_update_comic_broadcast",
                    "download_update_book_broadcast",
                    "download_update_audio_book_broadcast");
        }
    }

    /**
     * Queues progressRunnable at most once: if a run is already pending the call does nothing.
     * With delayed true the run comes after 1000 ms, otherwise on the handler's next turn.
     */
    private synchronized void postProgressUpdate(boolean delayed) {
        if (!progressPosted) {
            progressPosted = true;
            if (delayed) {
                handler.postDelayed(progressRunnable, 1000L);
            } else {
                handler.post(progressRunnable);
            }
        }
    }

    /**
     * Resets the flag and drops any pending run, so the next postProgressUpdate queues again.
     */
    private synchronized void cancelProgressUpdate() {
        progressPosted = false;
        handler.removeCallbacks(progressRunnable);
    }

    private void unregisterUpdateReceiver() {
        if (getContext() != null) {
            ReceiverUtils.unregisterReceiver(getContext(), updateReceiver);
        }
    }

    /**
     * Replaces the whole argument bundle of the given fragment, not of this one, with a bundle
     * holding only the position.
     */
    public void setPositionArgument(DownloadFragment fragment, int position) {
        Bundle bundle = new Bundle();
        bundle.putInt(KEY_POSITION, position);
        fragment.setArguments(bundle);
    }

    @Override
    protected BookcaseAdapter createAdapter() {
        return new DownloadAdapter(getContext());
    }

    /**
     * Sets the adapter's load state to 2 if it fires before refreshData finishes loading and
     * removes it.
     */
    private final Runnable delayedLoadRunnable = new Runnable() {
        @Override
        public void run() {
            adapter.setLoadState(2);
        }
    };

    @Override
    protected void refreshData() {
        if (getActivity() == null) {
            return;
        }
        handler.postDelayed(delayedLoadRunnable, 400L);

        ArrayList downloads = null;
        // Maps contentType to the store's type code: 0 to 1, 1 to 3, 3 to 4. Any other contentType
        // leaves downloads null and the adapter untouched. With load state 0 the adapter compares
        // ids through refreshList; in any other state it replaces its items outright.
        switch (contentType) {
            case 0:
                downloads = DownloadStore.getDetailsByType(1);
                if (adapter != null) {
                    DownloadAdapter da = (DownloadAdapter) adapter;
                    if (adapter.getLoadState() == 0) {
                        da.refreshList(downloads);
                    } else {
                        da.setItems(downloads);
                    }
                }
                break;
            case 1:
                downloads = DownloadStore.getDetailsByType(3);
                if (adapter != null) {
                    DownloadAdapter da = (DownloadAdapter) adapter;
                    if (adapter.getLoadState() == 0) {
                        da.refreshList(downloads);
                    } else {
                        da.setItems(downloads);
                    }
                }
                break;
            case 3:
                downloads = DownloadStore.getDetailsByType(4);
                if (adapter != null) {
                    DownloadAdapter da = (DownloadAdapter) adapter;
                    if (adapter.getLoadState() == 0) {
                        da.refreshList(downloads);
                    } else {
                        da.setItems(downloads);
                    }
                }
                break;
        }
        // Cancels the pending 400 ms load-state change now that the list is in place.
        handler.removeCallbacks(delayedLoadRunnable);
        // Reached on every path, including an unmatched contentType.
        reportBookcaseVisibility();
    }

    @Override
    protected int[][] getTypeTitleIds() {
        // English uses singleTypeTitles; every other language gets threeTypeTitles.
        switch (LanguageUtils.helper.getCurrentLanguage()) {
            case EN:
                return singleTypeTitles;
            default:
                return threeTypeTitles;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the receiver and starts a progress run one second later; onStop undoes both.
        registerUpdateReceiver();
        postProgressUpdate(true);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering and cancelling here keep broadcasts and the self-reposting runnable from
        // touching the list while the fragment is stopped.
        unregisterUpdateReceiver();
        cancelProgressUpdate();
    }

    @Override
    protected void setupRecyclerView(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // Only the first row, and only when its view type is 0, gets a 6 dp top gap. Every
                // other row, and every other side, gets zero offset.
                int position = parent.getChildAdapterPosition(view);
                if (adapter.getItemViewType(position) == 0) {
                    if (position == 0) {
                        outRect.top = DensityUtil.dpToPx(6.0f);
                    } else {
                        outRect.top = 0;
                    }
                } else {
                    outRect.top = 0;
                }
                outRect.bottom = 0;
                outRect.left = 0;
                outRect.right = 0;
            }
        });
    }

    @Override
    protected void initViews() {
        Bundle arguments = getArguments();
        if (arguments != null) {
            // The argument index stands unless isSelectedType accepts it, in which case the saved
            // download type replaces it. Saved type 0 maps to tab 0, 1 to tab 1 and 3 to tab 2;
            // any other saved value keeps the argument index. Without arguments, selectedIndex is
            // left as it was.
            selectedIndex = arguments.getInt(KEY_POSITION, getDefaultType());
            if (isSelectedType(selectedIndex)) {
                switch (SelectedTabPrefs.getDownloadSelectedType(getInitialType())) {
                    case 0:
                        selectedIndex = 0;
                        break;
                    case 1:
                        selectedIndex = 1;
                        break;
                    case 3:
                        selectedIndex = 2;
                        break;
                }
            }
        }
        // Set on every call, whether or not arguments exist.
        featureType = 2;
    }

    @Override
    protected void onTypeChanged(int type) {
        // Reloads first, then saves the type so initViews can restore it, then reports the content
        // type name to analytics.
        refreshData();
        SelectedTabPrefs.setDownloadSelectedType(type);
        ShareTrackerHub.trackBookShelfContentType(getActivity(), "download", TextFormatUtils.getContentTypeName(mapContentType(type)));
    }

    private class DownloadAdapter extends BookcaseAdapter<DownloadDetailInfo> {
        /**
         * Comic ids of the current items in list order, rebuilt by setItems. isListChanged
         * compares against it to choose between a full replace and a progress-only re-bind.
         */
        private ArrayList<Integer> selectedIds = new ArrayList<>();

        // True when the ids of the new list differ from the ones currently shown.
        private boolean isListChanged(ArrayList<DownloadDetailInfo> list) {
            // Order matters, not just membership. Example: shown ids [5, 7] against a new list
            // with ids [5, 7] gives false; [7, 5], a three-item list or null gives true.
            if (list != null && selectedIds.size() == list.size()) {
                for (int i = 0; i < selectedIds.size(); i++) {
                    if (selectedIds.get(i).intValue() != list.get(i).comicId) {
                        return true;
                    }
                }
                return false;
            }
            return true;
        }

        private void refreshList(ArrayList<DownloadDetailInfo> list) {
            if (isListChanged(list)) {
                setItems(list);
            } else {
                // Same ids in the same order: the items are kept and only progress is re-bound,
                // using the payload that bindItemWithPayloads checks for.
                notifyItemRangeChanged(0, selectedIds.size(), "download_item_progress_update");
            }
        }

        @Override
        protected void setItems(ArrayList list) {
            super.setItems(list);
            selectedIds.clear();
            // Reads back the adapter's own list after super.setItems, so the ids match what the
            // adapter now holds; if that list is null, selectedIds stays empty.
            ArrayList items = getItems();
            if (items != null) {
                Iterator it = items.iterator();
                while (it.hasNext()) {
                    selectedIds.add(((DownloadDetailInfo) it.next()).comicId);
                }
            }
        }

        @Override
        protected void bindItemWithPayloads(BaseViewHolder baseViewHolder, final DownloadDetailInfo data, int position, List<Object> payloads) {
            // An empty payload list means a full bind. A first payload equal to the progress
            // marker updates only the date text style and status text; any other payload leaves
            // the row as it is.
            if (payloads.isEmpty()) {
                super.bindItemWithPayloads(baseViewHolder, data, position, payloads);
            } else if ("download_item_progress_update".equals(payloads.get(0))) {
                if (data != null && (baseViewHolder instanceof BookcaseItemViewHolder)) {
                    BookcaseItemViewHolder holder = (BookcaseItemViewHolder) baseViewHolder;
                    bindTextStyle(holder.date, data.totalCount, data.status, data.type);
                    holder.status.setText(DownloadStore.buildStatusText(context, contentType, data.comicId));
                }
            }
        }

        @Override
        protected void bindItem(BaseViewHolder baseViewHolder, final DownloadDetailInfo data, int position) {
            if (data != null && (baseViewHolder instanceof BookcaseItemViewHolder)) {
                BookcaseItemViewHolder holder = (BookcaseItemViewHolder) baseViewHolder;
                holder.cover.setImageURI(data.imageUrl);
                holder.title.setText(data.title);
                holder.info.setText(context.getResources().getString(com.bravovio.comic.base.res.R.string.download_episode_count, data.episodeCount));
                bindTextStyle(holder.date, data.totalCount, data.status, data.type);
                holder.status.setText(DownloadStore.buildStatusText(context, contentType, data.comicId));
                // Each bind installs a new listener that captures this row's data, so a recycled
                // holder opens the comicId it now shows.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        logItemClick(data.comicId);
                        BookcaseRouter.INSTANCE.openDownloadEpisodes(context, data.comicId);
                        ShareTrackerHub.trackBookShelfContentClick(DownloadFragment.this.getContext(), "download", TextFormatUtils.getContentTypeName(mapContentType(contentType)), data.comicId);
                    }
                });
            }
        }

        @Override
        protected BaseViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Every view type is inflated from the same bookcase_item layout.
            return new BookcaseItemViewHolder(LayoutInflater.from(context).inflate(R.layout.bookcase_item, parent, false));
        }

        @Override
        protected int getTitleResId(int position) {
            // The same empty-list text is returned for every position.
            return R.string.download_empty;
        }

        private DownloadAdapter(Context context) {
            super(context);
            // Starting in load state 2 makes the first refreshData replace the items instead of
            // comparing ids.
            setLoadState(2);
        }
    }
}
