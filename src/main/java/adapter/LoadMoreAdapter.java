/*
 * Base adapter for lists whose content rows are followed, or replaced, by one status row chosen by
 * loadState. Subclasses supply getContentCount and build and bind the content rows of view type 0,
 * and this class builds the status rows. In states 2, 4 and 5 only the status row is shown. In
 * state 0 a loading row follows the content while hasMore is true, and in any other state one
 * extra row follows the content. Listeners and hasMore must be set before setLoadState, since only
 * setLoadState rebinds.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.CaptionViewHolder;
import app.comic.viewholder.ContainerViewHolder;
import app.comic.viewholder.ErrorViewHolder;
import app.comic.viewholder.HeaderViewHolder;
import app.comic.viewholder.LoadingViewHolder;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.layouts.LoadingView;
import view.FrameAnimationView;

public abstract class LoadMoreAdapter extends RecyclerView.Adapter {
    protected Context context;
    private boolean hasMore = false;
    private int loadState;
    private View.OnClickListener moreListener;
    private View.OnClickListener retryListener;
    private boolean showFooter = true;// 是否显示Footer

    protected abstract int getContentCount();

    public LoadMoreAdapter(Context context) {
        this.context = context;
    }

    public int getLoadState() {
        return this.loadState;
    }

    public boolean hasMoreItems() {
        return this.hasMore;
    }

    /**
     * Does nothing, so status rows get no binding; subclasses override it for content rows.
     */
    public void bindItem(BaseViewHolder baseViewHolder, int position) {
    }

    /**
     * Type 0 returns null here, so subclasses must build content rows. Click listeners are read
     * when the holder is created, so set them first.
     */
    public BaseViewHolder createFooterViewHolder(ViewGroup viewGroup, int type) {
        switch (type) {
            case 1:
                FrameAnimationView frameLoadingView = new FrameAnimationView(this.context);
                return new ContainerViewHolder(frameLoadingView);
            case 2:
                View loadingView = new LoadingView(this.context);
                loadingView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                return new LoadingViewHolder(loadingView);
            // Its height wraps so it sits under the content as the error row of state 3, and its
            // button calls retryListener.
            case 3:
                View requestErrorView = LayoutInflater.from(this.context).inflate(R.layout.w, viewGroup, false);
                requestErrorView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                requestErrorView.findViewById(R.id.w0).setOnClickListener(this.retryListener);
                return new HeaderViewHolder(requestErrorView);
            // It fills the parent because in state 4 it is the only row, and its button calls
            // moreListener.
            case 4:
                View errorView = LayoutInflater.from(this.context).inflate(R.layout.w, viewGroup, false);
                errorView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                errorView.findViewById(R.id.w0).setOnClickListener(this.moreListener);
                return new ErrorViewHolder(errorView);
            // Shown alone in state 5 with a fixed text resource.
            case 5:
                View view = LayoutInflater.from(this.context).inflate(R.layout.x, viewGroup, false);
                view.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((TextView) view.findViewById(R.id.z0)).setText(com.bravovio.comic.base.res.R.string.s);
                return new CaptionViewHolder(view);
            default:
                return null;
        }
    }

    @Override
    public int getItemCount() {
        // Example with 10 items: state 0 gives 11 rows with hasMore and 10 without, state 3 gives
        // 11, and states 2, 4 and 5 give 1 row whatever the content.
        if (this.loadState == 5 || this.loadState == 4 || this.loadState == 2) {
            return 1;
        }
        if (this.loadState == 0) {
            return (this.hasMore ? 1 : 0) + getContentCount();
        }
        return getContentCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // Example with the footer hidden in state 3 and 10 items: positions 0–9 are type 0 and
        // position 10 is type 3.
        if (!this.showFooter) {
            return (position < getContentCount() && this.loadState != 2 && this.loadState != 4 && this.loadState != 5) ? 0 : this.loadState;
        }
        // Without a footer, content rows are type 0 and other rows report loadState. Otherwise the row just past
        // the content is type 3 in state 3 and type 1 in any other state; content rows are type 0.
        return (this.loadState == 2 || this.loadState == 5 || this.loadState == 4) ? this.loadState : position == getContentCount() ? this.loadState != 3 ? 1 : 3 : 0;
    }

    protected void setShowFooter(boolean showFooter) {
        this.showFooter = showFooter;
    }

    public void setMoreListener(View.OnClickListener moreListener) {
        this.moreListener = moreListener;
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    /**
     * Does not rebind, so it must be called before setLoadState.
     */
    public void setHasMore(boolean hasMore) {
        this.hasMore = hasMore;
    }

    /**
     * Always calls notifyDataSetChanged, so hasMore and listener changes made earlier take effect
     * here.
     */
    public void setLoadState(int state) {
        this.loadState = state;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }
}
