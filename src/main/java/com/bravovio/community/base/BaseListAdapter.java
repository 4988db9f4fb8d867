/*
 * Drives a paged RecyclerView list made of an optional header, the subclass's content rows and one
 * trailing status row for loading, error or empty. Flags set by setItems, setError and the two
 * loading resets decide the row count and each row's view type. The subclass builds and binds
 * content rows through createContentHolder and bindContent, while the base builds the status rows
 * itself. Optional decorations pad two- or three-column grids.
 */
package com.bravovio.community.base;

import android.content.Context;
import android.graphics.Rect;
import androidx.recyclerview.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.sysato.kankan.item.ItemListError;
import com.sysato.kankan.item.ItemListLoading;
import com.sysato.kankan.item.TextItemView;
import com.bravovio.community.R;

import java.util.List;

public abstract class BaseListAdapter<T> extends RecyclerView.Adapter {

    private boolean hasHeader = false;
    protected List<T> items;
    protected Context context;
    private boolean loading = true;
    private boolean hasError = false;
    /**
     * Base gap in pixels, read from the large padding dimension and scaled by the column
     * decorations.
     */
    private int spacing;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindHolder((ListViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public BaseListAdapter(Context context) {
        this.context = context;
        this.spacing = context.getResources().getDimensionPixelSize(R.dimen.padding_large);
    }

    /**
     * Only column counts 2 and 3 add a decoration, and only when addSpacing is true; any other
     * count leaves the list undecorated.
     */
    public void applySpacingDecoration(int column, RecyclerView recyclerView, boolean addSpacing) {
        if (addSpacing) {
            switch (column) {
                case 2:
                    recyclerView.addItemDecoration(twoColumnDecoration);
                    break;
                case 3:
                    recyclerView.addItemDecoration(threeColumnDecoration);
                    break;
            }
        }
    }

    public static class ListViewHolder extends RecyclerView.ViewHolder {
        public ListViewHolder(View itemView) {
            super(itemView);
        }

        /**
         * Casts the whole row view to the requested type, so a mismatch throws ClassCastException.
         */
        public <T extends View> T findView(Class<T> type) {
            return type.cast(itemView);
        }
    }

    public void setError(boolean hasError) {
        this.hasError = hasError;
        // An error ends loading, so the error row replaces the loading row rather than sitting
        // beside it.
        loading = false;
        notifyDataSetChanged();
    }

    public void resetLoading() {
        this.hasError = false;
        loading = true;
        notifyDataSetChanged();
    }

    public void restartLoading() {
        this.hasError = false;
        this.loading = true;
        notifyDataSetChanged();
    }

    public void setItems(List<T> items, boolean hasMore) {
        this.hasError = false;
        // The loading row stays only while more pages exist; for example three items with hasMore
        // false give exactly three rows.
        this.loading = hasMore;
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        // An empty list adds its single empty row only when neither error nor loading is set; five
        // items while loading give 5 + 1 = 6 rows, and an empty list with an error gives one error
        // row.
        return (hasHeader ? 1 : 0) +
                (items == null || items.size() == 0 ? (hasError || loading ? 0 : 1) : items.size())
                + (hasError ? 1 : 0) + (loading ? 1 : 0);
    }

    // View types: 0 header, 1 loading, 2 empty, 3 error, 4 content
    @Override
    public int getItemViewType(int position) {
        // The last position holds the status row, with error taking precedence over loading and an
        // empty list giving the empty row; with items and neither flag it is plain content. For
        // example six rows while loading make position 5 type 1 and positions 0 to 4 type 4.
        if (position == getItemCount() - 1) {
            if (hasError) return 3;
            else if (loading) return 1;
            else if (items == null || items.isEmpty()) return 2;
            return 4;
        } else {
            if (position == 0 && hasHeader) {
                return 0;
            }
            return 4;
        }
    }

    public ListViewHolder createItemHolder(ViewGroup parent, int viewType) {
        ListViewHolder holder = null;
        switch (viewType) {
            case 0:
                // Header and content both come from the subclass, which receives the view type to
                // tell them apart.
                holder = createContentHolder(viewType);
                break;
            case 1:
                holder = new ListViewHolder(new ItemListLoading(context));
                break;
            case 2:
                holder = new ListViewHolder(new TextItemView(context));
                break;
            case 3:
                holder = new ListViewHolder(new ItemListError(context));
                break;
            case 4:
                holder = createContentHolder(viewType);
                break;
        }

        return holder;
    }

    public void bindHolder(ListViewHolder holder, int position) {
        switch (holder.getItemViewType()) {
            case 2:
                ((TextItemView) holder.itemView).textView.setText(R.string.community_list_empty);
                break;
            case 4:
                // Subtracting the header offset maps the adapter position back into items; loading
                // and error rows bind nothing here.
                T item = items.get(position - (hasHeader ? 1 : 0));
                bindContent(holder, item);
                break;
        }
        // Runs after every row type has been bound, so subclasses can adjust status rows too.
        onItemBound(holder);
    }

    public void onItemBound(ListViewHolder holder) {

    }

    public abstract ListViewHolder createContentHolder(int viewType);

    public abstract void bindContent(ListViewHolder holder, T item);

    private RecyclerView.ItemDecoration threeColumnDecoration = new RecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            int itemCount = getItemCount();
            // The error row and an empty list get no offsets; every other row, the loading row
            // included, is placed by its raw adapter position.
            if (hasError && position == itemCount - 1) {
            } else if (items == null || items.size() == 0) {
            } else {
                switch (position % 3) {
                    case 0:
                        // With spacing 16 the three columns get left/right offsets of 24/0, 12/12
                        // and 0/24 pixels, integer division rounding down.
                        outRect.left = spacing * 3 / 2;
                        outRect.right = 0;
                        break;
                    case 1:
                        outRect.left = spacing * 3 / 4;
                        outRect.right = spacing * 3 / 4;
                        break;
                    case 2:
                        outRect.right = spacing * 3 / 2;
                        outRect.left = 0;
                        break;
                }
                outRect.bottom = spacing;
            }
        }
    };

    private RecyclerView.ItemDecoration twoColumnDecoration = new RecyclerView.ItemDecoration() {

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {

            int position = parent.getChildAdapterPosition(view);
            int itemCount = getItemCount();
            if (hasError && position == itemCount - 1) {
            } else if (items == null || items.size() == 0) {
            } else {
                switch (position % 2) {
                    case 0:
                        // With spacing 16 the left column gets 24 left and 6 right, and the right
                        // column 6 left and 24 right.
                        outRect.left = spacing * 3 / 2;
                        outRect.right = spacing * 3 / 8;
                        break;
                    case 1:
                        outRect.left = spacing * 3 / 8;
                        outRect.right = spacing * 3 / 2;
                        break;
                }
                outRect.bottom = spacing;
            }
        }
    };
}
