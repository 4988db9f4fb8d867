/*
 * Lets the user pick and delete entries from one history list, chosen by the "type" intent extra
 * (0 to 3, each backed by a different store). onCreate reads the type, wires the select-all and
 * delete buttons, attaches a HistoryAdapter and loads the list on a background task; countCallback
 * posts that result back to the main thread. The adapter keeps checks as a map from item id to
 * checked state. Confirming the delete dialog removes the checked ids from the store and from the
 * adapter, and the screen closes once the list is empty.
 */
package com.sysato.comic.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.account2.UserSession;
import adapter.LoadMoreAdapter;
import audio.history.AudioBookHistory;
import app.activity.BaseToolbarActivity;
import callback.DataCallbacks.CountCallback;
import app.dormenix.DormeNixSync;
import app.dormenix.HistoryDb;
import extras.PageSource;
import com.sysato.comic.page.lifecycle.PageObserver;
import task.ManagedTask;
import task.TaskQueues;
import app.comic.util2.SpmReporter;
import app.comic.util2.TextFormatUtils;
import app.videohistory.HistoryRepository;
import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.BookcaseEditViewHolder;

import com.sysato.comic.bookcase.R;
import com.sysato.comic.db.BookHistoryProvider;
import com.sysato.comic.db.ComicHistoryProvider;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.models.ComicDetailResult.ComicDetail;

import java.util.ArrayList;
import java.util.List;

public class HistoryManagerActivity extends BaseToolbarActivity implements PageSource {
    private RecyclerView recyclerView;
    private HistoryAdapter adapter;
    private TextView selectAllView;
    private TextView deleteView;

    /**
     * Selects the list for both loadHistory and deleteItems: 0 ComicHistoryProvider, 1
     * BookHistoryProvider, 2 HistoryRepository, 3 HistoryDb's cache. Any other value loads
     * nothing.
     */
    private int type;

