/*
 * Shows the favorites of one media kind in a three-column grid, lets the user select items one by
 * one or all at once, and deletes the selection after a confirm dialog. In onCreate, the type is
 * read from the intent and the views are bound. Then the adapter and grid are built, and
 * loadFavorites fetches the list on a background task. The list reaches the adapter through
 * dataListener on the UI thread. Selection lives in the adapter, keyed by item id, and the delete
 * button is enabled only while some shown item is selected. Deleting goes through FavoriteStore
 * for the current type, refreshes FavoriteCache, removes the rows, and finishes the activity once
 * the list is empty.
 */
package com.sysato.comic.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.bookcase.R;
import com.sysato.comic.db.BookFavoriteProvider;
import com.sysato.comic.db.ComicFavoriteProvider;
import com.sysato.comic.db.VideoDataProvider;
import com.sysato.comic.layouts.dialog.DialogMessageConfirmView;
import com.sysato.comic.models.ComicDetailResult;
import com.sysato.comic.page.lifecycle.PageObserver;
import com.bravovio.router.annotation.Router;
import com.bravovio.router.annotation.Routers;
import com.bravovio.task.TaskUtils;

import common.comic.app.adapter.BaseRecyclerAdapter;
import common.comic.app.audio.db.entity.FavoriteRecord;
import common.comic.app.data.DataLoader.DataListener;
import common.comic.app.favorite.FavoriteCache;
import common.comic.app.favorite.FavoriteStore;
import common.comic.app.ui.holder.BaseViewHolder;
import common.comic.app.ui.holder.FavoriteViewHolder;
import common.comic.app.utils.ComicInfoFormatter;
import common.comic.app.utils.TrackUtils;
import common.framework.report.ReportSource;
import common.framework.task.TaskCallback;
import common.support.ui.util.DisplayUtils;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Registered with the router under the bookcase favorite-manager path. The type parameter picks
 * the media kind, with the same 0 to 3 codes that loadFavorites and removeFavorites switch on.
 */
@Routers(desc = "收藏列表管理页 参数 type：0，1，2，3 （漫画，小说，视频，有声）", routers = {
        @Router(scheme = "manga", host = "app", path = "/bookcase/manager/favorite")
})
public class FavoriteManagerActivity extends TitleBarActivity implements ReportSource {

