/*
 * Lays a RecyclerView over a raw list of CalendarItem rows plus up to two extra positions: the ad
 * at position 1 and the footer at the end. getItemCount, getItemViewType and itemAt share one
 * position scheme, so a change to one must be matched in the others. setItems, setLoadState and
 * setAdManager each redraw the whole list; setRetryListener does not.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravovio.ad.NativeAdLoader;
import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.home.R;

import java.util.List;

import app.home.model.CalendarListResult;

/**
 * One day's updated titles, one row each, with the native ad after the first row once one is
 * ready, and a footer while more pages remain or a page failed (load state 1 loading, 3 failed:
 * tapping it retries). A row's views carry its item in their tag.
 */
public class CalendarAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onClick(View v);
    }

    public interface OnActionClickListener {
        void onClick(View v);
    }

    private static final int TYPE_ITEM = 0;
    private static final int TYPE_AD = 1;
    private static final int TYPE_FOOTER = 2;

    private final Context context;
    /**
     * Raw List whose elements are cast to CalendarItem when bound; null counts as empty, which
     * also hides the ad and the footer.
     */
    private List items;
    private boolean hasMore;
    /**
     * 0 after setItems, 1 while a page loads, 3 after a page failed; any other value shows the
     * footer only while hasMore is set, with the loading text.
     */
    private int loadState;
    private NativeAdLoader adManager;
    private View.OnClickListener retryListener;
    private OnItemClickListener itemClickListener;
    private OnActionClickListener actionClickListener;

    public CalendarAdapter(Context context) {
        this.context = context;
    }

    /**
     * New data clears a loading or failed state, so a retry footer goes back to loading or
     * disappears.
     */
    public void setItems(List items, boolean hasMore) {
        this.items = items;
        this.hasMore = hasMore;
        loadState = 0;
        notifyDataSetChanged();
    }

    public boolean hasMoreItems() {
        // False while a page is loading (state 1), so every check made during one load gets false.
        return hasMore && loadState != 1;
    }

    public void setLoadState(int loadState) {
        this.loadState = loadState;
        notifyDataSetChanged();
    }

    public void setAdManager(NativeAdLoader adManager) {
        this.adManager = adManager;
        notifyDataSetChanged();
    }

    public void setRetryListener(View.OnClickListener retryListener) {
        this.retryListener = retryListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void setActionClickListener(OnActionClickListener actionClickListener) {
        this.actionClickListener = actionClickListener;
    }

    private int itemCount() {
        return items == null ? 0 : items.size();
    }

    private boolean showsAd() {
        return adManager != null && itemCount() > 0;
    }

    private boolean showsFooter() {
        // The failed state keeps the footer even when no more pages remain, so retry stays
        // reachable; an empty list shows no footer at all.
        return itemCount() > 0 && (hasMore || loadState == 3);
    }

    @Override
    public int getItemCount() {
        // Example: 3 items, an ad and more pages give 3 + 1 + 1 = 5 positions: item, ad, item,
        // item, footer.
        return itemCount() + (showsAd() ? 1 : 0) + (showsFooter() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // The ad is tested first; with one item, an ad and a footer, the positions are item, ad,
        // footer.
        if (showsAd() && position == 1) {
            return TYPE_AD;
        }
        return showsFooter() && position == getItemCount() - 1 ? TYPE_FOOTER : TYPE_ITEM;
    }

    private CalendarListResult.CalendarItem itemAt(int position) {
        // Positions past the ad shift back by one: in the 5-position example, position 3 reads
        // index 2 and position 0 reads index 0.
        return (CalendarListResult.CalendarItem) items.get(showsAd() && position > 1 ? position - 1 : position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_AD) {
            FrameLayout adView = new FrameLayout(context);
            adView.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(adView) {
            };
        }
        int layout = viewType == TYPE_FOOTER ? R.layout.calendar_list_footer : R.layout.calendar_list_row;
        return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_AD) {
            adManager.fillNativeUi((FrameLayout) holder.itemView);
        } else if (viewType == TYPE_FOOTER) {
            TextView footer = (TextView) holder.itemView;
            footer.setText(loadState == 3 ? R.string.home_load_retry : R.string.calendar_loading);
            // Clearing the listener outside the failed state keeps a recycled footer from retrying
            // while a page loads.
            footer.setOnClickListener(loadState == 3 ? retryListener : null);
        } else {
            CalendarListResult.CalendarItem item = itemAt(position);
            SimpleDraweeView cover = holder.itemView.findViewById(R.id.calendar_row_cover);
            cover.setImageURI(item.horizontalImageUrl != null ? item.horizontalImageUrl : item.imageUrl);
            ((TextView) holder.itemView.findViewById(R.id.calendar_row_title)).setText(item.title);
            ((TextView) holder.itemView.findViewById(R.id.calendar_row_episode)).setText(item.episodesTitle);
            View allButton = holder.itemView.findViewById(R.id.calendar_row_all);
            // Both views carry the item, so either listener can read it back from the clicked
            // view's tag.
            holder.itemView.setTag(item);
            allButton.setTag(item);
            // The listener field is read at tap time, so one set after binding still gets clicks,
            // and a null one makes taps do nothing.
            holder.itemView.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onClick(v);
                }
            });
            allButton.setOnClickListener(v -> {
                if (actionClickListener != null) {
                    actionClickListener.onClick(v);
                }
            });
        }
    }
}