    /**
     * Receives the list loaded by loadHistory's background task and hands it to the adapter on
     * the main thread. A null result (an unknown type, or no cached audio history) leaves the
     * adapter with no items.
     */
    private CountCallback countCallback = new CountCallback() {
        @Override
        public void onResult(final Object result) {
            // onResult is called from loadHistory's background task, so the list is handed to the
            // adapter on the UI thread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && result != null) {
                        adapter.setItems((ArrayList) result);
                    }
                }
            });
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitleRes(com.bravovio.comic.base.res.R.string.history);
        setContentView(R.layout.cm_bookcase_edit_layout);

        // Order matters: readType must set type before loadHistory switches on it, and bindViews
        // must find recyclerView before setupRecycler attaches the adapter.
        readType();
        bindViews();
        setupRecycler();
        // The load is asynchronous; the adapter shows no rows until countCallback delivers the
        // list.
        loadHistory();
        PageObserver mPageStatObserver = new PageObserver(this, "14");
        getLifecycle().addObserver(
                mPageStatObserver);
    }

    @Override
    public String getSpmId() {
        return SpmReporter.buildMainSpm("history_manage.0.0");
    }

    @Override
    public Bundle getExtras() {
        // No extra parameters are reported for this page; each call returns a new empty Bundle.
        return new Bundle();
    }

    @Override
    public boolean enable() {
        return true;
    }

    private void readType() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // A missing extra also ends in the catch, since Integer.parseInt(null) throws
                // NumberFormatException. For example, "2" gives type 2, while "x" or no extra
                // gives 0. A null intent leaves the field at its default 0.
                type = Integer.parseInt(intent.getStringExtra("type"));
            } catch (NumberFormatException e) {
                type = 0;
            }
        }
    }

    private void bindViews() {
        recyclerView = findViewById(R.id.recycler_view);

        selectAllView = findViewById(R.id.select_all);
        deleteView = findViewById(R.id.delete);

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's selected state is the toggle. Selected means everything was checked,
                // so a click clears the selection and restores the label; otherwise it checks all
                // items and switches label and colour.
                if (v.isSelected()) {
                    v.setSelected(false);
                    adapter.clearSelection();
                    selectAllView.setText(com.bravovio.comic.base.res.R.string.select_all);

                    selectAllView.setTextColor(getResources().getColor(R.color.LightBlue4));
                } else {
                    v.setSelected(true);
                    adapter.selectAll();
                    selectAllView.setText(com.bravovio.comic.base.res.R.string.important);

                    selectAllView.setTextColor(getResources().getColor(R.color.DevilBlue));
                }
            }
        });

        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog opens only when at least one item still in the list is checked.
                if (adapter.getSelectedItems().size() > 0) {
                    showDialog("delete_dialog_tag");
                }
            }
        });
    }

    @Override
    protected View createDialogView(String dialogTag) {
        // Only the delete confirmation is built here; any other tag falls through to the base
        // class.
        if ("delete_dialog_tag".equals(dialogTag)) {
            DialogMessageConfirmView ret = new DialogMessageConfirmView(this);
            ret.setMessage(com.bravovio.comic.base.res.R.string.bookcase_sure_delete_comic);
            ret.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion runs before the dialog is dismissed, and deleteItems may already
                    // call finish() when the list ends up empty.
                    deleteItems(adapter.getSelectedItems());
                    // Every checked item was just removed, so nothing stays checked and the button
                    // is switched off.
                    setDeleteEnabled(false);

                    dismissDialog("delete_dialog_tag");
                }
            });
            ret.setCancelViewVisible(true);
            ret.setCancelClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dismissDialog("delete_dialog_tag");

                }
            });
            return ret;
        }

        return super.createDialogView(dialogTag);
    }

    /**
     * Enables or disables the delete button and swaps its text colour. It is driven by selection
     * changes and called after a delete.
     */
    public void setDeleteEnabled(boolean val) {

        deleteView.setEnabled(val);
        deleteView.setClickable(val);

        if (val) {

            deleteView.setTextColor(getResources().getColor(R.color.DevilRed2));

        } else {

            deleteView.setTextColor(getResources().getColor(R.color.LightPink2));

        }
    }

    /**
     * Deletes the given ids from the store picked by type. With an access token, the store's
     * marking call runs (deleteAll for type 2) and DormeNixSync.startSync follows. Without a
     * token, a different store call is used and no sync starts.
     */
    private void deleteItems(ArrayList ids) {
        switch (type) {
            case 0:

                if (UserSession.hasAccessToken()) {
                    ComicHistoryProvider.markHistoryDeleted(ids);
                    DormeNixSync.startSync();
                } else {
                    ComicHistoryProvider.deleteComicHistoryByIds(ids);
                }
                break;
            case 1:
                if (UserSession.hasAccessToken()) {
                    BookHistoryProvider.markBooksDeleted(ids);

                    DormeNixSync.startSync();
                } else {
                    BookHistoryProvider.deleteBooks(ids);
                }
                break;

            case 2:

                if (UserSession.hasAccessToken()) {
                    HistoryRepository.deleteAll(ids);

                    DormeNixSync.startSync();
                } else {
                    HistoryRepository.deleteInBatches(ids);
                }
                break;
            case 3:
                if (UserSession.hasAccessToken()) {
                    HistoryDb.markHistoryRecent(ids);
                    DormeNixSync.startSync();
                } else {
                    HistoryDb.cacheHistoryIds(ids);
                }
                break;
        }

        // For every type, the list is updated after the store call.
        adapter.removeItems(ids);

        // An emptied list closes the screen.
        if (!adapter.hasItems()) {
            finish();
        }
    }

    private void loadHistory() {
        // Runs on a TaskQueues worker. The result stays null for a type outside 0 to 3, and for
        // type 3 when the cache returns null.
        TaskQueues.execute2(new ManagedTask() {
            @Override
            protected void runTask() {
                Object result = null;
                switch (type) {
                    case 0:

                        ArrayList comicHistory = ComicHistoryProvider.getComicHistory();
                        result = comicHistory;

                        break;
                    case 1:

                        ArrayList historyBooks = BookHistoryProvider.getHistoryBooks();
                        result = historyBooks;

                        break;

                    case 2:
                        ArrayList allHistory = HistoryRepository.getAllHistory();
                        result = allHistory;

                        break;
                    case 3:
                        List cachedHistories = HistoryDb.getCachedHistory();
                        ArrayList audioHistory = null;
                        if (cachedHistories != null) {
                            audioHistory = new ArrayList<>();

                            // Each cached AudioBookHistory goes through HistoryDb.convertToModel,
                            // one by one. An empty cache gives an empty list, not null.
                            for (AudioBookHistory history : (List<AudioBookHistory>) cachedHistories) {
                                audioHistory.add(HistoryDb.convertToModel(history));
                            }
                        }

                        if (audioHistory != null) {
                            result = audioHistory;
                        }
                        break;
                }

                if (countCallback != null) {
                    countCallback.onResult(result);
                }
            }
        });
    }

    private void setupRecycler() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new HistoryAdapter(this);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Holds the loaded list and a SparseBooleanArray from item id to checked state. Keying by id
     * rather than position keeps each check on its item after rows above it are removed.
     * checkSelection and getSelectedItems only count ids of items still in the list.
     */
    private class HistoryAdapter extends LoadMoreAdapter {
        private List items;
        private SparseBooleanArray selectedIds = new SparseBooleanArray();


        public HistoryAdapter(Context context) {
            super(context);
        }

        /**
         * Shared by every row. The row's itemView carries its view holder as tag (set in
         * bindItem), and the holder's adapter position picks the item whose check is flipped.
         */
        private final View.OnClickListener itemClickListener = new View.OnClickListener() {
            public void onClick(View v) {

                Object tag = v.getTag();
                if (tag instanceof BookcaseEditViewHolder) {
                    int position = ((BookcaseEditViewHolder) tag).getAdapterPosition();

                    ComicDetail item = adapter.getItemAt(position);


                    // append replaces an existing key, so this toggles the stored value: an
                    // unchecked id 42 becomes true, and a second click makes it false again.
                    selectedIds.append(item.id, !selectedIds.get(item.id, false));

                    // The payload makes bindPartial refresh only the checkbox instead of rebinding
                    // the whole row.
                    notifyItemChanged(position, "item_selected_status_changed");


                    // The delete button follows whether any item is still checked.
                    setDeleteEnabled(checkSelection());
                }

            }
        };

        /**
         * Returns true as soon as any current item's id is checked, and false for a null or empty
         * list.
         */
        private boolean checkSelection() {
            if (items != null && items.size() > 0) {
                for (ComicDetail comicDetail : (List<ComicDetail>) items) {
                    if (selectedIds.get(comicDetail.id, false)) {
                        return true;
                    }
                }
            }

            return false;
        }


        @Override
        protected int getContentCount() {

            // Counts only content rows; a null list, as before loading finishes, counts as zero.
            return items == null ? 0 : items.size();
        }

        @Override
        public void bindItem(BaseViewHolder viewHolder, int index) {
            // View type 0 is a history row; any other type is bound by LoadMoreAdapter.
            if (getItemViewType(index) == 0) {
                ComicDetail item = (ComicDetail) items.get(index);
                BookcaseEditViewHolder vh = (BookcaseEditViewHolder) viewHolder;
                vh.cover.setImageURI(item.imgUrl);
                vh.title.setText(item.title);
                vh.info.setText(HistoryManagerActivity.this.getResources().getString(com.bravovio.comic.base.res.R.string.bookcase_episodes_info, item.author));
                TextFormatUtils.setVolumeText(context, vh.date, item.episodesCount, item.status, item.type);

                vh.extra.setVisibility(View.GONE);

                // The tag text depends on item.type. Types 1 and 3 show page progress, 2 shows
                // remaining time from lastEpisode and totalPosition, and 4 shows duration; any
                // other type sets no tag text here.
                switch (item.type) {
                    case 1:
                        TextFormatUtils.setPageText(context, vh.tag, item.lastNaturalEpisode, item.lastPosition);
                        break;
                    case 3:
                        TextFormatUtils.setPageText(context, vh.tag, item.lastNaturalEpisode, item.lastPosition);
                        break;

                    case 2:
                        TextFormatUtils.setTimeRemainingText(context, vh.tag, item.lastEpisode, item.totalPosition);
                        break;
                    case 4:
                        TextFormatUtils.setDurationText(context, vh.tag, item.lastNaturalEpisode, item.lastPosition);
                        break;
                }

                // Storing the holder as tag is what lets itemClickListener recover the row's
                // position.
                vh.itemView.setTag(viewHolder);
                vh.itemView.setOnClickListener(itemClickListener);

                vh.selectBox.setVisibility(View.VISIBLE);
                // The checkbox is set from selectedIds on every bind, so a recycled row shows its
                // own item's state.
                vh.selectBox.setChecked(selectedIds.get(item.id, false));
            } else {
                super.bindItem(viewHolder, index);
            }
        }


        @Override
        public BaseViewHolder createFooterViewHolder(ViewGroup parent, int viewType) {
            // View type 0 gets a content-row holder built from the edit item layout; other types
            // go to the superclass.
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.cm_bookcase_edit_item, parent, false);

                return new BookcaseEditViewHolder(view);
            }


            return super.createFooterViewHolder(parent, viewType);
        }

        /**
         * Clears every check, refreshes all content rows with the selection payload and disables
         * delete.
         */
        public void clearSelection() {
            selectedIds.clear();
            notifyItemRangeChanged(0, getContentCount(), "item_selected_status_changed");
            HistoryManagerActivity.this.setDeleteEnabled(false);
        }

        // Forward the RecyclerView callbacks to the typed view holder methods.
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            bindItem((BaseViewHolder) viewHolder, index);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createFooterViewHolder(parent, viewType);
        }

        /**
         * For each id, scans the list, removes the first item with that id and notifies that
         * single removal; ids not found are skipped. Example: items 3, 5, 8 with ids [5] remove
         * index 1, leaving 3, 8.
         */
        public void removeItems(ArrayList ids) {
            if (ids != null && ids.size() > 0) {
                for (Integer id : (ArrayList<Integer>) ids) {
                    // size is read again for each id because earlier removals shrink the list.
                    int size = items.size();

                    for (int i = 0; i < size; i++) {
                        ComicDetail comicDetail = (ComicDetail) items.get(i);

                        if (id == comicDetail.id) {
                            items.remove(i);
                            notifyItemRemoved(i);
                            // The break is needed because after remove(i) the loop bound no longer
                            // matches the list.
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Returns ids, not items, in list order. For example, items 3, 5, 8 with 5 and 8 checked
         * give [5, 8].
         */
        public ArrayList getSelectedItems() {
            ArrayList selectedItems = new ArrayList();

            if (items != null && items.size() > 0) {
                for (ComicDetail comicDetail : (List<ComicDetail>) items) {
                    if (selectedIds.get(comicDetail.id, false)) {
                        selectedItems.add(comicDetail.id);
                    }
                }
            }

            return selectedItems;
        }

        public ComicDetail getItemAt(int index) {

            // Out-of-range indexes, including negative ones, return null.
            if (index >= 0 && index < getContentCount()) {
                return (ComicDetail) items.get(index);
            }

            return null;
        }

        public boolean hasItems() {

            return items != null && items.size() > 0;
        }

        public void selectAll() {
            // Does nothing on a null or empty list, so delete stays disabled then.
            if (items != null && items.size() > 0) {
                for (ComicDetail comicDetail : (List<ComicDetail>) items) {
                    selectedIds.append(comicDetail.id, true);
                }

                notifyItemRangeChanged(0, getContentCount(), "item_selected_status_changed");
                HistoryManagerActivity.this.setDeleteEnabled(true);
            }
        }

        public void setItems(List items) {
            // Keeps the given list reference, then calls setLoadState(0) on the superclass.
            this.items = items;
            setLoadState(0);
        }

        public void bindPartial(BaseViewHolder viewHolder, int index, List payloads) {
            // An empty payload list goes to the superclass bind. Otherwise only the first payload
            // is checked, which is enough because every payload-carrying notify in this adapter
            // uses the selection string.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(viewHolder, index, payloads);
                return;
            }

            Object payload = payloads.get(0);

            BookcaseEditViewHolder vh = (BookcaseEditViewHolder) viewHolder;
            ComicDetail item = (ComicDetail) items.get(index);

            if ("item_selected_status_changed".equals(payload))

                vh.selectBox.setChecked(selectedIds.get(item.id, false));
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index, List payloads) {
            // Routes RecyclerView's payload bind through bindPartial.
            bindPartial((BaseViewHolder) viewHolder, index, payloads);
        }
    }
}