    // Media kind code, 0 to 3. Both the loader and the delete call switch on it, so it must not
    // change between loading and deleting. A missing or non-numeric extra leaves it at 0.
    public int type;
    public RecyclerView recyclerView;
    public TextView selectAllView;
    public TextView deleteView;
    public FavoriteAdapter adapter;
    // Called from the background task in loadFavorites. It hops to the UI thread because the
    // adapter and its notifications must be touched on the main thread. Null data, from an unknown
    // type or a provider returning null, leaves the adapter untouched.
    public DataListener dataListener = new DataListener() {
        @Override
        public void onDataLoaded(final Object data) {
            // Skips delivery when the activity is already closing, so a late load does not update
            // a dying screen.
            if (isFinishing()) {
                return;
            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (adapter != null && data != null) {
                        @SuppressWarnings("unchecked") ArrayList<ComicDetailResult.ComicDetail> items =
                                (ArrayList<ComicDetailResult.ComicDetail>) data;
                        adapter.setItems(items);
                    }
                }
            });
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitleText(R.string.base_res_cmui_all_favorite);
        setContentView(R.layout.bookcase_activity_favorite_manager);
        // Order matters here. The type must be set before loadFavorites reads it, and bindViews
        // must run before initRecyclerView uses recyclerView.
        readTypeFromIntent();
        bindViews();
        initRecyclerView();
        loadFavorites();
        PageObserver pageObserver = new PageObserver(this, "15");
        getLifecycle().addObserver(pageObserver);
    }

    public final void bindViews() {
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        selectAllView = (TextView) findViewById(R.id.select_all);
        deleteView = (TextView) findViewById(R.id.delete);
        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button's own selected flag records its mode. If it is selected, everything
                // was selected, so this click clears the selection and restores the "select all"
                // label. Otherwise it selects all and switches the label to "cancel".
                if (v.isSelected()) {
                    v.setSelected(false);
                    adapter.clearSelection();
                    selectAllView.setText(R.string.base_res_cmui_all_all_select);
                    selectAllView.setTextColor(getResources().getColor(R.color.bookcase_all_select_color));
                } else {
                    v.setSelected(true);
                    adapter.selectAll();
                    selectAllView.setText(R.string.base_res_cmui_all_cancel_all_select);
                    selectAllView.setTextColor(getResources().getColor(R.color.bookcase_cancel_all_select_color));
                }
            }
        });
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the confirm dialog only when at least one shown item is selected. The
                // dialog view itself is built in createDialog under the same tag.
                if (adapter.getSelectedIds().size() > 0) {
                    FavoriteManagerActivity.this.showDialogByTag("delete_dialog_tag");
                }
            }
        });
    }

    public final void readTypeFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            try {
                // getStringExtra returns null when the extra is absent, and parseInt(null) throws
                // NumberFormatException, so a missing extra also lands on 0. For example, "2"
                // gives 2 (video), while "abc" gives 0 (comic).
                type = Integer.parseInt(intent.getStringExtra("type"));
            } catch (NumberFormatException ex) {
                type = 0;
            }
        }
    }

    public final void initRecyclerView() {
        adapter = new FavoriteAdapter(this);
        recyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Favorite items take one column; any other view type spans the whole row.
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // View type 0 is a favorite cell. Other view types come from BaseRecyclerAdapter.
                if (adapter.getItemViewType(position) == 0) {
                    return 1;
                }
                return 3;
            }
        });
        // Margins are derived from each child's position modulo 3; see GridSpacingDecoration.
        GridSpacingDecoration itemDecoration = new GridSpacingDecoration();
        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setLayoutManager(layoutManager);
    }

    public final void loadFavorites() {
        TaskUtils.runAsync(new TaskCallback() {
            @Override
            public void execute() {
                // Stays null for any type outside 0 to 3. The listener then ignores the result,
                // and the grid keeps its empty state.
                ArrayList<ComicDetailResult.ComicDetail> favorites = null;
                // type: 0 comic, 1 book, 2 video, 3 audio
                switch (type) {
                    case 0:
                        favorites = ComicFavoriteProvider.getFavorites();
                        break;
                    case 1:
                        favorites = BookFavoriteProvider.getFavorites();
                        break;
                    case 2:
                        favorites = VideoDataProvider.getFavorites();
                        break;
                    case 3:
                        // Audio favorites are stored as FavoriteRecord, so each one is converted
                        // to a ComicDetail to share the same adapter. Records with an empty url
                        // are dropped, and a null record list leaves favorites null.
                        List<FavoriteRecord> records = FavoriteStore.getAudioRecords();
                        if (records != null) {
                            favorites = new ArrayList<>();
                            for (FavoriteRecord record : records) {
                                if (TextUtils.isEmpty(record.url)) {
                                    continue;
                                }
                                favorites.add(FavoriteStore.toComicDetail(record));
                            }
                        }
                        break;
                    default:
                        break;
                }
                if (dataListener != null) {
                    dataListener.onDataLoaded(favorites);
                }
            }
        });
    }

    // Sets enabled, clickable and text colour together, so the button never looks active while
    // ignoring taps. The adapter calls this after each selection change, and the confirm handler
    // calls it after a delete.
    public void setDeleteEnabled(final boolean enable) {
        deleteView.setEnabled(enable);
        deleteView.setClickable(enable);
        if (enable) {
            deleteView.setTextColor(getResources().getColor(R.color.bookcase_can_delete_color));
        } else {
            deleteView.setTextColor(getResources().getColor(R.color.bookcase_can_not_delete_color));
        }
    }

    @Override
    public boolean enable() {
        return true;
    }

    @Override
    public View createDialog(String tag) {
        // Only the delete tag is handled here; any other tag falls through to the superclass.
        if ("delete_dialog_tag".equals(tag)) {
            DialogMessageConfirmView confirmView = new DialogMessageConfirmView(this);
            confirmView.setMessage(R.string.base_res_cmui_all_confirm_delete);
            confirmView.setConfirmClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ids are read before anything is removed. Delete is then disabled because
                    // the selected rows are gone. removeFavorites may already have called finish
                    // when the list became empty.
                    removeFavorites(adapter.getSelectedIds());
                    setDeleteEnabled(false);
                    FavoriteManagerActivity.this.dismissDialogByTag("delete_dialog_tag");
                }
            });
            confirmView.setCancelViewVisible(true);
            confirmView.setCancelClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FavoriteManagerActivity.this.dismissDialogByTag("delete_dialog_tag");
                }
            });
            return confirmView;
        }
        return super.createDialog(tag);
    }

    // Holds the favorites list and the selection for the grid. It notifies with a selection
    // payload so that only checkboxes rebind.
    public class FavoriteAdapter extends BaseRecyclerAdapter {

        public List<ComicDetailResult.ComicDetail> items;
        /**
         * Keyed by item id rather than position, so selections stay correct as rows shift after
         * removals. Entries for removed ids may remain, but getSelectedIds and hasAnySelected only
         * count ids still present in items.
         */
        public SparseBooleanArray selectedItems = new SparseBooleanArray();

        public final View.OnClickListener itemClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Object tag = v.getTag();
                if (tag instanceof FavoriteViewHolder) {
                    FavoriteViewHolder viewHolder = (FavoriteViewHolder) tag;
                    // getAdapterPosition can be -1 while the layout is changing. getItem returns
                    // null for that, and the click is then ignored.
                    int position = viewHolder.getAdapterPosition();
                    ComicDetailResult.ComicDetail item = adapter.getItem(position);
                    if (item == null) {
                        return;
                    }
                    // Toggles the current state, which defaults to false. append overwrites an
                    // existing key just as put does.
                    selectedItems.append(item.id, !selectedItems.get(item.id, false));
                    // The payload makes onBindViewHolder update only the checkbox instead of
                    // reloading the cover image.
                    notifyItemChanged(position, "item_selected_status_changed");
                    FavoriteManagerActivity.this.setDeleteEnabled(hasAnySelected());
                }
            }
        };

        public FavoriteAdapter(Context context) {
            super(context);
        }

        /**
         * Keeps the caller's list itself; removeItems later removes from it in place.
         */
        public void setItems(List<ComicDetailResult.ComicDetail> items) {
            this.items = items;
            setLoadState(0);
        }

        @Override
        public int getDataCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position) {
            if (getItemViewType(position) == 0) {
                // Assumes view type 0 is only reported for positions below getDataCount.
                ComicDetailResult.ComicDetail item = items.get(position);
                FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
                viewHolder.coverView.setImageURI(item.img_url);
                viewHolder.nameView.setText(item.name);
                ComicInfoFormatter.setEpisodeStatus(FavoriteManagerActivity.this, viewHolder.infoView, item.episodes_count, item.status, item.type);
                viewHolder.badgeView.setVisibility(View.GONE);
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.checkBox.setChecked(selectedItems.get(item.id, false));
                // The holder is stored as the tag so the shared click listener can find the row's
                // current position.
                viewHolder.itemView.setTag(holder);
                viewHolder.itemView.setOnClickListener(itemClickListener);
            } else {
                super.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull BaseViewHolder holder, int position, @NonNull List<Object> payloads) {
            // Empty payloads mean a full bind through the superclass. Otherwise, only the first
            // payload is checked. The cast to FavoriteViewHolder relies on selection payloads only
            // ever being sent to data rows: every range notify here spans 0 to getDataCount, and
            // the click listener notifies a single favorite row.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                Object key = payloads.get(0);
                FavoriteViewHolder viewHolder = (FavoriteViewHolder) holder;
                ComicDetailResult.ComicDetail detail = items.get(position);
                if ("item_selected_status_changed".equals(key)) {
                    viewHolder.checkBox.setChecked(selectedItems.get(detail.id, false));
                }
            }
        }

        @NonNull
        @Override
        public BaseViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            if (viewType == 0) {
                View view = LayoutInflater.from(context).inflate(R.layout.bookcase_favorite_item_layout, parent, false);
                return new FavoriteViewHolder(view);
            }
            return super.onCreateViewHolder(parent, viewType);
        }

        public void clearSelection() {
            selectedItems.clear();
            // Limited to data rows, so rows of other view types never receive the selection
            // payload.
            notifyItemRangeChanged(0, getDataCount(), "item_selected_status_changed");
            FavoriteManagerActivity.this.setDeleteEnabled(false);
        }

        /**
         * For each id, scans for the first row with that id, removes it and notifies that index.
         * The break is needed because the cached size is stale once an element is removed. For
         * example, ids [5,7,9] with ids to remove [7,9]: 7 is found at index 1, leaving [5,9];
         * then 9 is found at index 1, leaving [5].
         */
        public void removeItems(ArrayList<Integer> ids) {
            if (ids != null && ids.size() > 0) {
                for (Integer id : ids) {
                    for (int i = 0, size = items.size(); i < size; i++) {
                        ComicDetailResult.ComicDetail detail = items.get(i);
                        if (id == detail.id) {
                            items.remove(i);
                            notifyItemRemoved(i);
                            break;
                        }
                    }
                }
            }
        }

        /**
         * Returns ids in list order, not in the order they were selected. Ids that are selected
         * but no longer listed are left out.
         */
        public ArrayList<Integer> getSelectedIds() {
            ArrayList<Integer> selectedIds = new ArrayList<>();
            if (items != null && items.size() > 0) {
                for (ComicDetailResult.ComicDetail detail : items) {
                    if (selectedItems.get(detail.id, false)) {
                        selectedIds.add(detail.id);
                    }
                }
            }
            return selectedIds;
        }

        public ComicDetailResult.ComicDetail getItem(int position) {
            // Covers negative positions and positions past the data. It also covers a null list,
            // since getDataCount is then 0.
            if (position < 0 || position >= getDataCount()) {
                return null;
            }
            return items.get(position);
        }

        public boolean hasItems() {
            return items != null && items.size() > 0;
        }

        public final boolean hasAnySelected() {
            if (items != null && items.size() > 0) {
                for (ComicDetailResult.ComicDetail detail : items) {
                    if (selectedItems.get(detail.id, false)) {
                        return true;
                    }
                }
            }
            return false;
        }

        /**
         * Does nothing on an empty list, so delete keeps its current state. Otherwise every shown
         * id is marked selected and delete is enabled.
         */
        public void selectAll() {
            if (items != null && items.size() > 0) {
                for (ComicDetailResult.ComicDetail detail : items) {
                    selectedItems.append(detail.id, true);
                }
                notifyItemRangeChanged(0, getDataCount(), "item_selected_status_changed");
                FavoriteManagerActivity.this.setDeleteEnabled(true);
            }
        }
    }

    // Gives the outer columns a full side margin on their outer edge, and the middle column half
    // of that margin on each side. Each gap between columns is therefore half the side spacing.
    public static class GridSpacingDecoration extends RecyclerView.ItemDecoration {

        public final int topSpacing = DisplayUtils.dpToPx(16.0F);
        public final int sideSpacing = DisplayUtils.dpToPx(16.0F);
        public final int bottomSpacing = DisplayUtils.dpToPx(5.0F);

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int childPosition = parent.getChildAdapterPosition(view);
            // Uses the raw adapter position, so rows of other view types also count toward the
            // column. A child with no adapter position gives -1 % 3, which is -1 in Java, and
            // falls into the last-column branch.
            int column = childPosition % 3;
            if (column == 0) {
                outRect.left = sideSpacing;
                outRect.right = 0;
            } else if (column == 1) {
                outRect.left = sideSpacing >> 1;
                outRect.right = sideSpacing >> 1;
            } else {
                outRect.left = 0;
                outRect.right = sideSpacing;
            }
            outRect.top = topSpacing;
            outRect.bottom = bottomSpacing;
        }
    }

    // Runs on the main thread from the confirm handler. For an unknown type, nothing is deleted
    // from the store, but the rows are still removed from the list. When no rows remain, the
    // screen closes itself.
    public final void removeFavorites(ArrayList<Integer> ids) {
        switch (type) {
            case 0:
                FavoriteStore.deleteComics(ids);
                break;
            case 1:
                FavoriteStore.deleteBooks(ids);
                break;
            case 2:
                FavoriteStore.deleteVideos(ids);
                break;
            case 3:
                FavoriteStore.deleteAudios(ids);
                break;
            default:
                break;
        }
        // Runs after the store delete and before the rows are removed from the adapter.
        FavoriteCache.refresh();
        adapter.removeItems(ids);
        if (!adapter.hasItems()) {
            finish();
        }
    }

    @NotNull
    @Override
    public String getSpmId() {
        // Tracking id built from the fixed favorite_manage key; the report bundle below carries no
        // extra fields.
        return TrackUtils.buildSpmId("favorite_manage.0.0");
    }

    @NotNull
    @Override
    public Bundle getReportBundle() {
        return new Bundle();
    }
}
