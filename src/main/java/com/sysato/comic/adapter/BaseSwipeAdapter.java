/*
 * Holds a list of works, one row each, plus a ProgressBar row added at the end while refreshing;
 * works use view type 0 and that row type 1. Checked rows are tracked by position in a sparse
 * array, which is reset whenever the list is replaced. Removing a row builds a shortened copy and
 * passes it to the ListLoaderHelper callback when one is set, or back through setComics otherwise;
 * the delete listener is told when nothing is left.
 */
package com.sysato.comic.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.logics.cursor.ListLoaderHelper;
import com.sysato.comic.models.ComicDetailResult;

import java.util.ArrayList;

/**
 * The older favorites and history lists (ComicListFragment): one row a work, a loading row at the end
 * while refreshing, rows checked for a batch action; a row removed hands the rest to the load helper.
 */
public abstract class BaseSwipeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Called from onBindViewHolder only when the loading row is bound, never for a work row.
     */
    public interface OnHolderBoundListener {
        void onHolderBound(RecyclerView.ViewHolder viewHolder);
    }

    public interface OnDeleteListener {
        void onDelete();
    }

    public static class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(Context context) {
            super(new ProgressBar(context));
        }
    }

    static class ItemViewHolder extends RecyclerView.ViewHolder {
        ItemViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Never null: setComics replaces a null list with an empty one.
     */
    private ArrayList<ComicDetailResult.ComicDetail> comics = new ArrayList<>();
    /**
     * Keys are positions in comics, so they stop matching once the list is replaced; that is why
     * setComics clears them.
     */
    private final SparseBooleanArray checked = new SparseBooleanArray();
    private View.OnClickListener clickListener;
    private OnHolderBoundListener holderListener;
    private OnDeleteListener deleteListener;
    private ListLoaderHelper.ResultCallback helper;
    private boolean refreshing;
    private RecyclerView recyclerView;

    protected final Context context;

    protected BaseSwipeAdapter(Context context) {
        this.context = context;
    }

    /** A work's row view. */
    protected abstract View createRow();

    /** Shows the work in its row. */
    protected abstract void bindRow(View row, ComicDetailResult.ComicDetail comic);

    public void setClickListener(View.OnClickListener listener) { clickListener = listener; }

    public void setHolderListener(OnHolderBoundListener listener) { holderListener = listener; }

    public void setDeleteListener(OnDeleteListener listener) { deleteListener = listener; }

    public void setHelper(ListLoaderHelper.ResultCallback helper) { this.helper = helper; }

    public void setComics(ArrayList list) {
        comics = list == null ? new ArrayList<>() : list;
        checked.clear();
        notifyDataSetChanged();
    }

    /**
     * The loading row sits at index comics.size(), so with five works it is inserted at position
     * 5; the flag stops a second call from inserting it twice.
     */
    public void startRefreshing() {
        if (!refreshing) { refreshing = true; notifyItemInserted(comics.size()); }
    }

    public void stopRefreshing() {
        if (refreshing) { refreshing = false; notifyItemRemoved(comics.size()); }
    }

    public boolean isItemVisible(int position) {
        // Returns false before the adapter is attached, or with any layout manager that is not a
        // LinearLayoutManager.
        if (recyclerView == null || !(recyclerView.getLayoutManager() instanceof LinearLayoutManager)) return false;
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        return manager.findFirstVisibleItemPosition() <= position && position <= manager.findLastVisibleItemPosition();
    }

    public boolean isAllChecked() {
        // hasCheckedItem counts the true entries, so with three works all three must be checked;
        // an empty list never counts as all checked.
        return !comics.isEmpty() && hasCheckedItem() == comics.size();
    }

    public void setAllChecked(boolean allChecked) {
        checked.clear();
        if (allChecked) for (int i = 0; i < comics.size(); i++) checked.put(i, true);
        notifyDataSetChanged();
    }

    /**
     * Returns the number of checked rows, not a flag.
     */
    public int hasCheckedItem() {
        int count = 0;
        for (int i = 0; i < checked.size(); i++) if (checked.valueAt(i)) count++;
        return count;
    }

    /** Takes the work with this id out of the list. */
    public void removeFavorites(int comicId) {
        // Only the first work with a matching id is removed.
        for (int i = 0; i < comics.size(); i++) {
            if (comics.get(i).id == comicId) { removeItem(i); return; }
        }
    }

    public void removeItem(int position) {
        if (position < 0 || position >= comics.size()) return;
        // A copy, so comics stays as it was until the helper or setComics takes the shortened
        // list.
        ArrayList<ComicDetailResult.ComicDetail> rest = new ArrayList<>(comics);
        rest.remove(position);
        if (helper != null) helper.onResult(rest); else setComics(rest);
        if (rest.isEmpty() && deleteListener != null) deleteListener.onDelete();
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        return comics.size() + (refreshing ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        return position < comics.size() ? 0 : 1;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) return new LoadingViewHolder(parent.getContext());
        return new ItemViewHolder(createRow());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            if (holderListener != null) holderListener.onHolderBound(holder);
            return;
        }
        ComicDetailResult.ComicDetail comic = comics.get(position);
        bindRow(holder.itemView, comic);
        // The work is stored as the row's tag, so the shared click listener can read it from the
        // view.
        holder.itemView.setTag(comic);
        // Positions never put in the array read as false, so those rows show as not activated.
        holder.itemView.setActivated(checked.get(position));
        holder.itemView.setOnClickListener(clickListener);
    }
}
