package lib.comic.base.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.sysato.comic.R;

import app.comic.viewholder.BaseViewHolder;
import lib.comic.base.ui.holder.EmptyViewHolder;
import lib.comic.base.ui.holder.LoadingViewHolder;

/**
 * A paged list: its data rows (view type 0) and, below them, one row for the load state:
 * 0 loaded (a "load more" button while hasMore), 1 loading more, 2 loading the first page,
 * 3 loading more failed (the button again), 4 the first page failed (tap to retry), 5 empty.
 */
public abstract class BaseListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected Context mContext;
    public int loadState;
    public boolean hasMore;
    public View.OnClickListener loadMoreListener;
    public View.OnClickListener retryListener;

    public BaseListAdapter(Context context) {
        mContext = context;
    }

    public abstract int getDataCount();

    public abstract void onBindViewHolder(@NonNull BaseViewHolder holder, int position);

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((BaseViewHolder) holder, position);
    }

    @Override
    public int getItemCount() {
        return getDataCount() + (loadState != 0 || hasMore ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        if (position < getDataCount()) {
            return 0;
        }
        return loadState == 0 ? 3 : loadState;
    }

    /** The rows of the load states other than the data rows. */
    public RecyclerView.ViewHolder onCreateStateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1 || viewType == 2) {
            return new LoadingViewHolder(new ProgressBar(mContext));
        }
        TextView text = new TextView(mContext);
        text.setGravity(Gravity.CENTER);
        int padding = mContext.getResources().getDimensionPixelSize(R.dimen.padding_large);
        text.setPadding(padding, padding, padding, padding);
        text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if (viewType == 3) {
            text.setText(R.string.base_list_load_more);
            text.setOnClickListener(loadMoreListener);
        } else if (viewType == 4) {
            text.setText(R.string.list_error_retry_text);
            text.setOnClickListener(retryListener);
        }
        return new EmptyViewHolder(text);
    }
}
