/*
 * Binds the row that follows an episode's pages. The holder looks up the title and like views once
 * per inflated row, and each bind fills them from the item's episode and gives the five stored
 * listeners to their buttons. The listeners are set on the binder through its setters and are
 * shared by every row bound afterwards, so a listener set after rows are bound reaches only rows
 * bound later.
 */
package app.comic.detail;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.drakeet.multitype.ItemViewBinder;
import com.sysato.comic.base.ui.R;

/**
 * Shows an EpisodeItem, the row after an episode's pages: its title and its likes, and the like,
 * reward, share, previous and next buttons.
 */
public class EpisodeBinder extends ItemViewBinder<EpisodeItem, EpisodeBinder.EpisodeHolder> {
    /**
     * Each listener is held until bind time; a null one leaves its button with no click action.
     */
    private View.OnClickListener likeClickListener;
    private View.OnClickListener rewardClickListener;
    private View.OnClickListener shareClickListener;
    private View.OnClickListener previousClickListener;
    private View.OnClickListener nextClickListener;

    public void setLikeClickListener(View.OnClickListener l) {
        likeClickListener = l;
    }

    public void setRewardClickListener(View.OnClickListener l) {
        rewardClickListener = l;
    }

    public void setShareClickListener(View.OnClickListener l) {
        shareClickListener = l;
    }

    public void setPreviousClickListener(View.OnClickListener l) {
        previousClickListener = l;
    }

    public void setNextClickListener(View.OnClickListener l) {
        nextClickListener = l;
    }

    @NonNull
    @Override
    public EpisodeHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        return new EpisodeHolder(inflater.inflate(R.layout.read_episode_end, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull EpisodeHolder holder, EpisodeItem item) {
        // With no episode, the title and like texts keep whatever the recycled view showed last,
        // but the listeners below are still attached.
        if (item.episode != null) {
            holder.title.setText(item.episode.title);
            holder.like.setText(String.valueOf(item.episode.likeCount));
            holder.like.setSelected(item.episode.likeStatus);
        }
        holder.like.setOnClickListener(likeClickListener);
        // These four buttons are looked up on every bind rather than being cached in the holder.
        holder.itemView.findViewById(R.id.reward_action).setOnClickListener(rewardClickListener);
        holder.itemView.findViewById(R.id.share_action).setOnClickListener(shareClickListener);
        holder.itemView.findViewById(R.id.previous).setOnClickListener(previousClickListener);
        holder.itemView.findViewById(R.id.next).setOnClickListener(nextClickListener);
    }

    /**
     * Caches the two views that every bind writes text to.
     */
    static class EpisodeHolder extends RecyclerView.ViewHolder {
        final TextView title;
        final TextView like;

        EpisodeHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            like = itemView.findViewById(R.id.like_action);
        }
    }
}
