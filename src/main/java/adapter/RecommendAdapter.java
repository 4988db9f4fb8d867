/*
 * Lists recommended calendar items in a RecyclerView, building on LoadMoreAdapter's footer and
 * load-state handling, and can insert one native ad at position 2. hasAd asks the NativeAdLoader
 * afresh on each call, and getContentCount, getItemViewType and bindItem all consult it to decide
 * the ad row, the type-999 view and the index shift. Data items are bound into RecommendViewHolder
 * with their CalendarItem stored as the view tag, and the registered listeners are looked up at
 * click time. setItems and setAdManager refresh the list.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.sysato.comic.home.R;

import java.util.List;

import app.home.model.CalendarListResult;
import ui.ForegroundUtils;
import app.comic.util2.Logger;
import app.comic.viewholder.BaseViewHolder;
import com.bravovio.ad.NativeAdLoader;

public class RecommendAdapter extends LoadMoreAdapter {
    private OnActionClickListener actionClickListener;
    private NativeAdLoader adManager;
    /**
     * Raw list whose entries are cast to CalendarListResult.CalendarItem when bound; null counts
     * as zero items.
     */
    private List items;
    private OnItemClickListener itemClickListener;
    private static final String TAG = Logger.getTag(RecommendAdapter.class);

    /**
     * Receives the follow button, whose tag is the bound CalendarItem.
     */
    public interface OnActionClickListener {
        void onClick(View view);
    }

    /**
     * Receives the whole item view, whose tag is the bound CalendarItem.
     */
    public interface OnItemClickListener {
        void onClick(View view);
    }

    /**
     * Holds the container that the ad loader draws the native ad into at bind time.
     */
    private static class AdViewHolder extends BaseViewHolder {
        FrameLayout adContainer;

        private AdViewHolder(View view) {
            super(view);
            view.setBackgroundColor(-12303292);
            this.adContainer = (FrameLayout) view.findViewById(R.id.C);
        }
    }

    private class RecommendViewHolder extends BaseViewHolder {
        private Context context;
        private SimpleDraweeView coverImg;
        private TextView tagText;
        private TextView titleText;
        private TextView totalText;
        private TextView followButton;
        private TextView labelText;

        /**
         * Looks up each child view once so that binds need no findViewById, and gives the row a
         * foreground drawable from ForegroundUtils.
         */
        private RecommendViewHolder(View view) {
            super(view);
            this.context = view.getContext();
            this.coverImg = (SimpleDraweeView) view.findViewById(R.id.v);
            this.titleText = (TextView) view.findViewById(R.id.Y);
            this.totalText = (TextView) view.findViewById(R.id.W);
            this.tagText = (TextView) view.findViewById(R.id.b0);
            this.followButton = (TextView) view.findViewById(R.id.X);
            this.labelText = (TextView) view.findViewById(R.id.a0);
            view.setForeground(ForegroundUtils.create(this.context));
        }
    }

    public RecommendAdapter(Context context) {
        super(context);
    }

    /**
     * Needs both a loader and a ready ad, and checks readiness on every call instead of caching
     * it.
     */
    private boolean hasAd() {
        return this.adManager != null && this.adManager.isAdReady();
    }

    @Override
    protected int getContentCount() {
        // The ad adds a row only when at least two items exist. Example: 5 items and a ready ad
        // give 6 rows.
        return this.items == null ? 0 : this.items.size() + (hasAd() && this.items.size() >= 2 ? 1 : 0);
    }

    /**
     * Builds type 0 data rows and type 999 ad rows; every other type is left to LoadMoreAdapter.
     */
    @Override
    public BaseViewHolder createFooterViewHolder(ViewGroup viewGroup, int i) {
        if (i == 0) {
            return new RecommendViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.k, viewGroup, false));
        } else if (i != 999) {
            return super.createFooterViewHolder(viewGroup, i);
        } else {
            return new AdViewHolder(LayoutInflater.from(this.context).inflate(R.layout.h, viewGroup, false));
        }
    }

    @Override
    public int getItemViewType(int i) {
        // When an ad is ready, position 2 is the ad row; every other position, and every position
        // when there is no ad, uses the parent's typing.
        return !hasAd() ? super.getItemViewType(i) : i == 2 ? 999 : super.getItemViewType(i);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i, List list) {
        bindItem((BaseViewHolder) holder, i, list);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return createFooterViewHolder(viewGroup, i);
    }

    public void bindItem(BaseViewHolder viewHolder, int i, List list) {
        int itemViewType = getItemViewType(i);
        if (itemViewType == 0) {
            // The ad occupies position 2, so later items shift by one
            if (hasAd() && i >= 2) {
                i--;
            }
            // Example with an ad: positions 0 and 1 read items 0 and 1, and position 4 reads item
            // 3.
            CalendarListResult.CalendarItem calendarItem = (CalendarListResult.CalendarItem) this.items.get(i);
            ((RecommendViewHolder) viewHolder).titleText.setText(calendarItem.title);
            ((RecommendViewHolder) viewHolder).totalText.setText(calendarItem.total);
            // Only the first tag is shown; a null or empty tag array hides the field, so a
            // recycled row does not keep an earlier item's tag.
            if (calendarItem.tags == null || calendarItem.tags.length <= 0) {
                ((RecommendViewHolder) viewHolder).tagText.setVisibility(View.GONE);
            } else {
                ((RecommendViewHolder) viewHolder).tagText.setVisibility(View.VISIBLE);
                ((RecommendViewHolder) viewHolder).tagText.setText(calendarItem.tags[0]);
            }
            ((RecommendViewHolder) viewHolder).coverImg.setImageURI(calendarItem.cover);
            // The item travels as the view tag, so the click listeners read it from the clicked
            // view.
            viewHolder.itemView.setTag(calendarItem);
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                // The listener field is read at click time, so a listener set after binding still
                // takes effect, and while it is null the click does nothing.
                @Override
                public void onClick(View view) {
                    if (RecommendAdapter.this.itemClickListener != null) {
                        RecommendAdapter.this.itemClickListener.onClick(view);
                    }
                }
            });
            ((RecommendViewHolder) viewHolder).followButton.setTag(calendarItem);
            ((RecommendViewHolder) viewHolder).followButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RecommendAdapter.this.actionClickListener != null) {
                        RecommendAdapter.this.actionClickListener.onClick(view);
                    }
                }
            });
            // The label needs both text and a colour; if either is missing it is hidden.
            if (calendarItem.label == null) {
                ((RecommendViewHolder) viewHolder).labelText.setVisibility(View.GONE);
            } else if (TextUtils.isEmpty(calendarItem.label.text) || TextUtils.isEmpty(calendarItem.label.color)) {
                ((RecommendViewHolder) viewHolder).labelText.setVisibility(View.GONE);
            } else {
                ((RecommendViewHolder) viewHolder).labelText.setVisibility(View.VISIBLE);
                ((RecommendViewHolder) viewHolder).labelText.setText(calendarItem.label.text);
                // mutate() gives this row its own background state, so recolouring it leaves other
                // rows that share the drawable unchanged. Color.parseColor throws
                // IllegalArgumentException for a string it cannot parse; the error is then logged
                // and the label hidden.
                try {
                    ((GradientDrawable) ((RecommendViewHolder) viewHolder).labelText.getBackground().mutate()).setColor(Color.parseColor(calendarItem.label.color));
                } catch (IllegalArgumentException e) {
                    Log.e(TAG, "setCartoonsRecommend: " + e.getMessage() + " | parseColorException = " + calendarItem.label.color);
                    ((RecommendViewHolder) viewHolder).labelText.setVisibility(View.GONE);
                }
            }
        } else if (itemViewType == 999) {
            // The ad loader fills the container directly.
            this.adManager.fillNativeUi(((AdViewHolder) viewHolder).adContainer);
        } else {
            // The parent binds every other type, using the unshifted position.
            super.bindItem(viewHolder, i);
        }
    }

    /**
     * Refreshes because a new loader can change hasAd, and with it the row count and the type at
     * position 2.
     */
    public void setAdManager(NativeAdLoader nativeAdLoader) {
        this.adManager = nativeAdLoader;
        notifyDataSetChanged();
    }

    /**
     * Sets the more-pages flag, stores the list by reference, then sets load state 0 for a
     * non-empty list and 5 for a null or empty one.
     */
    public void setItems(List list, boolean hasMore) {
        setHasMore(hasMore);
        this.items = list;
        if (list != null && list.size() > 0) {
            setLoadState(0);
        } else {
            setLoadState(5);
        }
    }

    public void setActionClickListener(OnActionClickListener onActionClickListener) {
        this.actionClickListener = onActionClickListener;
    }

    public void setItemClickListener(OnItemClickListener onItemClickListener) {
        this.itemClickListener = onItemClickListener;
    }
}
