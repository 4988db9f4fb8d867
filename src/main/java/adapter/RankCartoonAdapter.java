/*
 * Fills the content rows of LoadMoreAdapter with ranked cartoon entries. setCartoons stores the
 * list and sets the base state to 5 for an empty list or 0 otherwise, which triggers a rebind.
 * Every view type is created through createFooterViewHolder, which builds a RankCartoonView for
 * type 0 and leaves status rows to the base class.
 */
package adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.comic.viewholder.BaseViewHolder;
import app.comic.viewholder.BlankViewHolder;
import com.sysato.comic.base.ui.R;
import com.sysato.comic.models.rank.RankCartoonResult;
import app.rank3.RankCartoonView;

import java.util.ArrayList;

public class RankCartoonAdapter extends LoadMoreAdapter {
    private ArrayList cartoons;
    private View.OnClickListener itemClickListener;

    /**
     * Returns null when there are no tags; otherwise returns the tag names in their original
     * order.
     */
    private String[] extractTags(RankCartoonResult.RankTag[] rankTags) {
        String[] tags = null;
        if (rankTags != null && rankTags.length > 0) {
            tags = new String[rankTags.length];
            for (int i = 0; i < rankTags.length; i++) {
                tags[i] = rankTags[i].name;
            }
        }
        return tags;
    }

    @Override
    protected int getContentCount() {
        if (this.cartoons == null) {
            return 0;
        }
        return this.cartoons.size();
    }

    @Override
    public void bindItem(BaseViewHolder holder, int position) {
        // Status rows go to the base bind, which does nothing.
        if (getItemViewType(position) != 0) {
            super.bindItem(holder, position);
            return;
        }
        RankCartoonResult.RankCartoon cartoon = (RankCartoonResult.RankCartoon) this.cartoons.get(position);
        RankCartoonView view = (RankCartoonView) holder.itemView;
        if (cartoon != null) {
            view.setCover(cartoon.imgUrl);
            view.setTitle(cartoon.title);
            view.setAuthor(cartoon.author);
            view.setRankLabel(cartoon.episodesCount, cartoon.status);
            view.setWatchCount(cartoon.watchCount);
            view.setLikeCount(cartoon.likeCount);
            view.setRanking(cartoon.itemRightShow);
            view.setTags(extractTags(cartoon.tags));
            // The cartoon is the plain tag and the position sits under key R.id.J, so the click
            // listener can read both. resetLayout runs last, after all fields are set.
            view.setTag(cartoon);
            view.setTag(R.id.J, position);
            view.setOnClickListener(this.itemClickListener);
            view.resetLayout();
        }
    }

    public RankCartoonAdapter(Context context) {
        super(context);
    }

    @Override
    public BaseViewHolder createFooterViewHolder(ViewGroup parent, int type) {
        switch (type) {
            case 0:
                RankCartoonView v = new RankCartoonView(this.context);
                return new BlankViewHolder(v);
            default:
                return super.createFooterViewHolder(parent, type);
        }
    }

    public void setClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * hasMore is set before setLoadState because only setLoadState rebinds. Example: a null or
     * empty list shows only the state-5 caption row, and a non-empty list with hasMore true shows
     * one loading row after the items.
     */
    public void setCartoons(ArrayList items, boolean hasMore) {
        this.cartoons = items;
        setHasMore(hasMore);
        if (this.cartoons == null || this.cartoons.size() <= 0) {
            setLoadState(5);
        } else {
            setLoadState(0);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindItem((BaseViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every type, including content type 0, is built by createFooterViewHolder.
        return createFooterViewHolder(parent, viewType);
    }
}
