/*
 * Lists the downloaded items of one category so the user can pick some and delete them. The "type"
 * intent extra picks the category, which sets both what loadData fetches from DownloadStore and
 * which delete request deleteDownloads sends. The adapter keeps each row's checked state, which
 * the select-all button, the delete button and the confirm dialog read. On confirm, the selection
 * is kept in downloadList, its caches are cleared, a delete request goes out and a non-cancelable
 * loading dialog opens. deleteReceiver then removes items one by one as broadcasts arrive. The
 * receiver is registered in onCreate before the first load and unregistered in onDestroy.
 */
package com.sysato.comic.activity;

import app.activity.BaseToolbarActivity;
import app.dormenix.EpisodeCache;
import app.comic.util2.Logger;
import app.comic.util2.ReceiverUtils;
import app.comic.util2.SpmReporter;
import app.comic.util2.TextFormatUtils;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.BookcaseItemViewHolder;
import app.dialog4.CancelableDialogFragment;
import app.download3.DownloadStore;
import com.sysato.comic.page.lifecycle.PageObserver;
import adapter.LoadMoreAdapter;
import extras.PageSource;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.bookcase.R;
import com.sysato.comic.download.models.DownloadDetailInfo;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DownloadManagerActivity extends BaseToolbarActivity implements PageSource {
    private static final String TAG = Logger.buildTag("DownloadManagerActivity");
    private RecyclerView recyclerView;
    private DownloadAdapter adapter;
    private TextView selectAllButton;
    private TextView deleteButton;
    /**
     * Holds DownloadDetailInfo objects: the selection taken when deletion was confirmed. It is
     * null until the first confirm, and a broadcast that arrives while it is null goes straight to
     * the empty-list branch.
     */
    private ArrayList downloadList;
    /**
     * Category code from the intent, 0 if absent. loadData maps 0, 1 and 3 to store types 1, 3 and
     * 4.
     */
    private int downloadType;
    /**
     * Each broadcast clears one entry, matched by comicId, from downloadList, the snapshot of items
     * still awaiting deletion. When none remain, the loading dialog closes, the store may be told
     * to refresh, and the screen closes if no rows are left.
     */
    private BroadcastReceiver deleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Logger.debug(TAG, "onReceive: action = " + action);
            if ("download_delete_detail_broadcast".equals(action)) {
                DownloadDetailInfo info = intent.getParcelableExtra("download_detail_info");
                // A broadcast without an info extra removes nothing but still runs the empty check
                // below.
                if (info != null && downloadList != null && downloadList.size() > 0) {
                    Logger.debug(TAG, "onReceive: delete = " + info.title);
                    int size = downloadList.size();
                    for (int i = 0; i < size; i++) {
                        DownloadDetailInfo detailInfo = (DownloadDetailInfo) downloadList.get(i);
                        if (detailInfo != null && detailInfo.comicId == info.comicId) {
                            // Removing by index is only sound because the loop breaks right after
                            // it. Only the first entry with a matching comicId is removed.
                            downloadList.remove(i);
                            if (adapter != null) {
                                adapter.removeItem(detailInfo);
                            }
                            break;
                        }
                    }
                }

                // With two items selected, the first broadcast leaves one entry and the second
                // leaves none, so this block runs once, after the last deletion.
                if (downloadList == null || downloadList.size() == 0) {
                    dismissDialog("show_loading");

                    // Only categories 0 and 1 ask for a refresh, and only when the store reports
                    // no active download of that kind. Category 3 never does.
                    if (downloadType == 0) {
                        if (!DownloadStore.hasActiveEpisode()) {
                            DownloadStore.notifyEpisodeRefresh(DownloadManagerActivity.this);
                        }
                    } else if (downloadType == 1) {
                        if (!DownloadStore.hasActiveBook()) {
                            DownloadStore.notifyBookRefresh(DownloadManagerActivity.this);
                        }
                    }

                    if (adapter != null && adapter.getContentCount() == 0) {
                        finish();
                    }
                }
            }
        }
    };

    /**
     * Must run after bindViews, which assigns recyclerView. Until it runs adapter is null, which
     * is why loadData checks it.
     */
    private void initRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new DownloadAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Integer.parseInt throws NumberFormatException on a missing extra as well as on a non-numeric
     * one, so both give 0. A null intent leaves the field at its default of 0.
     */
    private void readIntentType() {
        int downloadTypeInner;
        Intent intent = getIntent();
        if (intent != null) {
            try {
                downloadTypeInner = Integer.parseInt(intent.getStringExtra("type"));
            } catch (NumberFormatException n) {
                downloadTypeInner = 0;
            }
            downloadType = downloadTypeInner;
        }
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.I0);
        selectAllButton = findViewById(R.id.K0);
        deleteButton = findViewById(R.id.z);

        selectAllButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's selected flag records that everything was selected, so a second
                // click clears the selection and restores the label and colour.
                if (v.isSelected()) {
                    v.setSelected(false);
                    adapter.clearSelection();
                    selectAllButton.setText(com.bravovio.comic.base.res.R.string.download_select_all);
                    selectAllButton.setTextColor(getResources().getColor(R.color.a));
                } else {
                    v.setSelected(true);
                    adapter.selectAll();
                    selectAllButton.setText(com.bravovio.comic.base.res.R.string.q);
                    selectAllButton.setTextColor(getResources().getColor(R.color.d));
                }
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirm dialog opens only when at least one row is checked.
                if (adapter.getSelectedItems().size() > 0) {
                    showDialog("delete_dialog_tag");
                }
            }
        });
    }

    /**
     * For example, a "type" of "1" loads store type 3. Any value other than 0, 1 or 3 never calls
     * setItems, so the list stays empty.
     */
    private void loadData() {
        switch (downloadType) {
            case 0: {
                ArrayList list = DownloadStore.getDetailsByType(1);
                if (adapter != null) {
                    adapter.setItems(list);
                }
                break;
            }
            case 1: {
                ArrayList list = DownloadStore.getDetailsByType(3);
                if (adapter != null) {
                    adapter.setItems(list);
                }
                break;
            }
            case 3: {
                ArrayList list = DownloadStore.getDetailsByType(4);
                if (adapter != null) {
                    adapter.setItems(list);
                }
                break;
            }
        }
    }

    private void registerDeleteReceiver() {
        ReceiverUtils.registerReceiver(this, deleteReceiver, "download_delete_detail_broadcast");
    }

    private void unregisterDeleteReceiver() {
        ReceiverUtils.unregisterReceiver(this, deleteReceiver);
    }

    /**
     * The loading dialog can't be cancelled because only deleteReceiver closes it, once every
     * pending item has been reported deleted.
     */
    @Override
    protected Fragment createDialogFragment(String tag) {
        if ("show_loading".equals(tag)) {
            DialogFragment df = new CancelableDialogFragment();
            df.setCancelable(false);
            return df;
        }
        return super.createDialogFragment(tag);
    }

    @Override
    protected View createDialogView(String tag) {
        if ("delete_dialog_tag".equals(tag)) {
            DialogMessageConfirmView confirmView = new DialogMessageConfirmView(this);
            confirmView.setMessage(com.bravovio.comic.base.res.R.string.download_delete_confirm);
            confirmView.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getSelectedItems builds a new list, so the receiver can shrink this snapshot
                    // without touching the adapter's rows.
                    downloadList = adapter.getSelectedItems();
                    deleteDownloads(downloadList);
                    // Turning the button off prevents a second delete request while this one is
                    // still running.
                    setDeleteEnabled(false);
                    dismissDialog("delete_dialog_tag");
                }
            });
            confirmView.setCancelViewVisible(true);
            confirmView.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismissDialog("delete_dialog_tag");
                }
            });
            return confirmView;
        }
        return super.createDialogView(tag);
    }

    /**
     * With null or empty input the cache step is skipped, but the delete request and loading
     * dialog still go ahead.
     */
    private void deleteDownloads(ArrayList items) {
        int[] episodeIds;
        if (items != null && items.size() > 0) {
            episodeIds = new int[items.size()];
            // For example, items with comicId 5 and 9 give episodeIds {5, 9}.
            for (int i = 0; i < items.size(); i++) {
                DownloadDetailInfo detailInfo = (DownloadDetailInfo) items.get(i);
                int id = detailInfo.comicId;
                episodeIds[i] = id;
            }
            EpisodeCache.removeCaches(episodeIds);
        }

        // 3 sends the audio delete, 0 the episode delete and 1 the book delete. Any other type
        // sends nothing.
        switch (downloadType) {
            case 3:
                DownloadStore.sendAudioDeleteAll(this, items);
                break;
            case 0:
                DownloadStore.sendEpisodeDeleteAll(this, items);
                break;
            case 1:
                DownloadStore.sendBookDeleteAll(this, items);
                break;
            default:
                break;
        }
        showDialog("show_loading");
    }

    /**
     * Sets both enabled and clickable, and switches the text colour so the state is visible.
     */
    public void setDeleteEnabled(boolean enabled) {
        deleteButton.setEnabled(enabled);
        deleteButton.setClickable(enabled);
        if (enabled) {
            deleteButton.setTextColor(getResources().getColor(R.color.b));
        } else {
            deleteButton.setTextColor(getResources().getColor(R.color.c));
        }
    }

    /**
     * Order matters: the type must be read before loadData, views bound before the adapter is
     * created, and the receiver registered before any delete can be sent.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleRes(com.bravovio.comic.base.res.R.string.O);
        setContentView(R.layout.download_manager);

        readIntentType();
        bindViews();
        initRecyclerView();
        registerDeleteReceiver();
        loadData();

        PageObserver pageStatObserver = new PageObserver(this, "16");
        getLifecycle().addObserver(pageStatObserver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterDeleteReceiver();
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("download_manage.0.0");
    }

    @Override
    public Bundle getExtras() {
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }

    /**
     * Checked state is keyed by each item's comicId rather than by position, so it survives row
     * removals.
     */
    private class DownloadAdapter extends LoadMoreAdapter {
        private List items;
        /**
         * Keys are comicIds. Entries are only reset by clearSelection, so ids of removed rows can
         * stay here. anyItemChecked and getSelectedItems ignore them because they scan only the
         * current items.
         */
        private SparseBooleanArray checkedStates;
        /**
         * Uses the holder stored as the row's tag in bindItem to find the clicked position, then
         * flips that item's checked state.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object o = v.getTag();
                if (o instanceof BookcaseItemViewHolder) {
                    BookcaseItemViewHolder holder = (BookcaseItemViewHolder) o;
                    int adapterPosition = holder.getAdapterPosition();
                    DownloadDetailInfo item = adapter.getItem(adapterPosition);
                    boolean checked = checkedStates.get(item.comicId, false);
                    // SparseBooleanArray.append overwrites an existing key, so this toggles the
                    // value rather than adding a duplicate.
                    checkedStates.append(item.comicId, !checked);
                    // The payload makes onPartialBind refresh only the checkbox instead of
                    // rebinding the whole row.
                    notifyItemChanged(adapterPosition, "item_selected_status_changed");
                    getActivity().setDeleteEnabled(anyItemChecked());
                }
            }
        };

        public DownloadAdapter(Context contenxt) {
            super(contenxt);
            checkedStates = new SparseBooleanArray();
        }

        /**
         * Returns true as soon as one current item is checked, and false when there are no items.
         */
        private boolean anyItemChecked() {
            if (items != null && items.size() > 0) {
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    DownloadDetailInfo detailInfo = (DownloadDetailInfo) iterator.next();
                    if (checkedStates.get(detailInfo.comicId, false)) {
                        return true;
                    }
                }
            }
            return false;
        }

        @Override
        protected int getContentCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void bindItem(BaseViewHolder holder, int position) {
            // View type 0 is a content row; other types go to the LoadMoreAdapter base.
            int itemViewType = getItemViewType(position);
            if (itemViewType == 0) {
                DownloadDetailInfo downloadDetail = (DownloadDetailInfo) items.get(position);
                BookcaseItemViewHolder bookcaseHolder = (BookcaseItemViewHolder) holder;
                bookcaseHolder.cover.setImageURI(downloadDetail.imageUrl);
                bookcaseHolder.title.setText(downloadDetail.title);
                bookcaseHolder.info.setText(getResources().getString(com.bravovio.comic.base.res.R.string.download_episode_count, downloadDetail.episodeCount));
                TextFormatUtils.setVolumeText(context, bookcaseHolder.date, downloadDetail.totalCount, downloadDetail.status, downloadDetail.type);
                bookcaseHolder.status.setText(DownloadStore.buildStatusText(context, downloadType, downloadDetail.comicId));
                bookcaseHolder.itemView.setTag(holder);
                bookcaseHolder.itemView.setOnClickListener(itemClickListener);
                bookcaseHolder.selectBox.setVisibility(View.VISIBLE);
                // Checked state is read from the map on every bind, so a recycled view never keeps
                // another row's checkbox.
                bookcaseHolder.selectBox.setChecked(checkedStates.get(downloadDetail.comicId, false));
            } else {
                super.bindItem(holder, position);
            }
        }

        @Override
        public BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View inflate = LayoutInflater.from(context).inflate(R.layout.bookcase_item, parent, false);
                return new BookcaseItemViewHolder(inflate);
            }
            return super.createFooterViewHolder(parent, viewType);
        }

        public void clearSelection() {
            checkedStates.clear();
            // Refreshes every content row's checkbox through the partial-bind payload, then turns
            // delete off.
            notifyItemRangeChanged(0, getContentCount(), "item_selected_status_changed");
            getActivity().setDeleteEnabled(false);
        }

        public void removeItem(DownloadDetailInfo info) {
            // Expects items to be set. Only the first row with a matching comicId is removed and
            // animated out.
            int size = items.size();
            for (int i = 0; i < size; i++) {
                DownloadDetailInfo item = (DownloadDetailInfo) items.get(i);
                if (info.comicId == item.comicId) {
                    items.remove(i);
                    // Notifying by index animates only this row away and shifts later rows up
                    // without a full rebind.
                    notifyItemRemoved(i);
                    break;
                }
            }
        }

        /**
         * Returns the checked items in display order. The list is empty, never null, when nothing
         * is checked or items is unset.
         */
        public ArrayList getSelectedItems() {
            ArrayList list = new ArrayList();
            if (items != null && items.size() > 0) {
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    DownloadDetailInfo detailInfo = (DownloadDetailInfo) iterator.next();
                    if (checkedStates.get(detailInfo.comicId, false)) {
                        list.add(detailInfo);
                    }
                }
            }
            return list;
        }

        /**
         * Returns null for positions outside 0 to getContentCount() - 1, such as a holder with no
         * adapter position (-1).
         */
        public DownloadDetailInfo getItem(int index) {
            if (index >= 0 && index < getContentCount()) {
                return (DownloadDetailInfo) items.get(index);
            }
            return null;
        }

        /**
         * With no payload it falls back to the base class's bind; otherwise only the first payload
         * is read, and only the selection payload updates the checkbox.
         */
        public void onPartialBind(BaseViewHolder holder, int position, List payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
                return;
            }
            BookcaseItemViewHolder itemHolder = (BookcaseItemViewHolder) holder;
            DownloadDetailInfo item = (DownloadDetailInfo) items.get(position);
            Object payload = payloads.get(0);
            if ("item_selected_status_changed".equals(payload)) {
                itemHolder.selectBox.setChecked(checkedStates.get(item.comicId, false));
            }
        }

        /**
         * Does nothing when the list is empty, so delete stays off then.
         */
        public void selectAll() {
            if (items != null && items.size() > 0) {
                Iterator iterator = items.iterator();
                while (iterator.hasNext()) {
                    DownloadDetailInfo detailInfo = (DownloadDetailInfo) iterator.next();
                    checkedStates.append(detailInfo.comicId, true);
                }
                notifyItemRangeChanged(0, getContentCount(), "item_selected_status_changed");
                getActivity().setDeleteEnabled(true);
            }
        }

        /**
         * Keeps the given list itself; removeItem later removes entries from it.
         */
        public void setItems(List items) {
            this.items = items;
            setLoadState(0);
        }

        /**
         * These overrides route RecyclerView's callbacks to the BaseViewHolder-typed methods
         * above.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, List payloads) {
            onPartialBind((BaseViewHolder) holder, position, payloads);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFooterViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((BaseViewHolder) holder, position);
        }

        /**
         * Gives the inner class's listeners access to the activity's setDeleteEnabled.
         */
        final DownloadManagerActivity getActivity() {
            return DownloadManagerActivity.this;
        }
    }
}
