/*
 * Shows a list of message items with at most one footer row, whose view type is held in
 * footerType. setItems stores the list and copies its size into itemCount. It sets footerType to 3
 * (the empty-text row) for an empty list and 0 (no footer) otherwise, and setFooterType can switch
 * the footer later. Footer views read emptyTextRes, itemLabelRes and itemClickListener when they
 * are created, so those setters must run before a footer row is first built. Content rows carry
 * their position as a tag for rowClickListener.
 */
package adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.ContainerViewHolder;
import app.comic.viewholder.DividerViewHolder;
import app.comic.viewholder.HeaderViewHolder;
import app.comic.viewholder.LoadingViewHolder;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.layouts.LoadingView;
import com.sysato.comic.models.OtherMessageResult;
import message.MessageItemView;
import view.FrameAnimationView;

import java.util.ArrayList;

public class MessageListAdapter extends RecyclerView.Adapter {
    private Context context;
    private boolean hasMore;
    /**
     * List size copied at setItems; the row count and getItem use this value, not the live list
     * size.
     */
    private int itemCount;
    /**
     * 0 means no footer row; any other value is the view type of the single row after the content.
     */
    private int footerType;
    private ArrayList items;
    private int emptyTextRes;
    private View.OnClickListener itemClickListener;
    private int itemLabelRes;
    private View.OnClickListener rowClickListener;

    /**
     * Builds the type 4 and type 5 footers from one layout: type 4 fills the parent and type 5
     * takes a fixed height from a dimension resource. The whole row is clickable and shows
     * itemLabelRes.
     */
    private BaseViewHolder createItemView(int itemType) {
        // Inflated without a parent, so the layout params are set by hand below.
        View v = LayoutInflater.from(this.context).inflate(R.layout.w, null);
        if (itemType == 4) {
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            v.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) this.context.getResources().getDimension(com.sysato.comic.R.dimen.message_footer_height)));
        }
        HeaderViewHolder h = new HeaderViewHolder(v);
        ((TextView) v.findViewById(R.id.y)).setText(this.itemLabelRes);
        v.setOnClickListener(this.itemClickListener);
        return h;
    }

    /**
     * Binds only type 0 rows; the position tag lets rowClickListener find the item. A null item
     * leaves the recycled view as it was.
     */
    public void bindItem(BaseViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            OtherMessageResult.MessageItem item = getItem(position);
            if (item != null) {
                MessageViewHolder messageHolder = (MessageViewHolder) holder;
                MessageViewHolder.getMessageView(messageHolder).setData(item);
                MessageViewHolder.getMessageView(messageHolder).setTag(position);
                MessageViewHolder.getMessageView(messageHolder).setOnClickListener(this.rowClickListener);
            }
        }
    }

    public MessageListAdapter(Context context) {
        this.context = context;
    }

    @Override
    public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case 0:
                MessageItemView v = new MessageItemView(this.context);
                return new MessageViewHolder(v);
            case 1:
                // Sized to the whole display in pixels rather than to the list.
                DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
                View loadingView = new LoadingView(this.context);
                loadingView.setLayoutParams(new AbsListView.LayoutParams(dm.widthPixels, dm.heightPixels));
                return new LoadingViewHolder(loadingView);
            case 2:
                FrameAnimationView animationView = new FrameAnimationView(this.context);
                animationView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                return new ContainerViewHolder(animationView);
            case 3:
                View emptyView = LayoutInflater.from(this.context).inflate(R.layout.x, null);
                TextView emptyTextView = emptyView.findViewById(R.id.z0);
                emptyView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                DividerViewHolder holder = new DividerViewHolder(emptyView);
                emptyTextView.setText(this.emptyTextRes);
                return holder;
            case 4:
            case 5:
                return createItemView(viewType);
            default:
                return null;
        }
    }

    /**
     * Example: an empty list gives 1 row (the type 3 empty text) and hasMore false whatever was
     * passed. A list of 5 items gives 5 rows and no footer until setFooterType is called.
     */
    public void setItems(ArrayList items, boolean hasMore) {
        this.items = items;
        if (this.items == null || this.items.size() <= 0) {
            this.footerType = 3;
            this.hasMore = false;
            this.itemCount = 0;
        } else {
            this.itemCount = this.items.size();
            this.footerType = 0;
            this.hasMore = hasMore;
        }
        notifyDataSetChanged();
    }

    public void setEmptyText(int emptyText) {
        this.emptyTextRes = emptyText;
    }

    public boolean isHasMore() {
        return this.hasMore;
    }

    /**
     * Returns null for a null list, a position outside 0 to itemCount - 1, or a null element.
     */
    public OtherMessageResult.MessageItem getItem(int position) {
        if (this.items == null) {
            return null;
        }
        if (position < 0 || position >= this.itemCount) {
            return null;
        }
        if (this.items.get(position) == null) {
            return null;
        }
        return (OtherMessageResult.MessageItem) this.items.get(position);
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setItemLabel(int itemLabel) {
        this.itemLabelRes = itemLabel;
    }

    public void setRowClickListener(View.OnClickListener rowClickListener) {
        this.rowClickListener = rowClickListener;
    }

    /**
     * Returns the stored list itself, typed as Object.
     */
    public Object getItems() {
        return this.items;
    }

    public void setFooterType(int footerType) {
        this.footerType = footerType;
        notifyDataSetChanged();
    }

    public int getFooterType() {
        return this.footerType;
    }

    @Override
    public int getItemCount() {
        // Example: 5 items with footerType 2 give 6 rows, and position 5 is the animated loading
        // row.
        if (this.footerType == 0) {
            return this.itemCount;
        }
        return this.itemCount + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With footerType 0 every position is type 0; otherwise positions from itemCount on take
        // footerType.
        return (this.footerType == 0 || position < this.itemCount) ? 0 : this.footerType;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    public static class MessageViewHolder extends BaseViewHolder {
        private MessageItemView messageView;

        public MessageViewHolder(View itemView) {
            super(itemView);
            this.messageView = (MessageItemView) itemView;
        }

        static MessageItemView getMessageView(MessageViewHolder holder) {
            return holder.messageView;
        }
    }
}
